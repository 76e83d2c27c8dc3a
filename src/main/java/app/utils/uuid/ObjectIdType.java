package app.utils.uuid;

/**
 * The kind of _id that a new document gets by default, if any.
 */
public enum ObjectIdType {
    NONE, OBJECT_ID, UUID, STRING_OBJECT_ID, STRING_UUID;

    /** The type stored under this name; an absent or unknown value gives NONE. */
    public static ObjectIdType from(Object value) {
        for (ObjectIdType type : values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return NONE;
    }
}
