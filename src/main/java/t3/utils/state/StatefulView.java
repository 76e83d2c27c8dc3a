package t3.utils.state;

/**
 * A tab whose state is saved with the session and kept up to date while it is open.
 */
public interface StatefulView {

    DocumentNode getState();

    /** Saves this view's current state in the state registry. */
    default void updateState() {
        StateRegistry.getInstance().update(this);
    }

    /** The state being restored on this thread, or null when no view is being restored. */
    static DocumentNode currentView() {
        return DocumentNodes.current();
    }
}
