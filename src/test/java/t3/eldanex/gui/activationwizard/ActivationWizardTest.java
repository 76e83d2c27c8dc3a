package t3.eldanex.gui.activationwizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.utils.AppInfo;
import t3.common.auth.AccountSession;
import t3.common.auth.AuthManager;
import t3.common.auth.LoginCallback;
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
     * The sign-in page's link leads to the code page; a code typed there goes, on Next, to the token
     * exchange at acme.auth.domain, whose failure shows on the page's error label and keeps the page.
     */
    @Test
    void typedCodeReachesTheTokenExchange() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try (ServerSocket signInService = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("acme.auth.domain", "127.0.0.1:" + signInService.getLocalPort());
            ActivationWizard wizard = new ActivationWizard();
            ExportWizardDialog dialog = new ExportWizardDialog(shell, wizard, BackgroundStyle.NONE, false, false, false);
            dialog.create();
            // the wizard's own Cancel is the way out
            assertFalse(dialog.getButton(IDialogConstants.CANCEL_ID).getVisible());

            wizard.startActivation();
            dialog.showPage(wizard.loginCheckPage);
            find(wizard.loginCheckPage.getControl(), Link.class).notifyListeners(SWT.Selection, new Event());
            find(wizard.loginPage.getControl(), Text.class).setText("typed-code");
            dialog.getButton(IDialogConstants.NEXT_ID).notifyListeners(SWT.Selection, new Event());
            signInService.setSoTimeout(10000);
            signInService.accept().close();
            CLabel error = find(wizard.loginPage.getControl(), CLabel.class);
            for (long end = System.currentTimeMillis() + 10000; !error.getVisible() && System.currentTimeMillis() < end; ) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
            }
            assertTrue(error.getVisible());
            assertSame(wizard.loginPage, dialog.getCurrentPage());
        } finally {
            System.clearProperty("acme.auth.domain");
            shell.dispose();
        }
    }

    /** A sign-in still open at exit ends with the program, so that the worker of its pasted code lets the program end. */
    @Test
    void openSignInEndsAtExit() throws Exception {
        try (ServerSocket signInService = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("acme.auth.domain", "127.0.0.1:" + signInService.getLocalPort());
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            LoginCallback callback = new LoginCallback();
            new AuthManager().signIn(callback);
            CompletableFuture<Void> exchange = callback.awaitAuthCode("pasted-code");
            signInService.setSoTimeout(10000);
            signInService.accept().close();
            assertThrows(ExecutionException.class, () -> exchange.get(10, TimeUnit.SECONDS));
            List<Thread> started = Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon() && !before.contains(t)).toList();

            AppInfo.runShutdownHooks();
            for (Thread thread : started) {
                thread.join(5000);
            }
            assertFalse(started.isEmpty());
            assertTrue(started.stream().noneMatch(Thread::isAlive));
        } finally {
            System.clearProperty("acme.auth.domain");
        }
    }

    /**
     * Each showing of the activation page starts a sign-in, which ends the one still open; the wizard
     * does not take the ended one for a failed sign-in.
     */
    @Test
    void newSignInEndsTheOpenOne() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ActivationWizard wizard = new ActivationWizard();
            new WizardDialog(shell, wizard).create();
            wizard.startActivation();
            CompletableFuture<AccountSession> open = new AuthManager().signIn(new LoginCallback());
            wizard.startActivation();
            while (Display.getDefault().readAndDispatch()) {
            }

            assertTrue(open.isDone());
            assertFalse(wizard.loginCheckPage.loginSubmitted);
        } finally {
            shell.dispose();
        }
    }

    private static <T extends Control> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) return type.cast(control);
        for (Control child : control instanceof Composite parent ? parent.getChildren() : new Control[0]) {
            T found = find(child, type);
            if (found != null) return found;
        }
        return null;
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
