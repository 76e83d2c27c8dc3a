package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * The components whose state is saved with the session; it collects their states into the state
 * store and finds the states saved for them in the last session.
 */
public final class StateRegistry {

    private static final StateRegistry INSTANCE = new StateRegistry();

    private final Map<String, RestorableComponent> components = new LinkedHashMap<>();
    private final Map<Object, String> viewIds = new LinkedHashMap<>();

    private StateRegistry() {
    }

    public static StateRegistry getInstance() {
        return INSTANCE;
    }

    /** The state saved under the given id, or null if none was saved. */
    public DocumentNode find(String id) {
        return StateStore.getInstance().get(id);
    }

    public synchronized void register(RestorableComponent component) {
        components.put(component.getId(), component);
    }

    /** Stops saving a component's state and drops what was saved for it. */
    public synchronized void unregister(Object component) {
        String id = component instanceof RestorableComponent r ? r.getId() : viewIds.remove(component);

        if (id != null) {
            components.remove(id);
            StateStore.getInstance().remove(id);
        }
    }

    /** Saves the current state of an open view. */
    public void update(StatefulView view) {
        DocumentNode state = view.getState();
        String id;

        synchronized (this) {
            id = viewIds.computeIfAbsent(view, v -> state.getType() + "#" + viewIds.size());
        }
        StateStore.getInstance().put(id, state);
    }

    /** Collects the current state of every registered component into the state store. */
    public void saveAll() {
        Map<String, RestorableComponent> current;

        synchronized (this) {
            current = new LinkedHashMap<>(components);
        }
        current.forEach((id, component) -> {
            try {
                StateStore.getInstance().put(id, component.getState());
            } catch (RuntimeException e) {
                Logger.error(e, "Could not save the state of {}", id);
            }
        });
    }
}
