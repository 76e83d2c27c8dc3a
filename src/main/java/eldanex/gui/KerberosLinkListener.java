package eldanex.gui;

import app.utils.SavedState;

/**
 * The saved main-window layout that the window's restore constructor is given: the values its
 * last session stored under keys such as "window.openConnectionsTree.weights".
 */
public class KerberosLinkListener {

    private final SavedState savedState;

    public KerberosLinkListener(SavedState savedState) {
        this.savedState = savedState;
    }

    public SavedState getSavedState() {
        return savedState;
    }
}
