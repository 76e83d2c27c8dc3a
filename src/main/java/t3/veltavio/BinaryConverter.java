package t3.veltavio;

import java.util.Base64;

import org.bson.types.Binary;

/**
 * Converts bytes to BSON binary data; text is read as Base64.
 */
class BinaryConverter extends ValueConverter {

    @Override
    public Object convertBinary(byte[] bytes) {
        return bytes == null ? null : new Binary(bytes);
    }

    @Override
    public Object convertString(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new Binary(Base64.getDecoder().decode(s.trim()));
        } catch (IllegalArgumentException e) {
            return super.convertString(s);
        }
    }
}
