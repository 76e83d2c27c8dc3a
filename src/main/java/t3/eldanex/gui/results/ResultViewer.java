package t3.eldanex.gui.results;

/**
 * A main-window tab that shows a result and sets the main window's menus itself when it gains
 * the focus.
 */
public interface ResultViewer {

    /** Updates the main window's menus and toolbar for this tab. */
    void activate();
}
