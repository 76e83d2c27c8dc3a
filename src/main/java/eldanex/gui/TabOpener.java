package eldanex.gui;
import com.google.common.primitives.Ints;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.apache.commons.io.FileUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;
import t3.common.crash.reporting.CrashReporter;
import t3.common.license.LicenseInfo;
import t3.common.dialog.UltimateLicenseDialog;
import t3.common.license.types.TrialLicense;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.collectionhistory.CollectionViewer;
import t3.eldanex.gui.indexes.IndexEditor;
import t3.eldanex.gui.indexes.manager.tabs.IndexTab;
import t3.eldanex.gui.myresources.MyResourcesPanel;
import t3.eldanex.gui.navigator.NavigatorPanel;
import t3.eldanex.gui.notifications.NotificationArea;
import t3.eldanex.gui.notifications.NotificationBar;
import t3.eldanex.gui.results.ResultViewer;
import t3.eldanex.gui.welcome.WelcomePanel;
import t3.eldanex.gui.whatsnew.WhatsNewPanel;
import eldanex.mongodb.app.AppController;
import eldanex.mongodb.app.AppLauncher;
import t3.reports.core.ReportRegistry;
import app.utils.AppContext;
import app.utils.EditionFeature;
import app.utils.FeatureFlag;
import app.utils.OsUtils;
import app.utils.SavedState;
import app.utils.connman.ConnectionHandler;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ShellConnectionHandler;
import t3.utils.connman.info.VersionInfo;
import t3.utils.document.DiffSide;
import t3.utils.export.settings.tabs.ExportSettingsTab;
import t3.utils.gui.dialogs.CrashReportDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.PendingNotices;
import t3.utils.gui.dialogs.StartupNoticeDialog;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.icons.DarkIconResolver;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconResolver;
import t3.utils.gui.icons.LightIconResolver;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.keystore.KeyStoreType;
import t3.utils.keystore.MongoManager;
import t3.utils.settings.PolicySettings;
import t3.utils.restore.RestoreArgs;
import t3.utils.restore.RestoreNode;
import t3.utils.restore.RestoreRegistry;
import t3.utils.restore.Restorable;
import t3.utils.settings.Settings;
import t3.utils.shortcuts.CommandId;
import t3.utils.shortcuts.GlobalShortcuts;
import t3.utils.tasks.TaskState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SashPanel;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.TabArea;
import t3.utils.widgets.tabs.TabAreas;

public final class TabOpener implements Restorable {

    private static TabOpener instance;

    final Shell shell;

    private MainMenuBuilder actionBar;
    private AppController appService;
    private ReportRegistry reportRegistry;
    private boolean exiting;
    private boolean closing = false;
    
    final List icons = new ArrayList<>();

    protected HashMap shellMenus = new HashMap<>();
    

    private GlobalToolbar toolbar;
    private NotificationArea notificationArea;

    
    private TabArea workbench;

    private Timer licenseTimer;

    private Label statusLabel = null;

    private SashPanel mainSash;
    NavigatorPanel navigator;

    private boolean busy;

    private int[] expandedWeights;
    private Listener sashListener;
    private Sash sash;
    private Listener sashDragListener;

    private static final int MIN_PANE_WIDTH = OsUtils.isLinux() ? 50 : 42;
    public static final String SHELL_KEY_PREFIX = "AppWindow.shell.";

    private static final int TOP_INSET = OsUtils.isWindows() ? 0 : 4;

    private final Set pendingListeners = new LinkedHashSet<>();
    

    private static final String WINDOW_ID = "AppWindow";

    public static TabOpener forShell(Shell shell) {
        RestoreNode node = RestoreRegistry.getInstance().getNode(WINDOW_ID);

        // restore returns null when there is no saved state for WINDOW_ID. A fresh window is then
        // built and registered so it can be saved later.
        TabOpener kou = (TabOpener) Restorable.restore(TabOpener.class, node, new RestoreArgs("shell", shell));

        if (kou == null) {
            kou = new TabOpener(shell);
            kou.register();
        }

        // The static instance always points to the most recently created window. getCurrent and
        // the tab helpers rely on this.
        instance = kou;

        return instance;
    }

