package t3.eldanex.gui.actions;

/**
 * A view that loads saved queries on the main menu's "Load query" command. Implementers override
 * at least one of the two methods.
 */
public interface ExportPageListener {

    /** Opens the saved queries and query history for this view. */
    default void openSavedQueries() {
        loadQuery();
    }

    default void loadQuery() {
        openSavedQueries();
    }
}
