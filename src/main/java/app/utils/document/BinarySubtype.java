/*
 * Turns BSON binary subtype codes into short names and longer descriptions, and reads the subtype
 * of a document node. Codes outside the named cases are labelled user defined when their unsigned
 * value is 0x80 or more, and unknown otherwise. The label for legacy UUID code 3 depends on the
 * UUID encoding chosen in AppSettings.
 */
package app.utils.document;

import org.bson.types.Binary;

import app.utils.uuid.AppSettings;

public class BinarySubtype {

    public static final byte BINARY_GENERIC = 0;
    public static final byte FUNCTION = 1;
    public static final byte BINARY_OLD = 2;
    public static final byte UUID_OLD = 3;
    public static final byte UUID = 4;
    public static final byte MD5 = 5;

    /**
     * Holds the six named codes in ascending order.
     */
    public static byte[] ALL_SUBTYPES = new byte[]{BINARY_GENERIC, FUNCTION, BINARY_OLD, UUID_OLD, UUID, MD5};

    public static String subtypeName(byte type) {
        switch (type) {
            case BINARY_GENERIC:
                return "Binary";
            case FUNCTION:
                return "Function";
            case BINARY_OLD:
                return "LBinary";
            case UUID_OLD:
                // The name follows the current UUID encoding setting, so it can change between
                // calls.
                return AppSettings.getInstance().getEncodingUuid().toShortString();
            case UUID:
                return "UUID";
            case MD5:
                return "MD5";
        }
        // A byte is signed, so masking gives 0–255; for example, byte -128 becomes 128, which
        // prints as "User 0x80".
        int origVal = type & 0x000000ff;
        if (origVal >= 0x80) {
            return String.format("User 0x%02X", origVal);
        }
        return String.format("Unknown 0x%02X", origVal);
    }

    public static String subtypeDescription(byte type) {
        switch (type) {
            // -128 is code 0x80, the lowest user-defined code, and gets the general text; codes
            // 0x81 and above reach the formatted fallback.
            case -128:
                return "User defined (any above 0x80)";
            case FUNCTION:
                return "Function (0x01)";
            case MD5:
                return "MD5 (0x05)";
            case BINARY_GENERIC:
                return "Binary - Default (0x00)";
            case BINARY_OLD:
                return "Binary - Legacy (0x02)";
            case UUID:
                return "UUID (0x04)";
            case UUID_OLD:
                AppSettings settings = AppSettings.getInstance();
                // Any other encoding falls through to the plain label below.
                switch (settings.getEncodingUuid()) {
                    case JUUID:
                        return "UUID - Legacy Encoding (0x03) for Java";
                    case CSUUID:
                        return "UUID - Legacy Encoding (0x03) for .NET";
                    case PYUUID:
                        return "UUID - Legacy Encoding (0x03) for Python";
                }
                return "UUID - Legacy Encoding (0x03)";
        }
        int origVal = type & 0x000000ff;
        if (origVal >= 0x80) {
            return String.format("User defined (0x%02X)", origVal);
        }
        return String.format("Unknown (0x%02X)", origVal);
    }

    /**
     * Gives 0 for non-binary nodes and for binary nodes whose value is not a Binary, such as null.
     */
    public static byte getSubtype(DocumentNode node) {
        if (node.getType() == FieldType.BINARY) {
            byte type = BINARY_GENERIC;
            if (node.getValue() instanceof Binary) {
                type = ((Binary) node.getValue()).getType();
            }
            return type;
        } else {
            return BINARY_GENERIC;
        }
    }
}
