package t3.utils.shell;

/**
 * The kind of bundled shell that the IntelliShell runs: the legacy mongo shell or mongosh, or
 * the automatic choice that settings turn into the default.
 */
public enum ShellVersion {
    AUTO("auto", false),
    LEGACY("legacy", true),
    VSH("mongosh", false);

    public static final ShellVersion DEFAULT = VSH;

    private final String propertyString;
    private final boolean legacyShell;

    ShellVersion(String propertyString, boolean legacyShell) {
        this.propertyString = propertyString;
        this.legacyShell = legacyShell;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public boolean isLegacyShell() {
        return legacyShell;
    }

    /** The version saved under the given string; an unknown string gives AUTO. */
    public static ShellVersion fromPropertyString(String value) {
        for (ShellVersion version : values()) {
            if (version.propertyString.equalsIgnoreCase(value)) {
                return version;
            }
        }
        return AUTO;
    }

    /** The version of the given constant name or property string, or DEFAULT when neither matches. */
    public static ShellVersion getFromValueOrDefault(String value) {
        for (ShellVersion version : values()) {
            if (version.name().equalsIgnoreCase(value) || version.propertyString.equalsIgnoreCase(value)) {
                return version;
            }
        }
        return DEFAULT;
    }
}
