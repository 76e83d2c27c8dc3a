package t3.utils.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Hands work from any thread to the SWT UI thread without waiting for it.
 */
public final class UiThread
{
    private UiThread()
    {
    }

    public static void runAsync(Runnable runnable)
    {
        Display.getDefault().asyncExec(runnable);
    }
}
