package eldanex.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, for each saved task, the tab in which it is open; a tab saved under a new task id moves
 * to that id.
 */
public class OpenTaskRegistry {

    private static final OpenTaskRegistry INSTANCE = new OpenTaskRegistry();

    private final Map<UUID, Object> tabsByTask = new ConcurrentHashMap<>();

    public static OpenTaskRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Object tab, UUID taskId) {
        tabsByTask.values().removeIf(t -> t == tab);
        tabsByTask.put(taskId, tab);
    }
}
