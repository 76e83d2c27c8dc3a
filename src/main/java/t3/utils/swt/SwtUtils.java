package t3.utils.swt;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Small SWT helpers: the display, the UI thread and sizes scaled from 96 DPI to the screen's.
 */
public final class SwtUtils
{
    private static final int BASE_DPI = 96;

    private SwtUtils()
    {
    }

    public static Display getDisplay()
    {
        return Display.getDefault();
    }

    public static int scaleX(int pixels)
    {
        return pixels * getDisplay().getDPI().x / BASE_DPI;
    }

    public static int scaleY(int pixels)
    {
        return pixels * getDisplay().getDPI().y / BASE_DPI;
    }

    public static boolean isDisposed(Widget widget)
    {
        return widget == null || widget.isDisposed();
    }

    public static void runInUi(Runnable runnable)
    {
        getDisplay().asyncExec(runnable);
    }
}
