package t3.eldanex.gui.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import app.utils.uuid.AppSettings;
import t3.utils.config.ArgumentMap;
import t3.utils.document.DocumentPage;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.preferences.PreferencesDialogs;

/**
 * The onboarding page: an embedded browser with the first steps, whose links open the connection
 * dialog, the import wizard, the security settings or an external page, and finish the
 * onboarding.
 */
public class ArchiveSourcePage implements DocumentPage {

    private static final String PAGE = "<html><body style=\"font-family: sans-serif\">"
            + "<h2>Get started</h2>"
            + "<p><a href=\"three://connections/new\">Connect to a MongoDB server</a></p>"
            + "<p><a href=\"three://import/json\">Import data into a collection</a></p>"
            + "<p><a href=\"three://keystore/setup\">Protect saved passwords with a master password</a></p>"
            + "<p><a href=\"three://onboarding/finish\">Done, don't show this again</a></p>"
            + "</body></html>";

    final OnboardingTabType type;
    final ArgumentMap args;
    private final Browser browser;

    public ArchiveSourcePage(OnboardingTabType type, ArgumentMap args) {
        this.type = type;
        this.args = args;
        browser = new Browser((Composite) args.get("parent"), SWT.NONE);
        browser.addLocationListener(new BrowserLocationListener(this));
        browser.setText(PAGE);
    }

    void openExternalLink(String url) {
        Program.launch(url);
    }

    void openImport(String format) {
        TabOpener.getCurrent().exportActiveEditor();
    }

    void openConnections(String target) {
        TabOpener.getCurrent().getMongoService().openConnectionDialog();
    }

    void openKeystore(String target) {
        PreferencesDialogs.open(browser.getShell(), PreferenceCategoryType.SECURITY);
    }

    /**
     * Remembers that the onboarding is done and closes the page.
     */
    void finishOnboarding() {
        AppSettings.getInstance().setHasFinishedOnboarding(true);
        AppSettings.getInstance().save();
        browser.dispose();
    }
}
