package t3.utils.tracking.analytics.events;

import t3.utils.savedqueries.bookmarks.model.BookmarkOrigin;

/**
 * Where and how a saved query was loaded into the aggregation editor, as reported to telemetry.
 */
public enum BookmarkTrigger implements BookmarkOrigin {
    LOAD_QUERY_BUTTON("aggregation editor", "load query button");

    private final String location;
    private final String method;

    BookmarkTrigger(String location, String method) {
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
