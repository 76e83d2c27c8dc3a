package t3.utils.state;

/**
 * A component (such as the visual query builder) whose state is saved inside its tab's state.
 */
public interface Stateful {

    ComponentState getSubordinateState();

    /** Restores the component of the given class from its tab's saved state; null if none was saved. */
    static Stateful findInstance(Class componentClass, ArgumentMap args) {
        return (Stateful) DocumentNodes.restoreChild(componentClass, args);
    }
}
