package app.utils.tracking.model.enums;

import t3.utils.savedqueries.bookmarks.model.BookmarkOrigin;

/**
 * Where and how a saved query was opened from the sharing tree, as reported to telemetry.
 */
public enum OpenSource implements BookmarkOrigin {
    MY_QUERIES_DOUBLE_CLICK("my queries", "double click");

    private final String location;
    private final String method;

    OpenSource(String location, String method) {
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
