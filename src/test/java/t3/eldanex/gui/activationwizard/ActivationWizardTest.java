package t3.eldanex.gui.activationwizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.gui.dialogs.support.SupportReportGenerator;
import t3.utils.gui.wizard.BackgroundStyle;
import t3.utils.gui.wizard.ExportWizardDialog;

/**
 * Without a licence the free edition does not pass the wizard: it builds the activation, sign-in
 * and failure pages after the EULA page and cannot finish. In the application's wizard dialog the
 * wizard's Cancel is the only one, and a refused sign-in moves the sign-in page on to the failure
 * page, whose report holds the licence server's connectivity checks.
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

    /** The failure page's Generate report: the licence stand-in on this machine refuses each of the seven checks. */
    @Test
    void reportHoldsTheConnectivityChecks() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        Path report = Files.createTempFile("support-report", ".zip");
        try {
            SupportReportGenerator.generate(shell, report);
            try (ZipFile zip = new ZipFile(report.toFile())) {
                String checks = new String(zip.getInputStream(zip.getEntry("connectivity-report.txt")).readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(checks.startsWith("License Manager Network Diagnostic Report:"), checks);
                assertTrue(checks.contains("Test 7") && !checks.contains("Successfully Completed"), checks);
            }
        } finally {
            shell.dispose();
            Files.delete(report);
        }
    }
}
