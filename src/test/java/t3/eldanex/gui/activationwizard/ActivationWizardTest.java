package t3.eldanex.gui.activationwizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Without a licence the free edition does not pass the wizard: it builds the activation, sign-in
 * and failure pages after the EULA page and cannot finish.
 */
class ActivationWizardTest {

    @Test
    void freeEditionGetsActivationAndSignInPages() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ActivationWizard wizard = new ActivationWizard();
            WizardDialog dialog = new WizardDialog(shell, wizard);
            dialog.create();

            assertNotNull(wizard.activationPage);
            assertNotNull(wizard.loginPage);
            // the failure page with its report link is built with the others
            assertNotNull(wizard.finishedPage.getControl());
            assertFalse(wizard.canFinish());
        } finally {
            shell.dispose();
        }
    }
}
