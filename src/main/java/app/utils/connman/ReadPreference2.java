package app.utils.connman;

/**
 * The read preference mode chosen for a connection. DEFAULT leaves the mode out of the connection
 * string, so the driver's default applies.
 */
public enum ReadPreference2 {
    DEFAULT(null, "Default"),
    PRIMARY("primary", "Primary"),
    PRIMARY_PREFERRED("primaryPreferred", "Primary Preferred"),
    SECONDARY("secondary", "Secondary"),
    SECONDARY_PREFERRED("secondaryPreferred", "Secondary Preferred"),
    NEAREST("nearest", "Nearest");

    private final String uriName;
    private final String displayName;

    ReadPreference2(String uriName, String displayName) {
        this.uriName = uriName;
        this.displayName = displayName;
    }

    /**
     * The mode as the readPreference option of a connection string names it; null for DEFAULT.
     */
    public String toUriString() {
        return uriName;
    }

    /**
     * Matches the connection string name of a mode, ignoring case; anything else is DEFAULT.
     */
    public static ReadPreference2 fromString(String name) {
        for (ReadPreference2 mode : values()) {
            if (mode.uriName != null && mode.uriName.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
