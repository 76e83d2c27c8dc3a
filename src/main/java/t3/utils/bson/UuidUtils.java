package t3.utils.bson;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads the 16 bytes of a standard (subtype 4) BSON UUID as its dashed text form.
 */
public class UuidUtils
{
    private UuidUtils()
    {
    }

    public static String format(byte[] data)
    {
        if(data == null || data.length != 16)
            throw new IllegalArgumentException("A UUID needs 16 bytes");

        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }
}
