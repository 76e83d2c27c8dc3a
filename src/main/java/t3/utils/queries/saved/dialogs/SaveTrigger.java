package t3.utils.queries.saved.dialogs;

import t3.utils.savedqueries.bookmarks.model.BookmarkRegistration;

/**
 * The action that saved a query, as reported to telemetry.
 */
public enum SaveTrigger implements BookmarkRegistration {
    QUERY_SAVE_BUTTON("query", "save button"),
    QUERY_SAVE_AS_BUTTON("query", "save as button"),
    QUERY_SAVE_UNSAVED_CHANGES("query", "unsaved changes dialog"),
    QUERY_HISTORY_SAVE_BUTTON("history", "save button"),
    QUERY_HISTORY_SAVE_MENU("history", "context menu"),
    NEW_QUERY_BUTTON("query manager", "new query button"),
    QUERIES_QUICK_EDIT_BUTTON("query manager", "quick edit button"),
    QUICKSHARE_ACCEPT("quickshare", "accept");

    private final String location;
    private final String method;

    SaveTrigger(String location, String method) {
        this.location = location;
        this.method = method;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getMethod() {
        return method;
    }
}
