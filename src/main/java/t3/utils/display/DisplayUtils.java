package t3.utils.display;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs code on the SWT UI thread, skipping it once the widget it works on is disposed.
 */
public final class DisplayUtils
{
    private DisplayUtils()
    {
    }

    public static void runAsync(Runnable runnable)
    {
        Display.getDefault().asyncExec(runnable);
    }

    /** Queues the code behind everything already waiting on the UI thread. */
    public static void runLater(Runnable runnable)
    {
        Display.getDefault().asyncExec(runnable);
    }

    public static void asyncExec(Widget widget, Runnable runnable)
    {
        if (!widget.isDisposed()) {
            widget.getDisplay().asyncExec(() -> {
                if (!widget.isDisposed()) {
                    runnable.run();
                }
            });
        }
    }

    public static void syncExec(Widget widget, Runnable runnable)
    {
        if (!widget.isDisposed()) {
            widget.getDisplay().syncExec(() -> {
                if (!widget.isDisposed()) {
                    runnable.run();
                }
            });
        }
    }
}
