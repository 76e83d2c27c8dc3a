package t3.utils.history.gui.common;

import t3.utils.history.gui.saved.QuerySource;

/**
 * The history and query manager buttons that add a query, as reported to telemetry.
 */
public enum HistoryButton implements QuerySource {
    DUPLICATE_QUERY_BUTTON("query manager", "duplicate query button");

    private final String location;
    private final String method;

    HistoryButton(String location, String method) {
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
