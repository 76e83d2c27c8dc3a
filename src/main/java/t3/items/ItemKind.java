package t3.items;

/**
 * The kinds of items kept in the connection, saved query and shared resource trees.
 */
public enum ItemKind implements ItemCategory {
    MONGODB_CONNECTION("mongodbConnection", "MongoDB connection"),
    SQL_CONNECTION("sqlConnection", "SQL connection"),
    FOLDER("folder", "Folder"),
    BOOKMARK("bookmark", "Bookmark"),
    TASK("task", "Task"),
    COLLECTION_QUERY("query", "Collection query"),
    SHELL_SCRIPT("script", "IntelliShell script"),
    AGGREGATION_QUERY("aggregation", "Aggregation query"),
    SQL_QUERY("sqlQuery", "SQL query"),
    UNKNOWN("unknown", "Unknown");

    private final String specificTypeString;
    private final String description;

    ItemKind(String specificTypeString, String description) {
        this.specificTypeString = specificTypeString;
        this.description = description;
    }

    /** The key under which an item of this kind stores its text. */
    public String getSpecificTypeString() {
        return specificTypeString;
    }

    public String getDescription() {
        return description;
    }
}
