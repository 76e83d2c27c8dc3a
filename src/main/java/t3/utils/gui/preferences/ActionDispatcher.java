package t3.utils.gui.preferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Passes named events from the preferences pages, such as "onSessionRestoreEnabled", to the
 * parts of the application that listen for them.
 */
public final class ActionDispatcher {
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    private final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(String event, Consumer<Object> listener) {
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Calls each listener of the event with the control that raised it. */
    public void fire(String event, Object source) {
        Logger.debug("Preferences event {}", event);
        for (Consumer<Object> listener : listeners.getOrDefault(event, List.of())) {
            listener.accept(source);
        }
    }
}
