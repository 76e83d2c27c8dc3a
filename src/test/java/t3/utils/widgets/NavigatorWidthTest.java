package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.uuid.AppSettings;

/**
 * The main window's navigator width, tracked as the window tracks it, comes back from the weights
 * saved for this monitor, and the first layout does not write the default over them.
 */
class NavigatorWidthTest {

    @Test
    void savedWeightsComeBackAndStay() {
        Shell shell = new Shell(Display.getDefault());
        try {
            String key = "NavigatorWidthTest.lhs_rhs_sash.";
            AppSettings.SashWeights saved = AppSettings.getInstance().getSashWeights();
            saved.putIntArray(key + SwtUtils.getMonitorKey(shell), new int[] { 400, 600 });
            shell.setLayout(new FillLayout());
            SashForm sash = new SashForm(shell, SWT.NONE);
            new Composite(sash, SWT.NONE);
            new Composite(sash, SWT.NONE);
            sash.setWeights(new int[] { 25, 75 });

            SwtUtils.trackWeights(shell, key, sash,
                    e -> saved.putIntArray(key + SwtUtils.getMonitorKey(shell), sash.getWeights()));
            shell.setSize(1000, 500);
            shell.layout(true, true);

            assertArrayEquals(new int[] { 400, 600 }, sash.getWeights());
            assertArrayEquals(new int[] { 400, 600 }, saved.getIntArray(key + SwtUtils.getMonitorKey(shell), null));
        } finally {
            shell.dispose();
        }
    }
}
