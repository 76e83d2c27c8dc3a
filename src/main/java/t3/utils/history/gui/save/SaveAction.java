package t3.utils.history.gui.save;

import t3.utils.history.gui.saved.QuerySource;

/**
 * The actions that save an IntelliShell script, as reported to telemetry.
 */
public enum SaveAction implements QuerySource {
    QUERY_SAVE_BUTTON("script", "save button"),
    QUERY_SAVE_AS_BUTTON("script", "save as button");

    private final String location;
    private final String method;

    SaveAction(String location, String method) {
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
