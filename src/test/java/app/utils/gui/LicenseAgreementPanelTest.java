package app.utils.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * About's License Agreement page shows the agreement the program ships.
 */
class LicenseAgreementPanelTest {

    @Test
    void showsTheShippedAgreement() {
        Shell shell = new Shell(Display.getDefault());
        try {
            LicenseAgreementPanel.getInstance().createContent(shell);

            assertTrue(((Text) shell.getChildren()[0]).getText().startsWith("Acme Workbench End User License Agreement"));
        } finally {
            shell.dispose();
        }
    }
}
