package t3.utils.tracking.event.model;

import t3.utils.savedqueries.bookmarks.model.BookmarkOrigin;

/**
 * Where and how a saved query was applied from the query manager, as reported to telemetry.
 */
public enum BookmarkApplySource implements BookmarkOrigin {
    QUERY_MANAGER_DOUBLE_CLICK("query manager", "double click");

    private final String location;
    private final String method;

    BookmarkApplySource(String location, String method) {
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
