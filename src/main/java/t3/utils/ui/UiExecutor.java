package t3.utils.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Runs work on the SWT UI thread, either waiting for it or queued for later.
 */
public final class UiExecutor
{
    private UiExecutor()
    {
    }

    /** Runs the code on the UI thread and returns once it has run. */
    public static void runInUi(Runnable runnable)
    {
        Display.getDefault().syncExec(runnable);
    }

    public static void runOnUiLater(Runnable runnable)
    {
        Display.getDefault().asyncExec(runnable);
    }
}
