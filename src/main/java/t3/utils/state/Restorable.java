package t3.utils.state;

import java.util.Map;

/**
 * A component that is rebuilt from the state saved for it when a session is restored, through a
 * (state, arguments) constructor.
 */
public interface Restorable {

    /** The state this component saves in its parent's state; null when it keeps none. */
    default DocumentNode getSavedState() {
        return null;
    }

    /** Drops this component's state from its parent's, so that it is not saved again. */
    default void unregisterState() {
        StateRegistry.getInstance().unregister(this);
    }

    /** Restores the component of the given class from its parent's saved state; null if none was saved. */
    static Restorable restore(Class componentClass, ArgumentMap args) {
        return (Restorable) DocumentNodes.restoreChild(componentClass, args);
    }

    /** Restores a component from the saved values of one member. */
    static Restorable restore(Class componentClass, Map values, ArgumentMap args) {
        return (Restorable) DocumentNodes.restore(componentClass, DocumentNodes.fromValues(values), args);
    }

    /** Restores the component saved under the given key of the state being restored. */
    static Restorable lookup(Class componentClass, String key, ArgumentMap args) {
        DocumentNode parent = DocumentNodes.current();
        Object saved = parent == null ? null : parent.get(key);

        if (saved instanceof DocumentNode node) {
            return (Restorable) DocumentNodes.restore(componentClass, node, args);
        }
        return saved instanceof Map values ? restore(componentClass, values, args) : null;
    }
}