    private TabOpener(final Shell shell) {
        this.shell = shell;

        AppContext.loadIcons(icons);
        Window.setDefaultImages((Image[]) this.icons.toArray(new Image[0]));

        Rectangle shellBounds = SwtUtils.getMonitor(shell).getBounds();
        // The minimum size is one third of the monitor in each direction, but never below 400. A
        // 1920x1080 monitor gives 640x400.
        this.shell.setMinimumSize(Math.max(shellBounds.width / 3, 400), Math.max(shellBounds.height / 3, 400));
        this.shell.setImages(Window.getDefaultImages());
        this.shell.addShellListener(new AppShellListener(this));

        IconResolver iconResolver;
        if (ThemeManager.INSTANCE.isDarkTheme()) {
            iconResolver = new DarkIconResolver();
        }
        else {
            iconResolver = new LightIconResolver();
        }
        // The resolver is set before createContents so that every icon created there comes from
        // the current theme's resolver.
        IconFactory.INSTANCE.setResolver(iconResolver);
        if (AppContext.isDevelopmentBuild()) {
            iconResolver.verify();
        }
        
        createContents();

        SwtUtils.restoreBounds(shell, SHELL_KEY_PREFIX);

        DiffSide.initColours();

        initComponents();
        initListeners();

        initMenus();
        initToolbar();
        initTimers();
        if (FeatureFlag.TEAM_SHARING.isEnabled()) {
            initTeamSharing();
        }
        
        Settings.getInstance().addChangeListener(keys -> {
            if (keys.contains("dateDisplayTimeZone") || keys.contains("dateDisplayFormat")) {
                onDateFormatChanged();
            }
        });

    }
    
    TabOpener(KerberosLinkListener b, RestoreArgs argumentMap) {

        // The full UI is built by the shell constructor before the saved state is applied, because
        // the state refers to mainSash and navigator.
        this((Shell) argumentMap.get("shell"));
        
        SavedState h = b.getSavedState();
        if (h.isEmpty()) {
            return;
        }

        // restore saved UI state
        final List list = (List) h.get("window.openConnectionsTree.weights");
        mainSash.setWeights(Ints.toArray(list));

        // The rest is deferred so it runs after the first layout. The navigator and its tree sash
        // need real sizes then.
        runLater(() -> {
            Boolean collapsed = (Boolean) h.get("window.openConnectionsTree.collapsed");

            if (collapsed) {
                navigator.collapse();
            }
            else {
                navigator.expand();
            }

            expandedWeights = Ints.toArray((List) h.get("window.openConnectionsTree.expandedWeights"));

            final List list1 = (List) h.get("window.openConnectionsTree.treeViewWeights");
            final SashPanel b1 = navigator.getTreeSash();
            // The saved tree weights are applied only when their count matches the current tree
            // sash children. Otherwise setWeights would be given a wrong-length array.
            if (list1.size() == b1.getChildren().length) {
                navigator.getTreeView().setWeights(Ints.toArray(list1));
            }

            Boolean minimised = (Boolean) h.get("window.taskBar.minimized");
            Boolean popped = (Boolean) h.get("window.taskBar.poppedOut");
            // A missing "minimized" entry counts as minimized. The task bar is shown only when it
            // is explicitly not minimized and not popped out.
            final boolean minimize = null == minimised ? true : minimised;

            if (false == (null == popped ? false : popped) && !minimize) {
                navigator.showTaskBar();
            }
        });
    }

    public static TabOpener getCurrent() {
        return instance;
    }

    public Shell getShell() {
        return shell;
    }

    public Label getStatusLabel() {
        return statusLabel;
    }

    public ConnectionHandler getConnectionHandler() {
        return new ShellConnectionHandler(getShell());
    }

    public TabArea getTabGroup() {
        return workbench;
    }

