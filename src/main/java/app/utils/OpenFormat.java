package app.utils;

/**
 * Kinds of file that can be opened into a query editor, with their display name and file filters.
 */
public enum OpenFormat {
    SCRIPT("Script", FileFilters.SCRIPT_FILES, FileFilters.ALL_FILES);

    private final String name;
    private final FileFilterSpec[] filters;

    OpenFormat(String name, FileFilterSpec... filters) {
        this.name = name;
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    public FileFilterSpec[] getFilters() {
        return filters.clone();
    }
}
