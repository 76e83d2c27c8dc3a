package app.utils.uuid;

/**
 * How dates are shown in the documents views: as ISO 8601 or in the format of the current locale.
 */
public enum DateDisplayFormat {
    ISO, CURRENT_LOCALE;

    /** The format stored under this name; an unknown value gives ISO. */
    public static DateDisplayFormat fromString(String value) {
        for (DateDisplayFormat format : values()) {
            if (format.name().equals(value)) {
                return format;
            }
        }
        return ISO;
    }
}
