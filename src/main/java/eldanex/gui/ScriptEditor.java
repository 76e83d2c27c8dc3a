package eldanex.gui;

/**
 * A tab whose query script can be replaced from outside, as the value search does when it opens
 * a found document in its collection.
 */
public interface ScriptEditor {

    void setScript(String script);

    /** Runs the script as a query and shows the page of the given size at the offset. */
    void setCursor(int pageSize, int offset);
}
