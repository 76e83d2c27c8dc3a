package t3.utils.display;

import org.eclipse.swt.widgets.Display;

/**
 * Screen resolution of the default display; call on the UI thread.
 */
public final class DpiUtils
{
    private DpiUtils()
    {
    }

    public static int getDpiX()
    {
        return Display.getDefault().getDPI().x;
    }

    public static int getDpiY()
    {
        return Display.getDefault().getDPI().y;
    }
}
