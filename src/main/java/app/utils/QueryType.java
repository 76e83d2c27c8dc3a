package app.utils;

/**
 * The kinds of stored query: saved bookmarks and the query history.
 */
public enum QueryType {
    BOOKMARK("Bookmark", "Bookmarks"),
    HISTORY("History", "History");

    private final String title;
    private final String pluralTitle;

    QueryType(String title, String pluralTitle) {
        this.title = title;
        this.pluralTitle = pluralTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getPluralTitle() {
        return pluralTitle;
    }

    public String getDisplayName() {
        return title;
    }

    /** The plural in lower case, for use inside sentences. */
    public String getPluralName() {
        return pluralTitle.toLowerCase();
    }

    public String value() {
        return title;
    }

    /** The kind in words, for use inside sentences. */
    @Override
    public String toString() {
        return title.toLowerCase();
    }
}
