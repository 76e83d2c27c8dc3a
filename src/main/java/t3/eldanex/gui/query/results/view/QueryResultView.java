package t3.eldanex.gui.query.results.view;

/**
 * A main-window tab that shows a query's result; its selection decides whether the main window
 * offers the selection actions.
 */
public interface QueryResultView {

    /** The selected result entries, or null when nothing is selected. */
    Object getSelection();
}
