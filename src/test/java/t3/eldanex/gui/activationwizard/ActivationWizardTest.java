package t3.eldanex.gui.activationwizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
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
 * wizard's Cancel is the only one, its sign-in goes to the sign-in service at acme.auth.domain, and
 * the failure page's report holds the licence server's connectivity checks.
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

    /**
     * The sign-in that the activation page starts waits for the browser; a login code handed to the
     * wizard's callback reaches the token exchange at acme.auth.domain and fails with its error.
     */
    @Test
    void pastedCodeReachesTheTokenExchange() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try (ServerSocket signInService = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("acme.auth.domain", "127.0.0.1:" + signInService.getLocalPort());
            ActivationWizard wizard = new ActivationWizard();
            ExportWizardDialog dialog = new ExportWizardDialog(shell, wizard, BackgroundStyle.NONE, false, false, false);
            dialog.create();
            // the wizard's own Cancel is the way out
            assertFalse(dialog.getButton(IDialogConstants.CANCEL_ID).getVisible());

            wizard.startActivation();
            CompletableFuture<Void> exchange = wizard.getActivationClient().awaitAuthCode("pasted-code");
            signInService.setSoTimeout(10000);
            signInService.accept().close();
            ExecutionException error = assertThrows(ExecutionException.class, () -> exchange.get(10, TimeUnit.SECONDS));
            assertInstanceOf(IOException.class, error.getCause());
        } finally {
            System.clearProperty("acme.auth.domain");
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
