package t3.utils.timer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWTException;

import app.utils.gui.StatusPanel;

/**
 * Runs the timers that show the elapsed time of a running query in a status panel.
 */
public final class TimerUtils {

    /** How often the elapsed time is refreshed, in milliseconds. */
    private static final long PERIOD_MILLIS = 100;

    private static final Timer TIMER = new Timer("Elapsed time", true);

    private TimerUtils() {
    }

    /**
     * Shows in the panel, until the returned task is cancelled or the panel is disposed, the time
     * elapsed since the given start.
     */
    public static TimerTask schedule(StatusPanel panel, LocalDateTime start) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (panel.isDisposed()) {
                    cancel();
                    return;
                }
                try {
                    panel.getDisplay().asyncExec(() -> {
                        if (!panel.isDisposed()) {
                            panel.setDuration(Duration.between(start, LocalDateTime.now()));
                        }
                    });
                } catch (SWTException e) {
                    // the panel was disposed since the check above
                    cancel();
                }
            }
        };
        TIMER.scheduleAtFixedRate(task, PERIOD_MILLIS, PERIOD_MILLIS);
        return task;
    }

    /** Cancels the task if there is one; a task that already ran or was cancelled is left as it is. */
    public static void cancel(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
