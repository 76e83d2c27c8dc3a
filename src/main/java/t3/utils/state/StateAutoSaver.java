package t3.utils.state;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Collects the state of the registered window parts into the state store at regular intervals
 * and once more at shutdown, so that a session that ends abnormally can still be restored.
 */
public final class StateAutoSaver {

    public static final StateAutoSaver INSTANCE = new StateAutoSaver();

    private static final long INTERVAL_SECONDS = 60;

    private ScheduledExecutorService timer;
    private Display display;

    private StateAutoSaver() {
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        display = Display.getCurrent();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "State auto saver");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(this::collect, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public void stop() {
        synchronized (this) {
            if (timer != null) {
                timer.shutdownNow();
                timer = null;
            }
        }
        collect();
    }

    /** The widgets give their state on the UI thread of the display started with, only while it lives. */
    private void collect() {
        if (display == null || display.isDisposed()) {
            return;
        }
        try {
            if (display.getThread() == Thread.currentThread()) {
                StateRegistry.getInstance().saveAll();
            } else {
                display.syncExec(() -> StateRegistry.getInstance().saveAll());
            }
        } catch (RuntimeException e) {
            Logger.error(e, "Could not save the application state");
        }
    }
}
