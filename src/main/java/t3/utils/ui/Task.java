package t3.utils.ui;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Runs UI work: on the UI thread with a busy cursor, or from another thread waiting until the UI thread has run it.
 */
public final class Task
{
    private Task()
    {
    }

    /** Runs the code now, on the calling UI thread, showing the busy cursor while it runs. */
    public static void execute(Runnable runnable)
    {
        BusyIndicator.showWhile(Display.getDefault(), runnable);
    }

    public static void executeSync(Runnable runnable)
    {
        Display.getDefault().syncExec(runnable);
    }
}
