package t3.utils.restore;

import app.utils.SavedState;
import t3.utils.state.DocumentNode;
import t3.utils.state.RestorableComponent;
import t3.utils.state.StateRegistry;

/**
 * The windows whose layout is saved with the session, under their window names, in the same
 * state store as the other restorable components.
 */
public final class RestoreRegistry {

    private static final RestoreRegistry INSTANCE = new RestoreRegistry();

    private RestoreRegistry() {
    }

    public static RestoreRegistry getInstance() {
        return INSTANCE;
    }

    /** The layout saved under the id in the last session, or null where none was saved. */
    public RestoreNode getNode(String id) {
        DocumentNode state = StateRegistry.getInstance().find(id);
        return state == null ? null : new RestoreNode(new SavedState(state.getOptions()));
    }

    /** Has the window's layout saved with the session from now on. */
    public void register(Restorable window) {
        StateRegistry.getInstance().register(new RestorableComponent() {
            @Override
            public String getId() {
                return window.getWindowName();
            }

            @Override
            public DocumentNode getState() {
                return window.getLayoutState();
            }
        });
    }
}
