package app.utils;

/**
 * The file dialog filters used across the application.
 */
public final class FileFilters {

    public static final FileFilterSpec ALL_FILES = new FileFilterSpec("All Files (*.*)", "*.*");
    public static final FileFilterSpec SCRIPT_FILES = new FileFilterSpec("Script Files (*.js)", "*.js");
    public static final FileFilterSpec XML_FILES = new FileFilterSpec("XML Files (*.xml)", "*.xml");

    private FileFilters() {
    }
}
