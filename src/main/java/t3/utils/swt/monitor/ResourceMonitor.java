package t3.utils.swt.monitor;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Debug aid: creates a display that tracks its native resources (fonts, colours, images, GCs) and can show, in a
 * window, how many of each are allocated from code of the given packages.
 */
public class ResourceMonitor
{
    private final Display display;
    private Shell window;

    public ResourceMonitor()
    {
        DeviceData data = new DeviceData();
        data.tracking = true;
        display = new Display(data);
    }

    public Display getDisplay()
    {
        return display;
    }

    /** Opens the monitor window; only resources whose allocation passed through the given package prefixes count. */
    public void open(Shell parent, Set<String> packagePrefixes)
    {
        window = new Shell(parent, SWT.SHELL_TRIM);
        window.setText("SWT Resource Monitor");
        window.setLayout(new GridLayout(1, false));
        List list = new List(window, SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Button refresh = new Button(window, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, e -> fill(list, packagePrefixes));
        fill(list, packagePrefixes);
        window.setSize(400, 500);
        window.open();
    }

    private void fill(List list, Set<String> packagePrefixes)
    {
        DeviceData info = display.getDeviceData();
        Map<String, Integer> counts = new TreeMap<>();
        for (int i = 0; i < info.objects.length; i++) {
            if (allocatedFrom(info.errors[i], packagePrefixes)) {
                counts.merge(info.objects[i].getClass().getSimpleName(), 1, Integer::sum);
            }
        }
        list.removeAll();
        counts.forEach((type, count) -> list.add(type + ": " + count));
    }

    private static boolean allocatedFrom(Throwable allocation, Set<String> packagePrefixes)
    {
        for (StackTraceElement frame : allocation.getStackTrace()) {
            for (String prefix : packagePrefixes) {
                if (frame.getClassName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Closes the monitor window; the display keeps running. */
    public void stop()
    {
        if (window != null && !window.isDisposed()) {
            window.close();
        }
    }

    public void dispose()
    {
        stop();
        if (!display.isDisposed()) {
            display.dispose();
        }
    }
}
