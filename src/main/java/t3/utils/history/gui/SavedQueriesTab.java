package t3.utils.history.gui;

import app.utils.QueryType;

/**
 * The screens from which saved queries and history entries are opened, saved and applied; their
 * names are reported to telemetry.
 */
public enum SavedQueriesTab {
    COLLECTION_TAB("Collection Tab"),
    EXPORT_QUERY_TAB("Export Query Tab"),
    INTELLI_SHELL("IntelliShell"),
    AGGREGATION_EDITOR("Aggregation Editor"),
    EXPORT_AGGREGATION_TAB("Export Aggregation Tab"),
    SQL_TAB("SQL Query"),
    BOOKMARK_MANAGER("Bookmark Manager"),
    SAVE_QUERY("Save Query"),
    MY_RESOURCES("My Resources");

    private final String tabName;

    SavedQueriesTab(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }

    /** The tab of the given ordinal, as returned by the open-target dialog; null when out of range. */
    public static SavedQueriesTab fromOrdinal(int ordinal) {
        SavedQueriesTab[] tabs = values();
        return ordinal >= 0 && ordinal < tabs.length ? tabs[ordinal] : null;
    }

    /** The kind of stored query that a tab's saved-query screens handle: saved queries. */
    public static QueryType getQueryType(SavedQueriesTab tab) {
        return QueryType.BOOKMARK;
    }

    public static QueryType getQueryType(Object source) {
        return source instanceof SavedQueriesTab tab ? getQueryType(tab) : QueryType.BOOKMARK;
    }
}
