package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import app.utils.uuid.AppSettings;

/**
 * Window helpers of the main window: the monitor it is on, its stored bounds and sash weights.
 */
public final class SwtUtils
{
    private static final Preferences PREFS = Preferences.userNodeForPackage(SwtUtils.class);

    private SwtUtils()
    {
    }

    public static Monitor getMonitor(Shell shell)
    {
        return WidgetUtils.getMonitor(shell);
    }

    /**
     * Key that tells settings for different monitor sizes apart.
     */
    public static String getMonitorKey(Shell shell)
    {
        Rectangle b = getMonitor(shell).getBounds();
        return "." + b.width + "x" + b.height;
    }

    public static boolean isDisposed(Shell shell)
    {
        return WidgetUtils.isNullOrDisposed(shell);
    }

    public static int scale(int px)
    {
        return WidgetUtils.scale(px);
    }

    /**
     * Puts the shell at its stored bounds, when they still lie on a monitor, and stores its bounds
     * again when it closes.
     */
    public static void restoreBounds(Shell shell, String keyPrefix)
    {
        String key = keyPrefix + "bounds" + getMonitorKey(shell);
        String[] parts = PREFS.get(key, "").split(",");
        if (parts.length == 5)
        {
            Rectangle r = new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            if (getMonitor(shell).getBounds().intersects(r))
                shell.setBounds(r);
            shell.setMaximized(Boolean.parseBoolean(parts[4]));
        }
        shell.addListener(SWT.Close, e ->
        {
            Rectangle r = shell.getBounds();
            PREFS.put(key, r.x + "," + r.y + "," + r.width + "," + r.height + "," + shell.getMaximized());
        });
    }

    /**
     * Sets the weights saved under the key for this monitor size, when there are any, and then
     * reports each resize to the callback, which stores them.
     */
    public static void trackWeights(Shell shell, String key, SashForm sash, Consumer<Event> onChange)
    {
        sash.setWeights(AppSettings.getInstance().getSashWeights().getIntArray(key + getMonitorKey(shell), sash.getWeights()));
        WidgetUtils.trackSashWeights(shell, key, sash, onChange);
    }
}
