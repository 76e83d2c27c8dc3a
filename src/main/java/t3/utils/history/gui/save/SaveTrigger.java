package t3.utils.history.gui.save;

import t3.utils.history.gui.saved.QuerySource;

/**
 * The actions that save a query received from another user, as reported to telemetry.
 */
public enum SaveTrigger implements QuerySource {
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
