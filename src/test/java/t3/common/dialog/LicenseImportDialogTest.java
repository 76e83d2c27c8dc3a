package t3.common.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;

/**
 * Add a legacy license with a file that holds no licence: the refusal shows on screen, the dialog
 * stays open and the file is not kept.
 */
class LicenseImportDialogTest {

    @Test
    void bogusLicenceFileIsRefusedOnScreen(@TempDir Path dir) throws Exception {
        Path bogus = Files.writeString(dir.resolve("bogus.license"), "not a licence");
        Shell shell = new Shell(Display.getDefault());
        try {
            LicenseImportDialog dialog = new LicenseImportDialog(shell);
            dialog.setBlockOnOpen(false);
            dialog.open();
            List<String> shown = new ArrayList<>();
            // notes the refusal's text and closes it once it is up
            Display.getDefault().timerExec(500, () -> {
                for (Shell open : shell.getShells()) {
                    if (open != dialog.getShell()) {
                        descendants(open).stream().filter(c -> c instanceof Label l && !l.getText().isEmpty())
                                .forEach(c -> shown.add(((Label) c).getText()));
                        open.close();
                    }
                }
            });
            List<Control> controls = descendants(dialog.getShell());
            controls.stream().filter(Text.class::isInstance).forEach(c -> ((Text) c).setText(bogus.toString()));
            controls.stream().filter(c -> c instanceof Button b && b.getText().equals("Import"))
                    .forEach(c -> c.notifyListeners(SWT.Selection, new Event()));

            assertEquals(List.of("The license file was not accepted: it holds no valid license."), shown);
            assertFalse(dialog.getShell().isDisposed());
            assertFalse(Files.exists(Path.of(AppInfo.getLicenseFilePath())));
        } finally {
            shell.dispose();
        }
    }

    private static List<Control> descendants(Composite parent) {
        List<Control> all = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            all.add(child);
            if (child instanceof Composite composite) {
                all.addAll(descendants(composite));
            }
        }
        return all;
    }
}
