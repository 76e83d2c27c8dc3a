package t3.utils.j;

import java.util.TimerTask;

/**
 * Helpers for timer tasks.
 */
public final class TimerUtils {

    private TimerUtils() {
    }

    /** Cancels the task if there is one; a task that already ran or was cancelled is left as it is. */
    public static void cancel(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
