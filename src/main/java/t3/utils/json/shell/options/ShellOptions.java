package t3.utils.json.shell.options;

import app.utils.JsonWriterOptions;

/**
 * How a shell formatter writes values: as plain mongo shell text, or as JSON.
 */
public final class ShellOptions {

    private final boolean json;

    private final JsonWriterOptions mode;

    private ShellOptions(boolean json, JsonWriterOptions mode) {
        this.json = json;
        this.mode = mode;
    }

    /** Mongo shell text of the whole value. */
    public static ShellOptions defaults() {
        return new ShellOptions(false, JsonWriterOptions.NONE);
    }

    public boolean isJson() {
        return json;
    }

    public JsonWriterOptions getMode() {
        return mode;
    }
}
