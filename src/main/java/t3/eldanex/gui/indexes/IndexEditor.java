package t3.eldanex.gui.indexes;

/**
 * An index editing tab as the main window finds it among a pane's tabs; it is activated when its
 * pane gets the focus.
 */
public interface IndexEditor {

    /** Takes the focus and brings the tab's view up to date. */
    void activate();
}
