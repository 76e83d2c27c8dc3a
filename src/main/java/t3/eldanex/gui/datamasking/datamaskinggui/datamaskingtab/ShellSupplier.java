package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Starts masked exports from the main window: each job runs in the background under a progress
 * dialog on the window's shell, which can cancel it.
 */
public class ShellSupplier {

    private final Supplier<Shell> shell;

    public ShellSupplier(Supplier<Shell> shell) {
        this.shell = shell;
    }

    public void start(MaskingJob job, List descriptions, boolean isDatabase) {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell.get());
        try {
            dialog.run(true, true, monitor -> {
                try {
                    job.run(monitor, descriptions, isDatabase);
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            Logger.error(e.getCause(), "Masked export failed");
            MessageDialog.openError(shell.get(), "Data Masking", "The masked export failed: " + e.getCause().getMessage());
        } catch (InterruptedException e) {
            Logger.info("Masked export cancelled");
        }
    }
}
