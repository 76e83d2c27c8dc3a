package app.utils;

/**
 * Kinds of file a tab opens and saves, with their display name and the file dialog filters.
 */
public enum FileType {
    ALL("File", FileFilters.ALL_FILES),
    SQL("SQL Script", new FileFilterSpec("SQL Files (*.sql)", "*.sql"), FileFilters.ALL_FILES);

    private final String name;
    private final FileFilterSpec[] filters;

    FileType(String name, FileFilterSpec... filters) {
        this.name = name;
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    public FileFilterSpec[] getFileFilters() {
        return filters.clone();
    }
}