    public AppController getMongoService() {
        return appService;
    }

    public boolean isExiting() {
        return exiting;
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean isActive() {
        return !isExiting() && !isClosing();
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public void show() {
        shell.open();

        shell.setActive();
        shell.forceActive();
    }

    public void showStartupDialogs() {
        // Startup notices appear only when the license check does not report shutdown. If the app
        // is closing, no dialogs pop up over it.
        if (!checkLicense()) {
            PendingNotices.show(shell);

            if (CrashReporter.getInstance().removeCrashFile()) {
                shell.getDisplay().syncExec(() -> new CrashReportDialog(shell).open());
            }
            if (Settings.getInstance().isCheckForUpdatesOnStartup()) {
                shell.getDisplay().asyncExec(() -> appService.checkForUpdates(true));
            }
            if (Settings.getInstance().isStartupNoticePending()) {
                // The pending flag is cleared and saved before the notice opens, so it shows only
                // once even if the app is then killed.
                Settings.getInstance().setStartupNoticePending(false);
                Settings.getInstance().save();
                shell.getDisplay().asyncExec(() -> new StartupNoticeDialog(shell).open());
            }
        }
    }

    /**
     * Verify that a valid license is held if one is required. As long as it is missing,
     * prompt the user to enter a new one.
     *
     * @return true if the shell was disposed or the user closed it from the license dialog,
     *         in which case the app should shut down
     */
    private boolean checkLicense() {
        if (!AppContext.getProduct().isLicenseRequired()) {
            return false;
        }

        // The loop keeps asking until the license is valid. Result 0 opens the license preferences
        // and reloads. Result 1 closes the shell. Any other result simply asks again.
        while (!getLicense().isValid()) {
            if (shell.isDisposed()) {
                return true;
            }

            UltimateLicenseDialog dialog = new UltimateLicenseDialog(shell,
                    AppContext.getSecondaryLicense() instanceof TrialLicense);

            int rtn = dialog.open();

            if (rtn == 0) {
                PreferencesDialog.open(shell, PreferenceCategoryType.PROFILE_AND_LICENSE);
                AppContext.reloadLicenses();
            }
            else if (rtn == 1) {
                shell.close();
                return true;
            }
        }
        return false;
    }

    /**
     * @return the primary {@link LicenseInfo} if one is held, else the secondary one
     */
    private LicenseInfo getLicense() {
        if (AppContext.getProduct().hasPrimaryLicense()) {
            return AppContext.getPrimaryLicense();
        }
        return AppContext.getSecondaryLicense();
    }

    public void disposeTabs() {
        Editor.disposeAll();
    }

    protected void createContents() {
        shell.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());

        // Initialize the action bar

        actionBar = new MainMenuBuilder(this, null, true);
        actionBar.attach(shell);
        shellMenus.put(shell, actionBar);

        ActiveShellTracker shellListener = new ActiveShellTracker();
        shell.addShellListener(shellListener);

        Supplier supplier = () -> {
            // The shell is looked up when each key event arrives, not when the filter is
            // installed. This means shortcuts follow whichever window is focused.
            Shell shell = shellListener.getActiveShell(); // get the shell at the moment the shortcut is used
            
            MainMenuBuilder z = getShellMenu(shell);
            if (null == z) {
                Logger.debug("no shell menu found for shell: " + shell);
            }

            return z;
        };

        Listener filterA = event -> {
            // Events already consumed by another filter are skipped. Otherwise a single key press
            // could trigger two commands.
            if (!event.doit) {
                return;
            }

            MainMenuBuilder menuBar = (MainMenuBuilder) supplier.get();
            // The active shell's own menu shortcuts take precedence over global shortcuts. A key
            // is marked consumed only when one of the tables handles it.
            if (null != menuBar && menuBar.getShortcutTable().handleKeyDown(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
            else if (GlobalShortcuts.INSTANCE.getShortcutTable().handleKeyDown(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
        };

        Listener filterB = event -> {
            if (!event.doit) {
                return;
            }

            MainMenuBuilder menuBar = (MainMenuBuilder) supplier.get();
            if (null != menuBar && menuBar.getShortcutTable().handleTraverse(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
            else if (GlobalShortcuts.INSTANCE.getShortcutTable().handleTraverse(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
        };

        shell.getDisplay().addFilter(SWT.KeyDown, filterA);
        shell.getDisplay().addFilter(SWT.Traverse, filterB);

        GlobalToolbar.install(this);

        for (final CommandId command : (List<CommandId>) ConnectionManager.QUICK_CONNECT_COMMANDS) {
            // Each quick-connect command is enabled only when the controller can quick-connect for
            // it. Invoking it connects every connection that command returns.
            GlobalShortcuts.INSTANCE.getShortcutTable().bind(command).enabledWhen((Predicate<Void>) v -> appService.canQuickConnect(command)).onInvoke(() -> appService.getQuickConnections(command).forEach(connection -> appService.connect(connection, true, ConnectionOrigin.QUICK_CONNECT)));
        }

        notificationArea = new NotificationBar(shell, SWT.NONE);

        // use a sash form to allow the navigator structure to be resized
        this.mainSash = new SashPanel(shell, SWT.NONE);

        this.navigator = new NavigatorPanel(this.mainSash, this);
        this.navigator.addListener(SWT.Resize, event -> stateChanged());
        expandedWeights = new int[] { 2, 5 };

        Consumer consumer = (Consumer<FocusableControl>) p -> {
            // Each new tab folder window gets its own menu, registered under its shell. The key
            // filters find it through the shared shell tracker.
            MainMenuBuilder menu = new MainMenuBuilder(this, p.getTabArea());

            menu.create();

            shellMenus.put(p.getShell(), menu);

            p.getShell().addShellListener(shellListener);
        };

        workbench = TabArea.create(mainSash, consumer);
        this.actionBar.setTabArea(workbench);

        this.mainSash.setLayoutData(GridDataBuilder.create().align(4, 4).hint(0, 0).span(1, 1).grab(true, true).build());

        // weights are percentages
        this.mainSash.setWeights(new int[] { 25, 75 });

        sashListener = event -> mainSash.setWeights(computeSashWeights());

        // When the mainSash layout changes, save the new location for the next time.
        final String s = "AppWindow.lhs_rhs_sash.";
        // While collapsed, the remembered expanded weights are saved rather than the narrow
        // collapsed ones. This way the next start does not open with a collapsed-width navigator.
        SwtUtils.trackWeights(shell, s, mainSash, event -> {
            if (mainSash.isDisposed()) {
                return;
            }

            if (navigator.isCollapsed()) {
                Settings.getInstance().getSashWeights().put(s + SwtUtils.getMonitorKey(shell), expandedWeights);
            }
            else {
                Settings.getInstance().getSashWeights().put(s + SwtUtils.getMonitorKey(shell), mainSash.getWeights());
            }
        });

        // The weights are read back after trackWeights, which may have replaced the 25/75 default
        // with weights saved for this monitor. This makes them the starting expanded weights.
        expandedWeights = this.mainSash.getWeights();
        this.mainSash.setWeights(expandedWeights);

        navigator.layout(true, true);

        shell.getDisplay().asyncExec(() -> {
            if (shell.isDisposed()) {
                return;
            }

            // The sash child only exists after the panel has been laid out. This short delay
            // inside an asyncExec lets that happen first. The shell may be disposed in the
            // meantime, so both stages check for that.
            shell.getDisplay().timerExec(10, () -> {
                if (shell.isDisposed()) {
                    return;
                }

                Control[] children;
                try {
                    children = mainSash.getChildren();
                } catch (SWTException e) {
                    // A disposed sash panel means the window closed before the timer fired, so
                    // this is ignored. Any other SWT error is rethrown.
                    if (e.code == SWT.ERROR_WIDGET_DISPOSED) {
                        return;
                    }
                    else {
                        throw e;
                    }
                }
                for (final Control control : children) {
                    if (control instanceof Sash) {
                        // remember the sash and its selection listener so that dragging can be
                        // disabled while the navigator is collapsed

                        sash = (Sash) control;
                        // Only the first selection listener on the sash is kept. It is the one
                        // detached and reattached when the navigator collapses and expands.
                        sashDragListener = control.getListeners(SWT.Selection)[0];
                        control.addListener(SWT.MouseUp, event -> {
                            if (navigator.isCollapsed()) {
                                // a drag on the collapsed sash expands the navigator to the
                                // dragged position
                                Control control2 = mainSash.getChildren()[0];
                                Control control3 = mainSash.getChildren()[1];

                                final Rectangle lb = control2.getBounds();
                                final Rectangle rb = control3.getBounds();
                                final Rectangle sb = control.getBounds();
                                final int sz = MIN_PANE_WIDTH * 5;

                                final Point pt = Display.getCurrent().getCursorLocation();
                                final Control fc = Display.getCurrent().getFocusControl();
                                // "o" is the span from the left pane's left edge to the right
                                // pane's right edge. With panes at x=0 width 42 and x=45 width
                                // 955, o is 1000.
                                final int o = rb.x + rb.width - lb.x;    // original size = width of both panes +
                                                                         // sash.

                                final int x = fc != null ? fc.toControl(pt).x : 0;

                                // Adjust the left pane's dimensions to respond to mouse's
                                // dragging
                                lb.width += x;
                                rb.x += x;
                                rb.width -= x;

                                // ensure both panes are of a min size
                                if (lb.width < sz) {
                                    lb.width = sz;
                                    rb.x = lb.x + lb.width + sb.width;
                                    rb.width = o - rb.x;
                                }

                                if (rb.width < sz) {
                                    lb.width = o - sz - sb.width;
                                    rb.x = lb.x + lb.width + sb.width;
                                    rb.width = sz;
                                }

                                // The resulting pixel widths are used directly as weights. Only
                                // their ratio matters to the sash panel.
                                expandedWeights = new int[] { lb.width, rb.width };
                                navigator.expand();
                            }
                        });
                    }
                }
            });
        });

        updateTitle();
        AppContext.getLicenseMonitor().addListener(this::updateTitle);

        // The window icons are owned here and disposed together with the main shell.
        shell.addDisposeListener(e -> {
            for (final Image i : (List<Image>) icons) {
                if (i != null) {
                    i.dispose();
                }
            }
        });
        

        // The tabs are restored later, once the window exists. The welcome, What's New and My
        // Resources prompts are queued after the restore, so they can check for already-open tabs.
        runLater(() -> {
            TabAreas.restore(workbench, consumer);
            
            runLater(this::showWelcomeTab);
            runLater(this::promptTeamSharing);
            runLater(this::promptMyResources);
        });
    }

    private boolean shouldOfferSync() {
        Settings config = Settings.getInstance();

        final VersionInfo active = AppContext.getProduct().getVersion();

        // When the running version equals the default version, What's New is never offered.
        if (config.getDefaultVersion().isSameAs(active)) { // exclude the default
            return false;
        }

        final VersionInfo configured = config.getLastSeenVersion();

        boolean configuredIsActive = configured != null && configured.isSameAs(active);
        boolean askOnStartup = config.isShowWhatsNewOnStartup();

        // What's New is offered only when the last seen version differs from the running one and
        // the startup setting allows it.
        return !configuredIsActive && askOnStartup;
    }

    private void promptTeamSharing() {
        if (shouldOfferSync()) {
            getCurrent().showWhatsNew();
        }
    }

    private void showWhatsNew() {
        FocusableControl  p = TabOpener.instance.getTabGroup().getActiveFolder();

        openWhatsNewTab(p);
    }

    void openWhatsNewTab(FocusableControl p) {
        ComboField wf = WhatsNewPanel.findTab();
        WhatsNewPanel panel;

        // An existing tab is reused and reselected instead of opening a second one. If the panel
        // cannot be created, it is logged and nothing is selected.
        if (wf == null) {
            try {
                panel = WhatsNewPanel.create(p);

                wf = p.getTabArea().createTab(p, false);
                wf.setShowClose(true);
                wf.setText("What's New");
            } catch (SWTError e) {
                Logger.error(e, "What's New Tab cannot be created");
                return;
            }
        } else {
            panel = (WhatsNewPanel) wf.getContent();
        }
        wf.setControl(panel);
        p.setSelection(wf);
        panel.setFocus();
    }

    private boolean shouldShowMyResources() {
        if (!Settings.getInstance().isMyResourcesShown() && FeatureFlag.TEAM_SHARING.isEnabled()) {
            // The flag is set on the first check regardless of outcome. So the My Resources tab is
            // offered at most once.
            Settings.getInstance().setMyResourcesShown(true);

            return !Settings.getInstance().isMyResourcesDisabled() && AppContext.hasFeature(EditionFeature.TEAM_SHARING);
        }

        return false;
    }

    private void promptMyResources() {
        if (shouldShowMyResources()) {
            getCurrent().showMyResourcesTab();
        }
    }

    public void showMyResourcesTab() {
        FocusableControl  p = TabOpener.instance.getTabGroup().getActiveFolder();

        ComboField wf = MyResourcesPanel.findTab();
        MyResourcesPanel panel;

        if (wf == null) {
            try {
                panel = MyResourcesPanel.create(p);

                wf = p.getTabArea().createTab(p, false);
                wf.setShowClose(true);
                wf.setText("My Resources and Team Sharing");
            } catch (SWTError e) {
                Logger.error(e, "My Resources and Team Sharing Tab cannot be created");
                return;
            }
        } else {
            panel = (MyResourcesPanel) wf.getContent();
        }
        wf.setControl(panel);
        p.setSelection(wf);
        panel.setFocus();
    }

    private void showWelcomeTab() {
        // The welcome tab shows only on first use, with the default key store and no saved
        // connections.
        final boolean hide = Settings.getInstance().isWelcomeShown()
            || MongoManager.getInstance().getKeyStoreType() != KeyStoreType.DefaultKeyStore
            || ConnectionManager.getInstance().getConnections().isEmpty() == false;

        if (!hide) {
            AppLauncher.onWelcomeShown();

            FocusableControl  p = TabOpener.instance.getTabGroup().getActiveFolder();

            ComboField wf = WelcomePanel.findTab();
            WelcomePanel panel;

            if (wf == null) {
                try {
                    panel = WelcomePanel.create(p);

                    wf = p.getTabArea().createTab(p, false);
                    wf.setShowClose(true);
                    wf.setText("Welcome to Studio 3T");
                    
                    getTabControls(TabOpener.instance.getTabGroup()).getToolbar().setVisible(false);
                } catch (SWTError e) {
                    Logger.error(e, "Welcome Tab cannot be created");
                    return;
                }
            } else {
                panel = (WelcomePanel) wf.getContent();
            }

            wf.setControl(panel);
            p.setSelection(wf);
            panel.setFocus();
        }
        else {
            setTabControlsVisible(true);
            
            // Unless the user keeps the layout, the navigator is toggled to match the collapsed
            // state chosen at launch.
            if (false == Settings.getInstance().isKeepNavigatorLayout() && AppLauncher.isNavigatorCollapsed() != TabOpener.getCurrent().getNavigator().isCollapsed()) {
                TabOpener.getCurrent().getNavigator().toggle();
            }
        }
    }

    protected void setTabsVisible(boolean show) {
        workbench.setVisible(true == show, false);
    }

    private void updateTitle() {
        if (!SwtUtils.isDisposed(shell)) {
            shell.setText(buildTitle());
        }
    }

    private String buildTitle() {
        LicenseInfo license = AppContext.getPrimaryLicense();
        String edition = "";
        if (!license.isTrial()) {
            edition = " " + license.getEdition().displayString();
        }
        String rtn = AppContext.getName() + edition + " for ";

        if (PolicySettings.getOrganizationName() != null) {
            rtn += PolicySettings.getOrganizationName();
        }
        else {
            rtn += "MongoDB";
        }

        if (license.isTrial()) {
            rtn += " - Full product trial";
        }

        if (AppContext.isDevelopmentBuild()) {
            rtn += " [development";
            final File head = new File("../.git/HEAD");
            if (head.canRead()) {
                rtn += ", ";
                // If the HEAD file is readable but reading fails, the title shows "<unknown>".
                String str = "<unknown>";
                try {
                    str = FileUtils.readFileToString(head, "UTF-8");
                } catch (IOException e) {
                    // ignored
                }
                rtn += str.trim();
            }

            rtn += "]";
        }

        return rtn;
    }

    

    public void restoreSashPosition() {
        mainSash.setWeights(expandedWeights);
        // The resize listener is attached only while the navigator is collapsed. It keeps the left
        // pane at its collapsed pixel width as the window is resized. Once expanded, normal
        // proportional weights apply again.
        shell.removeListener(SWT.Resize, sashListener);
        if (null != sash) {
            sash.addListener(SWT.Selection, sashDragListener);
        }
        stateChanged();
    }

    public void hideSashPosition() {
        expandedWeights = mainSash.getWeights();
        mainSash.setWeights(computeSashWeights());
        // The expanded weights are saved first so that restoreSashPosition can bring them back.
        // The resize listener then keeps recomputing the collapsed weights whenever the shell size
        // changes.
        shell.addListener(SWT.Resize, sashListener);
        if (null != sash) {
            // Removing the sash's own selection listener stops drag feedback while the navigator
            // is collapsed. A drag is then handled by the MouseUp listener instead.
            sash.removeListener(SWT.Selection, sashDragListener);
        }
        stateChanged();
    }

    private int[] computeSashWeights() {
        // weights in millionths of the client width, keeping the left pane at its collapsed width

        final int wH = shell.getClientArea().width;
        final int[] weights = mainSash.getWeights();
        // Weights here are in millionths of the client width, so the left pane keeps a fixed pixel
        // width. For example, a 1000-pixel client area and a scaled minimum of 42 give 42000, and
        // the right pane gets 958000.
        weights[0] = 1000000 * SwtUtils.scale(MIN_PANE_WIDTH) / wH;
        weights[1] = 1000000 - weights[0];
        return weights;
    }

    /**
     * Updates the menus of the editor's shell to match the kind of tab the editor holds.
     */
    public void updateMenusFor(final Editor group) {
        if (group == null || group.isDisposed()) {
            return;
        }

        final Shell shell = group.getShell();
        if (SwtUtils.isDisposed(shell)) {
            return;
        }
        final AggregationComposite aggregation = findAggregationEditor(group);
        final ResultViewer viewer = findResultViewer(group);

        final IndexEditor indexEditor = findIndexEditor(group);
        // Checks run in order, and the first match decides the menus. The aggregation, viewer and
        // index editor lookups are done up front and reused.
        if (findQueryEditor(group) != null) {
            updateQueryMenus(shell);
        }
        else if (findShellEditor(group) != null) {
            updateShellMenus(shell);
        }
        else if (findSqlEditor(group) != null) {
            updateSqlMenus(shell);
        }
        else if (findQueryBuilder(group) != null) {
            updateQueryBuilderMenus(shell);
        }
        else if (findMapReduceEditor(group) != null) {
            updateMapReduceMenus(shell);
        }
        else if (aggregation != null) {
            aggregation.activate();
        }
        else if (findSchemaEditor(group) != null) {
            updateSchemaMenus(shell);
        }
        else if (findExportTask(group) != null || findImportTask(group) != null || findMigrationTask(group) != null || findExportOverview(group) != null
                 || findImportOverview(group) != null || findMigrationOverview(group) != null) {
            updateTransferMenus(shell);
        }
        else {
            final ExportSettingsTab settingsTab;

            if ((settingsTab = findExportSettingsTab(group)) != null) {
                updateExportSettingsMenus(shell, settingsTab);
            }
            else if (findIndexEditor(group) != null) {
                indexEditor.activate();
            }
            else if (findCompareEditor(group) != null) {
                updateCompareMenus(shell);
            }
            else if (findUserManager(group) != null) {
                updateUserManagerMenus(shell);
            }
            else if (findRoleManager(group) != null) {
                updateRoleMenus(shell);
            }
            else if (findRoleEditor(group) != null) {
                updateRoleMenus(shell);
            }
            else if (findServerStatus(group) != null) {
                updateServerStatusMenus(shell);
            }
            else if (findProfiler(group) != null) {
                updateProfilerMenus(shell);
            }
            else if (findExplainPlan(group) != null) {
                updateExplainMenus(shell);
            }
            else if (viewer != null) {
                viewer.activate();
            }
            else if (findGridFsBrowser(group) != null) {
                updateGridFsMenus(shell);
            }
            else if (findLogViewer(group) != null) {
                updateLogMenus(shell);
            }
            else if (findTaskEditor(group) != null) {
                updateTaskMenus(shell);
            }
            else {
                final IndexTab indTab;

                if ((indTab = findIndexTab(group)) != null) {
                    updateIndexTabMenus(shell, indTab);
                }
                else {
                    if (findReschemaEditor(group) != null) {
                        updateReschemaMenus(shell);
                    }
                    else if (findDataMaskingEditor(group) != null) {
                        updateDataMaskingMenus(shell);
                    }
                    else if (findSqlMigrationEditor(group) != null) {
                        updateSqlMigrationMenus(shell);
                    }
                    else if (findChartEditor(group) != null || findChartViewer(group) != null) {
                        updateChartMenus(shell);
                    }
                    else {
                        if (findSyncEditor(group) != null) {
                            updateSyncMenus(shell);
                        }
                        else if (findReportEditor(group) != null) {
                            updateReportMenus(shell);
                        }
                        else if (findDocumentEditor(group) != null) {
                            updateDocumentMenus(shell);
                        }
                        else if (group.find(CollectionViewer.class) != null) {
                            updateDefaultMenus(shell, true);

                            // Collection viewer tabs also disable the main action bar's Edit and
                            // View menus, even when the tab's shell is a different window.
                            this.actionBar.setEditEnabled(false);
                            this.actionBar.setViewEnabled(false);
                        }
                        else {
                            // The menu state is reset to defaults before the default menus are
                            // applied. Actions are refreshed only for the main window.
                            getShellMenu(shell).applyState(new MenuStateBuilder().build());

                            if (isMainShell(shell)) {
                                refreshActions();
                            }
                            updateDefaultMenus(shell, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether the user really wants to exit while background operations are running.
     *
     * @return true if the application may be closed
     */
    public boolean confirmExit() {
        boolean rtn = true;

        // check tabs with background operations
        int num = (int) navigator.getTaskBar().getTasks().stream()
                .filter(task -> task.getState() == TaskState.RUNNING && task.isBackground()
                        && task.isAbortable())
                .count();

        if (num > 0) {
            // unhide window so user sees the question
            navigator.showTaskBar();

            rtn = confirmAbortOperations(num);
        }

        return rtn;
    }

    private boolean confirmAbortOperations(int num) {
        String msg;

        if (num == 1) {
            msg = "There is still 1 operation running in the background.";
        }
        else {
            msg = String.format("There are still %d operations running in the background.", num);
        }

        msg += "\n\nClosing " + AppContext.getName() + " will abort the operations. Do you want to exit anyway?";

        return MessageDialogs.confirm(shell, "Running operations", msg, "Exit");
    }

    public void beginExit() {
        // The exiting flag is set before the controller exits, so isActive reports false during
        // shutdown.
        exiting = true;

        appService.exit();
    }
}
