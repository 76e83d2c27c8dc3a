package t3.veltavio;

import org.bson.types.ObjectId;

/**
 * Converts 24-digit hex text or 12 bytes to an ObjectId.
 */
class ObjectIdConverter extends ValueConverter {

    @Override
    public Object convertString(String s) {
        if (s != null && ObjectId.isValid(s.trim())) {
            return new ObjectId(s.trim());
        }
        return super.convertString(s);
    }

    @Override
    public Object convertBinary(byte[] bytes) {
        if (bytes != null && bytes.length == 12) {
            return new ObjectId(bytes);
        }
        return super.convertBinary(bytes);
    }
}
