package t3.utils.tools;

/**
 * The bundled MongoDB tools version chosen in the settings: a fixed version, or the automatic
 * choice that the settings turn into the default.
 */
public enum HistoryLimit {
    AUTO("auto", "Auto"),
    V1005("100.5", "100.5");

    public static final HistoryLimit DEFAULT = V1005;

    private final String propertyString;
    private final String label;

    HistoryLimit(String propertyString, String label) {
        this.propertyString = propertyString;
        this.label = label;
    }

    public String getPropertyString() {
        return propertyString;
    }

    /** The version saved under the given string; an unknown string gives AUTO. */
    public static HistoryLimit fromPropertyString(String value) {
        if (value != null) {
            for (HistoryLimit version : values()) {
                if (value.equalsIgnoreCase(version.propertyString) || value.endsWith(version.propertyString)) {
                    return version;
                }
            }
        }
        return AUTO;
    }

    @Override
    public String toString() {
        return label;
    }
}
