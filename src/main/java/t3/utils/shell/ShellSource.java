package t3.utils.shell;

/**
 * Where the IntelliShell finds its shell executable: the one bundled with the application, the
 * one on the system path, or one at a path the user gave.
 */
public enum ShellSource {
    BUNDLED("bundled"),
    ON_PATH("onPath"),
    USER_SPECIFIED("userSpecified");

    private final String propertiesKey;

    ShellSource(String propertiesKey) {
        this.propertiesKey = propertiesKey;
    }

    /** The name under which this source is saved in the settings. */
    public String getPropertiesKey() {
        return propertiesKey;
    }

    /** The source saved under the given key, or null when the key is unknown or null. */
    public static ShellSource fromPropertiesKey(String key) {
        for (ShellSource source : values()) {
            if (source.propertiesKey.equals(key)) {
                return source;
            }
        }
        return null;
    }
}
