package t3.utils.restore;

import app.utils.SavedState;

/**
 * The layout that a window saved in the last session, as its values by key.
 */
public class RestoreNode {

    private final SavedState savedState;

    public RestoreNode(SavedState savedState) {
        this.savedState = savedState;
    }

    public SavedState getSavedState() {
        return savedState;
    }
}
