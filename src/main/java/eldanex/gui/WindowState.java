package eldanex.gui;

import app.utils.StateStore;
import t3.utils.state.DocumentNode;

/**
 * Saved layout of the main window (sash weights, tree and task bar state); its values live in a
 * state store that the window fills when it saves its layout.
 */
public class WindowState extends DocumentNode {

    private final StateStore store;

    public WindowState(TabOpener appWindow) {
        this(new StateStore());
    }

    private WindowState(StateStore store) {
        super(store);
        this.store = store;
    }

    public StateStore getStore() {
        return store;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AppWindow";
    }
}
