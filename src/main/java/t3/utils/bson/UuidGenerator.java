package t3.utils.bson;

import java.util.UUID;

/**
 * Makes random (version 4) UUIDs in their text form, for new document ids.
 */
public class UuidGenerator
{
    public String generate()
    {
        return UUID.randomUUID().toString();
    }
}
