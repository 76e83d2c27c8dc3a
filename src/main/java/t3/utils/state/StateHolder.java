package t3.utils.state;

/**
 * A panel (such as the AI helper) whose state is saved inside its tab's state.
 */
public interface StateHolder {

    SubordinateState getSubordinateState();

    /** Restores the panel of the given class from its tab's saved state; null if none was saved. */
    static StateHolder restore(Class componentClass, ArgumentMap args) {
        return (StateHolder) DocumentNodes.restoreChild(componentClass, args);
    }
}
