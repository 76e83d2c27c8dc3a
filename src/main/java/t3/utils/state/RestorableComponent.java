package t3.utils.state;

/**
 * A top-level part of the main window (such as the connection tree) whose state is saved in the
 * state store under its id and restored from there at startup.
 */
public interface RestorableComponent {

    String getId();

    DocumentNode getState();

    /** Has this component's state saved with the session from now on. */
    default void registerState() {
        StateRegistry.getInstance().register(this);
    }

    /** Restores the component of the given class from a saved state; null when there is none. */
    static RestorableComponent restore(Class componentClass, DocumentNode state, ArgumentMap args) {
        RestorableComponent component = (RestorableComponent) DocumentNodes.restore(componentClass, state, args);

        if (component != null) {
            component.registerState();
        }
        return component;
    }
}
