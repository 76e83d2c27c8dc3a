package app.compare;

import com.thoughtworks.xstream.XStream;

/**
 * Which fields a data compare looks at: all of them, only the listed ones, or all but the listed
 * ones.
 */
public enum FieldMode {
    ALL_FIELDS,
    SPECIFIC_FIELDS,
    IGNORE_FIELDS;

    /** The mode of this name; an unknown or absent name gives ALL_FIELDS. */
    public static FieldMode fromString(String name) {
        if (name != null) {
            for (FieldMode mode : values()) {
                if (mode.name().equalsIgnoreCase(name)) {
                    return mode;
                }
            }
        }
        return ALL_FIELDS;
    }

    public static void registerConverters(XStream xstream) {
        xstream.alias("FieldMode", FieldMode.class);
    }
}
