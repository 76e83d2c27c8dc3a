package t3.utils.bson;

import org.apache.commons.codec.binary.Hex;

/**
 * Writes the 16 bytes of a BSON MD5 value (subtype 5) as 32 hex digits.
 */
public class Md5Formatter
{
    public String format(byte[] data)
    {
        if(data == null || data.length != 16)
            throw new IllegalArgumentException("An MD5 value needs 16 bytes");

        return Hex.encodeHexString(data);
    }
}
