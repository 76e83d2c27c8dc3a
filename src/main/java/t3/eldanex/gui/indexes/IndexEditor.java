package t3.eldanex.gui.indexes;

/**
 * An index editing tab as the main window finds it among a pane's tabs; it is activated when its
 * pane gets the focus.
 */
public interface IndexEditor {

    /** Brings the tab's view up to date; the focus stays where it is. */
    void activate();
}
