/*
 * Builds a preference page with an account profile panel above a scrollable license list, and
 * keeps both in step with LicenseRegistry. The constructor stores a license-summary consumer and a
 * change callback before building. It then builds the profile section, where refreshAccountState
 * shows either the signed-in panel or the sign-up panel, and the license section, whose banners
 * reloadLicenseList rebuilds from LicenseRegistry.collectLicenses. checkLicenseInBackground,
 * confirmSignOut and importLicense are package-private entry points. The background check and the
 * in-place sign-out both finish through refreshAfterChange, which reloads the license, refreshes
 * the panels outside Windows and runs the change callback while the page still exists.
 */
package t3.utils.gui.collection;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.auth.AuthConfig;
import t3.common.auth.LoginCallback;
import t3.common.license.LicenseInfo;
import t3.common.edition.FreeEdition;
import t3.common.dialog.LicenseImportDialog;
import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.Platform;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.license.AccountInfo;
import t3.utils.gui.license.LicenseBanner;
import t3.utils.gui.license.LicenseRegistry;
import t3.utils.gui.license.LicenseViewFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class AccountLicensePage extends PreferencePageBase {
    Composite pageComposite;
    private static final boolean enableDebug = false;
    /**
     * Receives a freshly built account summary at the end of every reloadLicenseList call,
     * including the first one during construction.
     */
    private Consumer licenseConsumer;
    /**
     * Holds the sign-up link shown while nobody is signed in; refreshAccountState toggles it
     * against signedInSection.
     */
    Composite studioUserSection;
    Composite signedInSection;
    Label emailLabel;
    private Composite accountDetailsContainer;
    Composite checkingSection;
    /**
     * Starts hidden and excluded from layout, so anything that reveals it must also clear its
     * GridData exclude flag, or it stays without space.
     */
    Link manualLoginLink;
    private Composite licenseListContainer;
    /**
     * Banners currently on screen; reloadLicenseList disposes each one and clears the list before
     * adding new ones, so old rows never pile up.
     */
    private List<LicenseBanner> licenseRows = new ArrayList<>();
    private ScrolledComposite licenseScroller;
    private Link legacyLicenseLink;
    private Composite licenseListContent;
    private Label fullNameLabel;
    /**
     * Run after every refresh that finds the page composite not disposed, on every platform.
     */
    private Runnable onLicenseChanged;

    /**
     * Both fields are set before createContents because building the license section already calls
     * reloadLicenseList, which feeds licenseConsumer; reversing the order would hand it a null
     * consumer.
     */
    public AccountLicensePage(Composite parent, Consumer json, Runnable onLicenseChanged) {
        super(parent);
        this.licenseConsumer = json;
        this.onLicenseChanged = onLicenseChanged;
        this.createContents(parent);
    }

    @Override
    protected void createContents(Composite composite) {
        this.pageComposite = new Composite(composite, SWT.NONE);
        this.pageComposite.setLayout(
                GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 5).build());
        this.pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // These calls set the on-screen order: profile, separator, then licenses.
        this.buildProfileSection(this.pageComposite);
        WidgetUtils.addSeparator(this.pageComposite);
        this.buildLicenseSection(this.pageComposite);
    }

    private void buildProfileSection(Composite parent) {
        Composite profileOuter = new Composite(parent, SWT.NONE);
        profileOuter.setLayout(GridLayoutBuilder.create()
                .spacing(SWT.DEFAULT, 10)
                .margins(5, 5)
                .extendedMargins(0, 0, 0, 10)
                .build());
        profileOuter.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite profileInner = new Composite(profileOuter, SWT.NONE);
        profileInner.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        profileInner.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // add receives a supplier that creates the widget and returns its visible text paired with
        // it; every titled widget on this page is registered this way.
        add(() -> {
            Label profileTitle = new Label(profileInner, SWT.NONE);
            profileTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String s = "My profile";
            profileTitle.setText(s);
            return new Pair(s, profileTitle);
        });

        // Two columns: the avatar, then the account details; the manual login link placed later
        // spans both.
        Composite avatarRow = new Composite(profileOuter, SWT.NONE);
        avatarRow.setLayout(GridLayoutBuilder.create().numColumns(2).margins(5, 0).spacing(5, 5).build());
        avatarRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label avatar = new Label(avatarRow, SWT.NONE);
        avatar.setImage(IconFactory.getImage(IconName.ProfileBig));
        avatar.setLayoutData(GridDataBuilder.create().align(4, 128).build());

        this.accountDetailsContainer = new Composite(avatarRow, SWT.NONE);
        this.accountDetailsContainer.setLayout(GridLayoutBuilder.create().build());
        this.accountDetailsContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // The three panels share accountDetailsContainer and all start invisible and excluded;
        // refreshAccountState reveals either signedInSection or studioUserSection, never both.
        this.studioUserSection = new Composite(this.accountDetailsContainer, SWT.NONE);
        this.studioUserSection.setLayout(
                GridLayoutBuilder.create().extendedMargins(5, 5, 0, 5).spacing(0, 3).build());
        this.studioUserSection.setLayoutData(GridDataBuilder.create().grab(true, false).exclude(true).build());
        this.studioUserSection.setVisible(false);

        Label studioUserTitle = new Label(this.studioUserSection, SWT.NONE);
        studioUserTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        studioUserTitle.setText("Acme Desk User");
        studioUserTitle.setLayoutData(GridDataBuilder.create().align(4, 128).build());

        // One callback instance is shared by the sign-up link and the manual login-code link, so
        // both login routes report to the same object.
        LoginCallback loginCallback = new LoginCallback();

        add(() -> {
            String signUpText = "Sign up or log in to My Acme account";
            Link signUpLink = new Link(this.studioUserSection, SWT.NONE);
            signUpLink.setText("<a>" + signUpText + "</a>");
            signUpLink.addSelectionListener(new TestConnectionListener(this, loginCallback));
            return new Pair(signUpText, signUpLink);
        });

        this.signedInSection = new Composite(this.accountDetailsContainer, SWT.NONE);
        this.signedInSection.setLayout(
                GridLayoutBuilder.create().extendedMargins(5, 5, 0, 5).spacing(0, 3).build());
        this.signedInSection.setLayoutData(GridDataBuilder.create().grab(true, false).exclude(true).build());
        this.signedInSection.setVisible(false);

        // The text is filled in later by refreshAccountState, which also hides this label when the
        // account has no name.
        this.fullNameLabel = new Label(this.signedInSection, SWT.NONE);
        this.fullNameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        this.fullNameLabel.setLayoutData(GridDataBuilder.create().align(4, 128).build());

        Composite emailRow = new Composite(this.signedInSection, SWT.NONE);
        emailRow.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        emailRow.setLayoutData(GridDataBuilder.create().build());

        this.emailLabel = new Label(emailRow, SWT.NONE);
        this.emailLabel.setLayoutData(GridDataBuilder.create().align(4, SWT.CENTER).build());

        ToolBar copyToolBar = new ToolBar(emailRow, SWT.FLAT | SWT.RIGHT);
        copyToolBar.setLayoutData(GridDataBuilder.create().align(4, SWT.CENTER).build());
        ToolItem copyItem = new ToolItem(copyToolBar, SWT.PUSH);
        copyItem.setImage(IconFactory.getImage(IconName.Copy));
        copyItem.addSelectionListener(new OpenLinkListener(this));
        copyItem.setToolTipText("Copy email");

        add(() -> {
            String editText = "Edit my profile";
            Link editLink = new Link(this.signedInSection, SWT.NONE);
            // The href comes from the AuthConfig profile address, and openLinksInBrowser handles
            // the click.
            editLink.setText(
                    "<a href=\"" + AuthConfig.INSTANCE.getMyProfile() + "\">" + editText + "</a>");
            WidgetUtils.openLinksInBrowser(editLink);
            return new Pair(editText, editLink);
        });

        add(() -> {
            String signOutText = "Sign out";
            Link signOutLink = new Link(this.signedInSection, SWT.NONE);
            signOutLink.setText("<a>" + signOutText + "</a>");
            signOutLink.addSelectionListener(new SignOutListener(this));
            return new Pair(signOutText, signOutLink);
        });

        this.checkingSection = new Composite(this.accountDetailsContainer, SWT.NONE);
        this.checkingSection.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
        this.checkingSection.setLayoutData(GridDataBuilder.create().grab(true, false).exclude(true).build());
        this.checkingSection.setVisible(false);

        Label checkingLabel = new Label(this.checkingSection, SWT.WRAP);
        checkingLabel.setLayoutData(GridDataBuilder.create().build());
        checkingLabel.setText("Checking license status...");

        this.manualLoginLink = new Link(avatarRow, SWT.NONE);
        this.manualLoginLink.setText(
                "<a href=\"manually-enter-login-code\">Click here if your browser asks you to paste a login code</a>");
        this.manualLoginLink.addSelectionListener(new OpenDialogListener(this, loginCallback));
        // Spans both avatarRow columns so it sits under the avatar and the details together.
        this.manualLoginLink.setLayoutData(
                GridDataBuilder.create().span(2, 1).exclude(true).build());
        this.manualLoginLink.setVisible(false);

        // Runs last because it reads and toggles the sections and labels created above.
        this.refreshAccountState();
    }

    /**
     * Reads a new summary from LicenseRegistry each call. When signed in, it shows the name and
     * email panel; otherwise it shows the sign-up panel.
     */
    private void refreshAccountState() {
        AccountInfo accountInfo = LicenseRegistry.createLicenseSummary();

        if (accountInfo.isSignedIn()) {
            String fullName = accountInfo.getFullName();
            // A null or empty name hides and excludes the label, so the email row moves up instead
            // of leaving a blank line.
            if (Strings.isNullOrEmpty(fullName)) {
                this.fullNameLabel.setVisible(false);
                ((GridData) this.fullNameLabel.getLayoutData()).exclude = true;
            } else {
                this.fullNameLabel.setVisible(true);
                ((GridData) this.fullNameLabel.getLayoutData()).exclude = false;
                this.fullNameLabel.setText(fullName);
            }

            // With no email the label keeps its previous text, which is empty on the first build.
            if (!Strings.isNullOrEmpty(accountInfo.getEmail())) {
                this.emailLabel.setText(LicenseRegistry.getCurrentAccount().getEmail());
            }

            // Each panel is both hidden and excluded, because setVisible alone would leave
            // GridLayout reserving its space.
            this.studioUserSection.setVisible(false);
            ((GridData) this.studioUserSection.getLayoutData()).exclude = true;

            this.checkingSection.setVisible(false);
            ((GridData) this.checkingSection.getLayoutData()).exclude = true;

            this.signedInSection.setVisible(true);
            ((GridData) this.signedInSection.getLayoutData()).exclude = false;
        } else {
            this.signedInSection.setVisible(false);
            ((GridData) this.signedInSection.getLayoutData()).exclude = true;

            this.checkingSection.setVisible(false);
            ((GridData) this.checkingSection.getLayoutData()).exclude = true;

            this.studioUserSection.setVisible(true);
            ((GridData) this.studioUserSection.getLayoutData()).exclude = false;
        }

        // Exclude flags only take effect on the next layout, so every descendant is laid out again
        // here.
        this.pageComposite.layout(true, true);
    }

    /**
     * The status check runs on a separate named thread so the page stays responsive. Any exception
     * is logged at debug level and swallowed, and refreshAfterChange runs either way. Widget work
     * is left to refreshAfterChange, which routes it through WidgetUtils.asyncExec instead of
     * touching widgets here.
     */
    final void checkLicenseInBackground() {
        new Thread(
                        () -> {
                            try {
                                LicenseRegistry.getLicenseChecker().checkStatus();
                            } catch (Exception e) {
                                Logger.debug(e);
                            }

                            this.refreshAfterChange();
                        },
                        "Check account-based license status")
                .start();
    }

    final void confirmSignOut() {
        // Two paths. With a TabOpener present and the active license not blocked, signing out also
        // closes the window. Otherwise the user only signs out, and the page refreshes in place.
        if (this.hasActiveSession() && !this.hasBlockedLicense()) {
            String signOutTitle = "Sign out and close";
            String signOutMessage =
                    "Please confirm that you want to close Acme Desk and sign out from your Acme Account.";
            // Boolean.TRUE.equals treats a null setting the same as disabled, so the warning is
            // added only for an explicit true.
            if (Boolean.TRUE.equals(AppSettings.getInstance().isSaveApplicationStateEnabled())) {
                signOutMessage = signOutMessage + " You could lose your saved session when you reopen Acme Desk.";
            }

            if (Dialogs.confirm(this.pageComposite.getShell(), signOutTitle, signOutMessage)) {
                // Sign-out is handed to closeShellThen, so it happens only after the window and
                // its tabs have closed.
                TabOpener.getInstance().closeShellThen((Runnable) LicenseRegistry.getSessionManager()::signOut);
            }
        } else if (Dialogs.confirm(
                this.pageComposite.getShell(), "Sign out", "Please confirm that you want to sign out from your Acme Account.")) {
            // The window stays open on this path, so refreshAfterChange must update the page
            // afterwards.
            LicenseRegistry.getSessionManager().signOut();
            this.refreshAfterChange();
        }
    }

    private boolean hasActiveSession() {
        // A session counts as active whenever a TabOpener instance exists.
        return TabOpener.getInstance() != null;
    }

    private boolean hasBlockedLicense() {
        // Wraps the single active license in a one-element stream and reports whether its status
        // is blocked.
        return Collections.singletonList(LicenseRegistry.getLicenseManager().getActiveLicense()).stream()
                .anyMatch((info) -> {
                    return info.getStatus().isBlocked();
                });
    }

    private void refreshAfterChange() {
        // The work is posted through WidgetUtils.asyncExec on the page composite. The license
        // reload and the TabOpener update run even if the page has since been disposed; the panel
        // refresh and the callback run only while it exists.
        WidgetUtils.asyncExec(this.pageComposite, (Runnable) (() -> {
            AppInfo.reloadLicense();
            TabOpener tabOpener = TabOpener.getInstance();
            if (tabOpener != null) {
                tabOpener.updateLicenseState();
            }

            if (!this.pageComposite.isDisposed()) {
                // On Windows the account panel and license list are not rebuilt here; only
                // onLicenseChanged runs.
                if (!Platform.isWindows()) {
                    this.refreshAccountState();
                    this.reloadLicenseList();
                }

                this.onLicenseChanged.run();
            }
        }));
    }

    /**
     * Stacks the title, toolbar, scrollable license list and legacy-license link in a single
     * column inside body, then fills the list once.
     */
    private void buildLicenseSection(Composite parent) {
        Composite outer = new Composite(parent, SWT.NONE);
        outer.setLayout(GridLayoutBuilder.create().spacing(SWT.DEFAULT, 5).margins(5, 5).extendedMargins(0, 0, 0, 10).build());
        outer.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite header = new Composite(outer, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        header.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        add(() -> {
            Label title = new Label(header, SWT.NONE);
            title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String titleText = "My licenses and trials";
            title.setText(titleText);
            return new Pair(titleText, title);
        });

        Composite body = new Composite(outer, SWT.NONE);
        body.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(10, 0).build());
        body.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite toolBarHolder = new Composite(body, SWT.NONE);
        toolBarHolder.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        toolBarHolder.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).build());

        ToolBar toolBar = new ToolBar(toolBarHolder, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        String manageText = "Manage license";
        ToolItem manageItem = new ToolItem(toolBar, SWT.PUSH);
        manageItem.setImage(IconFactory.getImage(IconName.CogWheel));
        manageItem.setText(manageText);
        manageItem.addSelectionListener(new OpenUrlSelectionAdapter(this));
        String refreshText = "Refresh list";
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.setText(refreshText);
        refreshItem.addSelectionListener(new SecondaryActionListener(this));
        String copyText = "Copy license info to clipboard";
        ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
        copyItem.setImage(IconFactory.getImage(IconName.Copy));
        copyItem.setText(copyText);
        copyItem.addSelectionListener(new LicenseInfoCopier(this));

        // The themed text color, with a system color as fallback, is applied everywhere except
        // Linux with a dark theme, where the toolbar keeps its default foreground.
        if (!Platform.isLinux() || !ThemeSettings.instance.isDark()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(2)));
        }

        // The toolbar is registered once, under the joined text of its three items.
        add(() -> {
            return new Pair(manageText + refreshText + copyText, toolBar);
        });

        // Scrolls vertically only; the content fills the width because expandHorizontal is set
        // below.
        this.licenseScroller = new ScrolledComposite(body, SWT.V_SCROLL);
        this.licenseScroller.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        this.licenseListContent = new Composite(this.licenseScroller, SWT.NONE);
        this.licenseListContent.setLayout(GridLayoutBuilder.create().margins(7, 5).build());
        this.licenseListContent.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Banners are created in this inner container, while its parent holds the margins and is
        // the composite the scroller measures.
        this.licenseListContainer = new Composite(this.licenseListContent, SWT.NONE);
        this.licenseListContainer.setLayout(GridLayoutBuilder.create().build());
        this.licenseListContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite legacyRow = new Composite(body, SWT.NONE);
        legacyRow.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        legacyRow.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).build());

        add(() -> {
            String legacyText = "Add a legacy license";
            this.legacyLicenseLink = new Link(legacyRow, SWT.NONE);
            this.legacyLicenseLink.setText("<a>" + legacyText + "</a>");
            this.legacyLicenseLink.setLayoutData(
                    GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).build());
            this.legacyLicenseLink.addSelectionListener(new ThirdDelegateSelectionAdapter(this));
            return new Pair(legacyText, this.legacyLicenseLink);
        });

        // With both expand flags on, the minimum size set in reloadLicenseList decides when the
        // vertical scrollbar appears.
        this.licenseScroller.setContent(this.licenseListContent);
        this.licenseScroller.setExpandHorizontal(true);
        this.licenseScroller.setExpandVertical(true);
        this.reloadLicenseList();
    }

    private void reloadLicenseList() {
        // Each license accepts this factory and returns a banner built inside
        // licenseListContainer, with refreshAfterChange as its change callback.
        LicenseViewFactory panelFactory = new LicenseViewFactory(this.licenseListContainer, this::refreshAfterChange);

        for (LicenseBanner banner : this.licenseRows) {
            // Banners that are already disposed are skipped, so dispose is never called on them
            // again.
            if (!WidgetUtils.isDisposed(banner)) {
                banner.dispose();
            }
        }

        this.licenseRows.clear();
        int extraHeight = 0;

        for (LicenseInfo licenseInfo : LicenseRegistry.collectLicenses(true)) {
            this.licenseRows.add((LicenseBanner) licenseInfo.accept(panelFactory));
            // Extra room is added once, not per row, when any free edition is listed off Windows:
            // 10 on Mac and 20 elsewhere.
            if (licenseInfo instanceof FreeEdition && !Platform.isWindows()) {
                extraHeight = Platform.isMac() ? 10 : 20;
            }
        }

        // Laid out from the inside outward so that computeSize below measures the new banners.
        this.licenseListContainer.layout(true, true);
        this.licenseListContent.layout(true, true);
        this.licenseScroller.layout(true, true);
        // Padding below the content is 30 on Mac and 50 elsewhere, multiplied by the row count on
        // Mac or Linux when there are two or more rows. For example, on Linux with three banners,
        // one a free edition, the padding is 3 × 50 = 150, plus 20, added to the content's
        // preferred height.
        int rowHeight = Platform.isMac() ? 30 : 50;
        if ((Platform.isMac() || Platform.isLinux()) && this.licenseRows.size() > 1) {
            rowHeight = this.licenseRows.size() * rowHeight;
        }

        int contentHeight = this.licenseListContent.computeSize(-1, -1).y + rowHeight + extraHeight;
        // The width is the content's current width, so only the computed height decides scrolling.
        this.licenseScroller.setMinSize(this.licenseListContent.getSize().x, contentHeight);
        // The summary is rebuilt after the rows so the consumer sees the same registry state the
        // list shows.
        this.licenseConsumer.accept(LicenseRegistry.createLicenseSummary());
    }

    private void openImportDialog() {
        // The license is reloaded and the list rebuilt only when the dialog returns 0; any other
        // result leaves the page as it was.
        if (new LicenseImportDialog(this.pageComposite.getShell()).open() == 0) {
            AppInfo.reloadLicense();
            this.reloadLicenseList();
        }
    }

    final void importLicense() {
        // When the license manager reports administrator-managed licensing, an error dialog
        // appears and the import dialog is never opened.
        if (LicenseRegistry.getLicenseManager().isManagedByAdministrator()) {
            Dialogs.showError(
                    this.pageComposite.getShell(),
                    "Cannot Import a New License",
                    "Cannot import a new license! This setting is managed by your organization"
                            + " administrator. Please contact your administrator if your license has expired.");
        } else {
            this.openImportDialog();
        }
    }

    @Override
    public void reload() {}

    @Override
    protected void loadSettings() {}
}
