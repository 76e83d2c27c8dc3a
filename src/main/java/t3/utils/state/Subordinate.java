package t3.utils.state;

/**
 * A child component whose state is saved inside its parent's state, under the key its class
 * gives with a static getSubordinateStateKey().
 */
public interface Subordinate {

    DocumentNode getSubordinateState();

    /** Restores the component of the given class from its parent's saved state; null if none was saved. */
    static Subordinate findInstance(Class componentClass, ArgumentMap args) {
        return (Subordinate) DocumentNodes.restoreChild(componentClass, args);
    }
}
