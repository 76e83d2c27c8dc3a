package t3.eldanex.gui.activationwizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.gui.wizard.BackgroundStyle;
import t3.utils.gui.wizard.ExportWizardDialog;

/**
 * Without a licence the free edition does not pass the wizard: it builds the activation, sign-in
 * and failure pages after the EULA page and cannot finish. In the application's wizard dialog the
 * wizard's Cancel is the only one, and a refused sign-in moves the sign-in page on to the failure
 * page.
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

    @Test
    void refusedSignInMovesOnInTheWizardDialog() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ActivationWizard wizard = new ActivationWizard();
            ExportWizardDialog dialog = new ExportWizardDialog(shell, wizard, BackgroundStyle.NONE, false, false, false);
            dialog.create();
            // the wizard's own Cancel is the way out
            assertFalse(dialog.getButton(IDialogConstants.CANCEL_ID).getVisible());

            // the sign-in stand-in refuses before the sign-in page is shown
            wizard.startActivation();
            long end = System.currentTimeMillis() + 5000;
            while (!wizard.loginCheckPage.loginSubmitted && System.currentTimeMillis() < end) {
                Display.getDefault().readAndDispatch();
            }
            dialog.showPage(wizard.loginCheckPage);
            while (Display.getDefault().readAndDispatch()) {
                // the page moves on after the current event
            }
            assertSame(wizard.finishedPage, dialog.getCurrentPage());
        } finally {
            shell.dispose();
        }
    }
}
