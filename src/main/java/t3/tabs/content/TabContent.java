package t3.tabs.content;

import app.utils.CloseRequest;

/**
 * The content of a main-window tab that is told when it is activated and asked before its tab
 * closes.
 */
public interface TabContent {

    /** Called before the tab closes; the content may veto it through the request. */
    void onClose(CloseRequest closeRequest);

    /** Closes the content unless it refuses; force closes it regardless. */
    boolean tryClose(boolean force);

    void onActivated();
}
