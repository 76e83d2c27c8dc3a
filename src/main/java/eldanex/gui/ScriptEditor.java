package eldanex.gui;

/**
 * A tab whose query script can be replaced from outside, as the value search does when it opens
 * a found document in its collection.
 */
public interface ScriptEditor {

    void setScript(String script);

    /** Places the cursor at the offset, as the given cursor mode setting asks. */
    void setCursor(Object cursorMode, int offset);
}
