package t3.utils.tools;

/**
 * Version of the bundled MongoDB database tools that a connection uses.
 */
public enum ToolsVersion {
    V1005("100.5");

    public static final ToolsVersion DEFAULT = V1005;

    private final String versionString;

    ToolsVersion(String versionString) {
        this.versionString = versionString;
    }

    public String getVersionString() {
        return versionString;
    }

    /** The version of the given constant name or version string, or DEFAULT when neither matches. */
    public static ToolsVersion getFromValueOrDefault(String value) {
        for (ToolsVersion version : values()) {
            if (version.name().equalsIgnoreCase(value) || version.versionString.equals(value)) {
                return version;
            }
        }
        return DEFAULT;
    }
}
