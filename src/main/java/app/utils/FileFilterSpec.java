package app.utils;

/**
 * One entry of a file dialog's filter list: the name shown and the extension pattern, e.g. "*.js".
 */
public class FileFilterSpec {

    private final String displayName;
    private final String extension;

    public FileFilterSpec(String displayName, String extension) {
        this.displayName = displayName;
        this.extension = extension;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }
}
