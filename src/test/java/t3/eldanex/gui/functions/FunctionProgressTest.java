package t3.eldanex.gui.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Renaming a function from the tree opens a titled progress dialog, which its monitor closes when
 * the rename ends.
 */
class FunctionProgressTest {

    @Test
    void renameProgressOpensTitledAndClosesWhenDone() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            IProgressMonitor monitor = FunctionDialogs.createProgressMonitor(shell, "Rename function");
            assertTrue(Arrays.stream(shell.getShells()).anyMatch(s -> "Rename function".equals(s.getText())));

            monitor.done();
            long end = System.currentTimeMillis() + 5000;
            while (shell.getShells().length > 0 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            assertEquals(0, shell.getShells().length);
        } finally {
            shell.dispose();
        }
    }
}
