package t3.utils.tools;

/**
 * Where a MongoDB tool executable (mongodump, mongorestore) is taken from: the bundled tools, the
 * system path, or a path the user gave.
 */
public enum ToolSource {
    BUNDLED("bundled"),
    ON_PATH("onPath"),
    USER_SPECIFIED("userSpecified");

    private final String propertiesKey;

    ToolSource(String propertiesKey) {
        this.propertiesKey = propertiesKey;
    }

    /** The name under which this source is saved in the settings. */
    public String getPropertiesKey() {
        return propertiesKey;
    }

    /** The source saved under the given key, or null when the key is unknown or null. */
    public static ToolSource fromPropertiesKey(String key) {
        for (ToolSource source : values()) {
            if (source.propertiesKey.equals(key)) {
                return source;
            }
        }
        return null;
    }
}
