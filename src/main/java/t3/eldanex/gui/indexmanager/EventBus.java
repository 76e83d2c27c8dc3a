package t3.eldanex.gui.indexmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Application-wide channel on which changes to indexes are posted, so that open index views can
 * reload.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final List<Consumer<IndexEvent>> listeners = new CopyOnWriteArrayList<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Consumer<IndexEvent> listener) {
        listeners.add(listener);
    }

    public void unregister(Consumer<IndexEvent> listener) {
        listeners.remove(listener);
    }

    /** Hands the event to every registered listener; one failing listener does not stop the rest. */
    public void post(IndexEvent event) {
        for (Consumer<IndexEvent> listener : listeners) {
            try {
                listener.accept(event);
            } catch (RuntimeException e) {
                Logger.error(e, "Index event listener failed on " + event);
            }
        }
    }
}
