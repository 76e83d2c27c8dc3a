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
import t3.common.license.TrialLicense;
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
import t3.reports.view.ReportRegistry;
import app.utils.AppContext;
import app.utils.EditionFeature;
import app.utils.FeatureFlags;
import app.utils.Platform;
import app.utils.SavedState;
import app.utils.connman.ConnectionHandler;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ShellConnectionHandler;
import t3.utils.connman.version.SimpleVersion;
import app.utils.document.DiffSide;
import t3.utils.gui.dialogs.CrashReportDialog;
import t3.utils.gui.dialogs.PendingNotices;
import t3.utils.gui.dialogs.StartupNoticeDialog;
import t3.utils.gui.preferences.PreferencesDialogs;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.icons.DarkIconResolver;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconResolver;
import t3.utils.gui.icons.LightIconResolver;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.crypto.KeyStoreType;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.settings.PolicySettings;
import t3.utils.restore.RestoreArgs;
import t3.utils.restore.RestoreNode;
import t3.utils.restore.RestoreRegistry;
import t3.utils.restore.Restorable;
import t3.utils.actions.CommandId;
import t3.utils.shortcuts.ShortcutManager;
import t3.utils.tasks.TaskState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SashPanel;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.ContentTabItem;
import t3.utils.session.TabPage;
import t3.utils.state.ArgumentMap;
import t3.utils.export.importer.BsonArchiveImportTab;
import t3.utils.export.importer.BsonFolderImportTab;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.TabArea;
import t3.utils.widgets.tabs.TabAreas;
import app.utils.AppException;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.CloseOptions;
import app.utils.CollationConverter;
import app.utils.DatabaseNameValidator;
import app.utils.DbRefLink;
import app.utils.ErrorTextFormatter;
import app.utils.FileFilterSpec;
import app.utils.FileType;
import app.utils.FutureCallbacks;
import app.utils.ImportContext;
import app.utils.ResultMap;
import app.utils.StateStore;
import app.utils.TabUtils;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionRequest;
import app.utils.connman.DirectConnectionDialog;
import app.utils.connman.IndexSpec;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReplicaConnectException;
import app.utils.connman.SqlConnectionHandler;
import app.utils.docsview.DocsViewCallback;
import app.utils.docsview.DocsViewEvent;
import t3.utils.docsview.DocsViewBase;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.client.MongoDatabase;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;
import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import t3.common.cloud.PromotionBuilder;
import t3.common.cloud.account.Account;
import t3.common.cloud.account.AccountManager;
import t3.common.cloud.account.EmailStatus;
import t3.common.cloud.account.PlatformApplicationLauncher;
import t3.compare2.ComparisonRunner;

import t3.compare2.ComparisonTab;
import t3.eldanex.gui.accounts.DocumentListener;
import t3.eldanex.gui.accounts.UserListener;
import t3.eldanex.gui.actions.Action2;
import t3.eldanex.gui.actions.BookmarkTab;
import t3.eldanex.gui.actions.TreeOwner;
import t3.eldanex.gui.admin.RolesTab;
import t3.eldanex.gui.admin.UsersTab;
import t3.eldanex.gui.collection.CollectionEditor;
import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.eldanex.gui.collections.CollectionOptionsDialog;
import t3.eldanex.gui.collections.ValidatorSupport;
import t3.eldanex.gui.console.ConsoleTab;
import t3.eldanex.gui.content.ContentTab;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import t3.eldanex.gui.detail.DetailTab;
import t3.eldanex.gui.documents.DocumentsTab;
import t3.eldanex.gui.editor.EditorHolder;
import t3.eldanex.gui.editor.EditorTab;
import t3.eldanex.gui.editor.QueryEditor;
import t3.eldanex.gui.editor.ShellEditorException;
import t3.eldanex.gui.editor.ShellOrigin;
import t3.eldanex.gui.editor.script.dialogs.DataSourceDialog;
import t3.eldanex.gui.editor.script.dialogs.ItemWrapper;
import t3.eldanex.gui.model.ScriptTab;
import t3.eldanex.gui.export.ExportSourceView;
import t3.eldanex.gui.fields.FieldEditorTab;
import t3.eldanex.gui.fromsql.MigrationFromSqlTab;
import t3.eldanex.gui.indexmanager.EventBus;
import t3.eldanex.gui.indexmanager.IndexEvent;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.indexmanager.StatusType;
import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.notifications.Banner;
import t3.eldanex.gui.notifications.BannerFactory;
import t3.eldanex.gui.notifications.Promotion;
import t3.eldanex.gui.onboarding.RuleFactory;
import t3.eldanex.gui.onboarding.TabManager;
import t3.eldanex.gui.profiler.QueryProfilerTab;
import t3.eldanex.gui.query.results.view.QueryResultView;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.ReschemaView;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.eldanex.gui.reschema.UnitSet;
import t3.eldanex.gui.reschema.dialog.UnitDialogInput;
import t3.eldanex.gui.search.SearchTab;
import t3.eldanex.gui.server.ServerStatusTab;
import t3.eldanex.gui.server.ServerTab;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.eldanex.gui.editor.ScriptFile;
import t3.eldanex.gui.sqlmapping.SqlMappingTab;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.stats.StatsTab;
import t3.eldanex.gui.storedfunctions.StoredFunctionsTab;
import t3.eldanex.gui.tabs.DatabaseStatsTab;
import t3.eldanex.gui.tabs.IndexPropertiesTab;
import t3.eldanex.gui.tabs.ServerStatusChartsTab;
import t3.eldanex.gui.tabs2.BaseTab;
import t3.eldanex.gui.tabs2.CollectionStatsTab;
import t3.eldanex.gui.tabs2.ServerBuildInfoTab;
import t3.eldanex.gui.tips.TipsTab;
import t3.eldanex.gui.tosql.MigrationToSqlTab;
import t3.eldanex.gui.validation.ValidationRules;
import t3.eldanex.gui.validator.ValidatorDialog;
import t3.h.notification.NotificationService;
import t3.reports.Report;
import t3.reports.model.ReportBinding;
import t3.reports.view.ReportTab;
import t3.schema.SchemaTarget;
import t3.schema.explorer.SchemaExplorerTab;
import app.store.service.StoreException;
import t3.tasks.BSONMultiExport;
import t3.tasks.SavedTask;
import t3.utils.export.ui.wizard.ExportRequest;
import t3.tasks.gui.TasksTab;
import t3.tasks.ui.ActionChooserDialog;
import t3.tasks.ui.ImportType;
import app.sharing.invite.InvitationNotifier;
import t3.transfer.ExportTarget;
import t3.transfer.views.ViewProvider;
import t3.utils.audit.AuditPanel;
import t3.utils.config.ConnectionSettings;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.data.importexport.sink.IndexConflictChecker;
import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CopyMode;
import t3.utils.export.CopyModeDialog;
import t3.utils.export.CopyOperation;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.RecordsExport;
import t3.utils.export.ResultsExport;
import t3.utils.export.core.DatabaseSource;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.core.ServerSource;
import t3.utils.export.importer.ExportDialog;
import t3.utils.export.importer.ExportPage;
import t3.utils.export.importer.ImportPage;
import t3.utils.export.importer.ImportWizard;
import t3.utils.export.records.RecordsTarget;
import t3.utils.export.tasks.ExportPanel;
import t3.utils.export.tasks.ExportSession;
import t3.utils.export.tasks.sql.SqlImportPage;
import t3.utils.export.ui.wizard.dialog.ExportWizard;
import t3.utils.export.ui.wizard.dialogs.TaskWizardDialog;
import t3.utils.export.wizard.TaskSelection;
import t3.utils.export.ExportFormat;
import t3.utils.export.wizard.pages.ExportSettings;
import t3.utils.gui.dialogs.AboutDialog;
import t3.utils.gui.dialogs.CloseAction;
import t3.utils.gui.dialogs.CloseDialog;
import t3.utils.gui.dialogs.CollectionSelectionDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.SaveDialog;
import t3.utils.gui.dialogs.VersionDialog;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.jobs.runner.JobRunner;
import t3.utils.jobs.transfer.indexes.IndexImporter;
import t3.utils.jsonexport.JsonExport;
import t3.utils.mapreduce.MapReduceHandler;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.tree.BucketNode;
import t3.utils.nodes.IndexInfo;
import t3.utils.tree.IndexCopy;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.ServerContext;
import t3.utils.tree.TableDataSource;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.CollectionContainer;
import t3.utils.tree.folders.CollectionsFolder;
import t3.utils.tree.folders.DatabaseContainer;
import t3.utils.tree.folders.DocumentContainer;
import t3.utils.prompt.ConnectionPrompt;
import t3.utils.query.ReportSource;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.scripting.generators.ScriptGenerator;
import app.utils.uuid.AppSettings;
import app.utils.uuid.DefaultView;
import t3.utils.settings.export.DefaultExportSettings;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellSource;
import t3.utils.sqlexport.SqlExport;
import t3.utils.ssh.SshSessionException;
import t3.utils.tasks.ProgressFlag;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.resources.ResourceOwner;
import t3.utils.tasks.viewer.ResourceViewer;
import t3.utils.telemetry.Telemetry;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FieldsNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.IndexEntryNode;
import t3.utils.tree.NavigatorNode;
import t3.utils.tree.ReplicaNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.folders.ChildNode;
import t3.utils.tree.folders.IndexesNode;
import t3.utils.tree.folders.ItemContainer;
import t3.utils.ui.EditorCallback;
import t3.utils.ui.StartupPanel;
import t3.utils.ui.Task;
import t3.utils.widgets.LaunchOptions;
import t3.utils.widgets.OpenFileDialog;
import t3.utils.widgets.SaveFileDialog;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ItemHandler;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.DataSourceTab;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionItem;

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
    private final ReferenceResolver referenceResolver = new ReferenceResolver();

    private Timer licenseTimer;
    private final LicenseGuard licenseGuard = new LicenseGuard();

    private Label statusLabel = null;

    private SashPanel mainSash;
    NavigatorPanel navigator;

    private boolean busy;

    private int[] expandedWeights;
    private Listener sashListener;
    private Sash sash;
    private Listener sashDragListener;

    private static final int MIN_PANE_WIDTH = Platform.isLinux() ? 50 : 42;
    public static final String SHELL_KEY_PREFIX = "AppWindow.shell.";

    private static final int TOP_INSET = Platform.isWindows() ? 0 : 4;

    private final Set<Runnable> pendingListeners = new LinkedHashSet<>();
    

    private static final String WINDOW_ID = "AppWindow";

    private static final int STARTUP_NOTICE_DELAY_MS = 5000;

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
        if (ThemeSettings.INSTANCE.isDarkTheme()) {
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

        updateNotificationArea();
        initListeners();

        initMenus();
        initToolbar();
        initTimers();
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            showTeamSharingVerification();
        }
        
        AppSettings.getInstance().addSaveListener(keys -> {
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
        WidgetUtils.runLater(() -> {
            Boolean collapsed = (Boolean) h.get("window.openConnectionsTree.collapsed");

            if (collapsed) {
                navigator.collapse();
            }
            else {
                navigator.expand();
            }

            expandedWeights = Ints.toArray((List) h.get("window.openConnectionsTree.expandedWeights"));

            final List list1 = (List) h.get("window.openConnectionsTree.treeViewWeights");
            final SashPanel b1 = navigator.getSplitter();
            // The saved tree weights are applied only when their count matches the current tree
            // sash children. Otherwise setWeights would be given a wrong-length array.
            if (list1.size() == b1.getChildren().length) {
                b1.setWeights(Ints.toArray(list1));
            }

            Boolean minimised = (Boolean) h.get("window.taskBar.minimized");
            Boolean popped = (Boolean) h.get("window.taskBar.poppedOut");
            // A missing "minimized" entry counts as minimized. The task bar is shown only when it
            // is explicitly not minimized and not popped out.
            final boolean minimize = null == minimised ? true : minimised;

            if (false == (null == popped ? false : popped) && !minimize) {
                navigator.revealOperations();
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

    /** Whether the window's contents are built and it is not closing. */
    public boolean isReady() {
        return workbench != null && !shell.isDisposed() && isActive();
    }

    public ConnectionManager getConnectionManager() {
        return ConnectionManager.getInstance();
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
            if (AppSettings.getInstance().isCheckForUpdates()) {
                shell.getDisplay().asyncExec(() -> appService.checkForUpdates(true));
            }
            if (AppSettings.getInstance().isStartupNoticePending()) {
                // The pending flag is cleared and saved before the notice opens, so it shows only
                // once even if the app is then killed.
                AppSettings.getInstance().setStartupNoticePending(false);
                AppSettings.getInstance().save();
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
                PreferencesDialogs.open(shell, PreferenceCategoryType.PROFILE_AND_LICENSE);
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
            
            MainMenuBuilder z = findView(shell);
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
            if (null != menuBar && menuBar.getShortcutTable().handleKey(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
            else if (ShortcutManager.INSTANCE.getShortcutTable().handleKey(event.keyCode, event.stateMask)) {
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
            else if (ShortcutManager.INSTANCE.getShortcutTable().handleTraverse(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
        };

        shell.getDisplay().addFilter(SWT.KeyDown, filterA);
        shell.getDisplay().addFilter(SWT.Traverse, filterB);

        GlobalToolbar.install(this);

        for (final CommandId command : (List<CommandId>) ConnectionManager.QUICK_CONNECT_LIST) {
            // Each quick-connect command is enabled only when the controller can quick-connect for
            // it. Invoking it connects every connection that command returns.
            ShortcutManager.INSTANCE.getShortcutTable().onCommand(command).enabledWhen((Predicate<Void>) v -> appService.isCommandAvailable(command)).perform(() -> appService.getConnectionsFor(command).forEach(connection -> appService.connectConfigWithOrigin(connection, true, ConnectionOrigin.QUICK_CONNECT)));
        }

        notificationArea = new NotificationBar(shell, SWT.NONE);

        // use a sash form to allow the navigator structure to be resized
        this.mainSash = new SashPanel(shell, SWT.NONE);

        this.navigator = new NavigatorPanel(this.mainSash, this);
        this.navigator.addListener(SWT.Resize, event -> stateChanged());
        expandedWeights = new int[] { 2, 5 };

        Consumer consumer = (Consumer<FocusableControl>) p -> {
            // selecting another tab, or moving to another pane, brings the menus in line with it
            p.addListener(SWT.Selection, e -> resetActions(p.getShell()));
            p.addListener(SWT.Activate, e -> resetActions(p.getShell()));
            // a window that has its menu (the main window's standalone one) keeps it for each further folder
            if (shellMenus.containsKey(p.getShell())) {
                return;
            }
            // Each new tab folder window gets its own menu, registered under its shell. The key
            // filters find it through the shared shell tracker.
            MainMenuBuilder menu = new MainMenuBuilder(this, p.getTabArea());

            menu.create();

            shellMenus.put(p.getShell(), menu);

            p.getShell().addShellListener(shellListener);
        };

        workbench = TabArea.create(mainSash, consumer);
        this.actionBar.setTabArea(workbench);

        this.mainSash.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(0, 0).span(1, 1).grab(true, true).build());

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
                AppSettings.getInstance().getSashWeights().putIntArray(s + SwtUtils.getMonitorKey(shell), expandedWeights);
            }
            else {
                AppSettings.getInstance().getSashWeights().putIntArray(s + SwtUtils.getMonitorKey(shell), mainSash.getWeights());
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
        WidgetUtils.runLater(() -> {
            TabAreas.restore(workbench, consumer);
            
            WidgetUtils.runLater(this::showWelcomeTab);
            WidgetUtils.runLater(this::promptTeamSharing);
            WidgetUtils.runLater(this::promptMyResources);
        });
    }

    private boolean shouldOfferSync() {
        AppSettings config = AppSettings.getInstance();

        final SimpleVersion active = AppContext.getProduct().getVersion();

        // When the running version equals the default version, What's New is never offered.
        if (config.getFirstInstalledVersionNumber().isEqualTo(active)) { // exclude the default
            return false;
        }

        final SimpleVersion configured = config.getWhatsNewHighestVersionShown();

        boolean configuredIsActive = configured != null && configured.isEqualTo(active);
        boolean askOnStartup = config.isShowWhatsNewPageOnUpdate();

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
        FocusableControl  p = TabOpener.instance.getTabGroup().getFocusedControl();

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
            panel = (WhatsNewPanel) wf.getControl();
        }
        wf.setControl(panel);
        p.setSelection(wf);
        panel.setFocus();
    }

    private boolean shouldShowMyResources() {
        if (!AppSettings.getInstance().isDoNotShowTeamSharingIntroTab() && FeatureFlags.TEAM_SHARING.isEnabled()) {
            // The flag is set on the first check regardless of outcome. So the My Resources tab is
            // offered at most once.
            AppSettings.getInstance().setDoNotShowTeamSharingIntroTab(true);

            return AppSettings.getInstance().isEnableTeamSharing() && AppContext.hasFeature(EditionFeature.TEAM_SHARING);
        }

        return false;
    }

    private void promptMyResources() {
        if (shouldShowMyResources()) {
            getCurrent().showMyResourcesTab();
        }
    }

    public void showMyResourcesTab() {
        FocusableControl  p = TabOpener.instance.getTabGroup().getFocusedControl();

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
            panel = (MyResourcesPanel) wf.getControl();
        }
        wf.setControl(panel);
        p.setSelection(wf);
        panel.setFocus();
    }

    private void showWelcomeTab() {
        // The welcome tab shows only on first use, with the default key store and no saved
        // connections.
        final boolean hide = !AppSettings.getInstance().isWelcomePageEnabled()
            || KeyStoreManager.getInstance().getKeyStore() != KeyStoreType.DefaultKeyStore
            || ConnectionManager.getInstance().getConnections().isEmpty() == false;

        if (!hide) {
            AppLauncher.onWelcomeShown();

            FocusableControl  p = TabOpener.instance.getTabGroup().getFocusedControl();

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
                panel = (WelcomePanel) wf.getControl();
            }

            wf.setControl(panel);
            p.setSelection(wf);
            panel.setFocus();
        }
        else {
            setTabsVisible(true);
            
            // Unless the user keeps the layout, the navigator is toggled to match the collapsed
            // state chosen at launch.
            if (false == AppSettings.getInstance().isKeepNavigatorLayout() && AppLauncher.isNavigatorCollapsed() != TabOpener.getCurrent().getNavigator().isCollapsed()) {
                TabOpener.getCurrent().getNavigator().toggleCollapsed();
            }
        }
    }

    protected void setTabsVisible(boolean show) {
        workbench.setVisible(true == show, false);
    }

    public void setTabsEnabled(boolean enabled) {
        workbench.setEnabled(enabled);
    }

    /**
     * Asks whether to open the closed connection for the named action, and opens it when the
     * user agrees; true when the connection is then open.
     */
    boolean confirmConnection(Shell parent, Connection2 connection, String action) {
        if (!Dialogs.confirm(parent, action, "The connection " + connection.getDisplayName()
                + " is not open. Connect now?", "Connect")) {
            return false;
        }
        return appService.connectAndShow(connection.getUuid(), false) != null;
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
        final AggregationComposite aggregation = lookupAggregation(group);
        final ResultViewer viewer = group.getTab(ResultViewer.class);

        final IndexEditor indexEditor = group.getTab(IndexEditor.class);
        // File's task items are on only while a compare tab is the active one (onCompareTabFocused);
        // the view modes wherever the tab has a documents view.
        final boolean viewModes = findActiveTabProvider(group) != null;
        final MainMenuBuilder menus = findView(shell);
        if (menus != null) {
            menus.setTasksEnabled(false);
            menus.setViewModesEnabled(viewModes);
        }
        // Checks run in order, and the first match decides the menus. The aggregation, viewer and
        // index editor lookups are done up front and reused.
        if (lookupQueryEditor(group) != null) {
            onQueryTabFocused(shell);
        }
        else if (group.getTab(IntelliShellTab.class) != null) {
            onShellTabFocused(shell, false);
        }
        else if (lookupSqlTab(group) != null) {
            onSqlTabFocused(shell);
        }
        else if (group.getTab(t3.eldanex.mongodb.gui.querybuilder.QueryBuilder.class) != null) {
            onCollectionSelected(shell, true, true);
        }
        else if (group.getTab(MapReduceTab.class) != null) {
            onMapReduceTabFocused(shell);
        }
        else if (aggregation != null) {
            // The menus stay as they are, and the focus where the user put it; only Refresh View goes
            // off, as the tab has nothing to refresh, so that its F5 leaves Run pipeline's to the tab.
            if (menus != null) {
                menus.setRefreshViewEnabled(false);
            }
        }
        else if (group.getTab(SchemaExplorerTab.class) != null) {
            onSchemaTabFocused(shell);
        }
        else if (lookupExportPanel(group) != null || lookupImportPage(group) != null || group.getTab(MigrationToSqlTab.class) != null || lookupExportSession(group) != null
                 || lookupExportPage(group) != null || group.getTab(MigrationFromSqlTab.class) != null) {
            onImportTabFocused(shell);
        }
        else {
            final ExportSettings settingsTab;

            if ((settingsTab = lookupExportSettings(group)) != null) {
                onImportTabFocused(shell);
            }
            else if (group.getTab(IndexEditor.class) != null) {
                indexEditor.activate();
            }
            else if (lookupComparisonTab(group) != null) {
                onCompareTabFocused(shell);
            }
            else if (group.getTab(UsersTab.class) != null) {
                onUserSelected(shell);
            }
            else if (group.getTab(RolesTab.class) != null) {
                onRoleSelected(shell);
            }
            else if (lookupFieldEditorTab(group) != null) {
                onRoleSelected(shell);
            }
            else if (lookupServerStatusTab(group) != null) {
                onSessionTabFocused(shell);
            }
            else if (group.getTab(QueryProfilerTab.class) != null) {
                onSessionTabFocused(shell);
            }
            else if (group.getTab(t3.utils.plan.ui.ExplainPanel.class) != null) {
                onResultTabFocused(shell);
            }
            else if (viewer != null) {
                viewer.activate();
            }
            else if (lookupContentTab(group) != null) {
                onViewSelected(shell);
            }
            else if (lookupAuditPanel(group) != null) {
                onLogTabFocused(shell);
            }
            else if (group.getTab(TasksTab.class) != null) {
                onTaskTabFocused(shell);
            }
            else {
                final IndexTab indTab;

                if ((indTab = group.getTab(IndexTab.class)) != null) {
                    onIndexSelected(shell);
                }
                else {
                    if (lookupReschemaView(group) != null) {
                        onReschemaTabFocused(shell);
                    }
                    else if (lookupDataMaskingTab(group) != null) {
                        onMigrationTabFocused(shell);
                    }
                    else if (lookupSqlMappingTab(group) != null) {
                        onMigrationTabFocused(shell);
                    }
                    else if (group.getTab(ServerStatusChartsTab.class) != null || lookupStatsTab(group) != null) {
                        onWelcomeTabFocused(shell);
                    }
                    else {
                        if (lookupComparisonManager(group) != null) {
                            onCompareTabFocused(shell);
                        }
                        else if (lookupReportTab(group) != null) {
                            onWelcomeTabFocused(shell);
                        }
                        else if (lookupDocumentsTab(group) != null) {
                            onDocumentSelected(shell, false);
                        }
                        else if (group.find(CollectionViewer.class) != null) {
                            updateTabNavigation(shell, true);

                            // Collection viewer tabs also disable the main action bar's Edit and
                            // View menus, even when the tab's shell is a different window.
                            this.actionBar.setEditEnabled(false);
                            this.actionBar.setViewEnabled(false);
                        }
                        else {
                            // The menu state is reset to defaults before the default menus are
                            // applied. Actions are refreshed only for the main window.
                            MenuState state = new MenuStateBuilder().build();
                            state.viewModesAvailable = viewModes;
                            state.canRefreshView = group.getSelectedItem() instanceof app.utils.Refreshable;
                            findView(shell).applyState(state);

                            if (isMainShell(shell)) {
                                refreshActions();
                            }
                            updateTabNavigation(shell, true);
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
        int num = (int) navigator.getOperationsPanel().getTasks().stream()
                .filter(task -> task.getState() == TaskState.RUNNING && task.isBackground()
                        && task.isAbortable())
                .count();

        if (num > 0) {
            // unhide window so user sees the question
            navigator.revealOperations();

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

        return Dialogs.confirm(shell, "Running operations", msg, "Exit");
    }

    public void beginExit() {
        // The exiting flag is set before the controller exits, so isActive reports false during
        // shutdown.
        exiting = true;

        appService.exit();
    }



    public void closeShellThen(Runnable runnable) {
        shell.addShellListener(new ShellCloseRunner(this, runnable));
        shell.close();
    }

    public void handleOpenEvent(t3.utils.widgets.tabs.FocusableControl c) {
        t3.utils.widgets.tabs.Editor editor = c.getEditor();
        if (editor == null) {
            return;
        }
        t3.utils.widgets.tabs.ComboField tab = editor.getActiveField();
        if (tab == null) {
            return;
        }
        ItemHandler item = tab.getHandler();
        if (item instanceof ItemWrapper) {
            item = ((ItemWrapper) item).getWrappedItem();
        }
        if (item instanceof ImportContext) {
            promptAndOpen((ImportContext) item);
        } else if (item instanceof Action2) {
            ((Action2) item).run();
        }
    }

    public void promptAndOpen(ImportContext ctx) {
        if(!AppInfo.checkFeature(ctx.getShell(), ctx.getAppFeature())){
            return;
        }
        CloseOptions options = new CloseOptions();
        confirmClose(ctx, options);
        if (options.cancelled) {
            return;
        }

        List files = chooseFiles(ctx);
        openFiles(ctx, files);
    }

    public void openFileAt(ImportContext ctx, String path) {
        if(!AppInfo.checkFeature(ctx.getShell(), ctx.getAppFeature())){
            return;
        }

        CloseOptions options = new CloseOptions();
        confirmClose(ctx, options);
        if (options.cancelled) {
            return;
        }

        openFiles(ctx, new ArrayList<>(List.of(new File(path))));
    }

    /**
     * The limit is 20971520 bytes = 20 * 1024 * 1024 (20 MiB). A file whose size cannot be read
     * counts as oversized, so it is skipped instead of opened.
     */
    public boolean isOversized(File file){
        try {
            // 20 MB
            return Files.size(file.toPath()) > 20971520L;
        }catch(IOException ex){
            return true;
        }
    }

    public Pair detectFileType(File file){
        try {
            String mimetype = new Tika().detect(file);
            return new Pair(!mimetype.startsWith("text/") && !mimetype.equals("application/javascript"), mimetype);
        }catch(IOException ex){
            return new Pair(true, null);
        }
    }

    private void openFiles(ImportContext ctx, List files) {
        if (files.isEmpty()) {
            return;
        }
        // Size checks, type detection and opening all run off the UI thread. Dialogs go through
        // syncCall/syncExec or asyncExec on the display.
        new BackgroundTask(()->{
            ImportContext target = ctx;
            boolean askedFirstQuestion = false;
            boolean skipUnsupported = false;


            Map errors = new HashMap();
            List skipped = new ArrayList();
            for(Object file: files){
                if(isOversized((File)file)){
                    skipped.add((File)file);
                    continue;
                }

                Pair mimetypePair = detectFileType((File)file);

                if((boolean)mimetypePair.getFirst()) {
                    // The unsupported-type question is asked once per batch. The first answer
                    // applies to every later unsupported file, so declining skips all of them.
                    if(!askedFirstQuestion){
                        // The wording is chosen by the size of the whole selection, not by how
                        // many files are actually unsupported.
                        String msg = files.size() > 1 ?
                                "Some of the selected files type might not be supported. Do you still want to try open them?" :
                                "The selected file is of file type '%s' and might not be supported. Do you still want to try open it?".formatted(mimetypePair.getSecond());
                        skipUnsupported = !shell.getDisplay().syncCall(()-> Dialogs.confirm(getShell(),
                                TextUtils.pluralize("Unsupported file", files.size()), msg));
                        askedFirstQuestion = true;
                    }

                    if(skipUnsupported){
                        skipped.add((File)file);
                        continue;
                    }
                }

                // A null target means the previous file was opened into the current target, or no
                // target exists yet. A fresh one is resolved from ctx, so each file after the
                // first opens in its own view.
                if(target == null){
                    target = (ImportContext) resolveSync(ctx);
                }
                if(target != null){
                    try {
                        target.openFile(((File)file).getPath());
                        // The target that just received a file is released. An exception keeps it,
                        // so the next file reuses the same target.
                        target = null;
                    } catch (Exception ex) {
                        errors.put(file, ex);
                    }
                }
            }

            if(!skipped.isEmpty()){
                int originalFilesAmount = files.size();
                // This mutates the caller's list, so it must be modifiable.
                files.removeAll(skipped);
                // The oversize error is shown unless the user declined opening unsupported files.
                // In that case skipped also holds files rejected by type, and the message would be
                // misleading.
                if(!askedFirstQuestion || !skipUnsupported) {
                    String msg = originalFilesAmount > 1 ?
                            "Some of the selected files are bigger than 20MB and could not be opened." :
                            "The selected file is bigger than 20MB and could not be opened. Please select another file.";
                    shell.getDisplay().asyncExec(() ->
                            MessageDialog.openError(getShell(), TextUtils.pluralize("Unsupported file", originalFilesAmount), msg));
                }
                if(files.isEmpty()){
                    return;
                }
            }
            // The tab is brought forward only when it differs from the prompting ctx and has not
            // been released by a successful open.
            if(target != null && target != ctx) {
                final ImportContext f_ctx = target;
                shell.getDisplay().syncExec(() -> activateTab(f_ctx));
            }
            if(!errors.isEmpty()) {
                FileType type = ctx.getFileType();
                shell.getDisplay().asyncExec(() -> Dialogs.showError(getShell(), type.getName() + " Errors", formatErrors(errors)));
            }
        }, "3T::openScript").start();
    }

    public void restoreState(ItemHandler deec) {
        t3.utils.widgets.tabs.FocusableControl c = deec.getFocusable();
        t3.utils.widgets.tabs.Editor m = c.getEditor();
        Map map = m.findAll(deec.getKey(), true);
        m.showResults(c, new ResultMap(map), false);
    }

    /**
     * Blocks the calling background thread until the UI thread resolves the prototype, then
     * returns the result or null. The caller must not be the UI thread: it would wait the full 30
     * seconds, because the queued asyncExec work cannot run while this thread holds the display.
     */
    private Object resolveSync(Object prototype) {
        Object result, mutex = new Object();
        // The monitor is taken before asyncExec is queued, so the UI-side notify cannot fire
        // before wait() begins. wait() releases the monitor, which lets the callbacks enter it and
        // notify.
        synchronized(mutex) {
            AtomicReference ref = new AtomicReference();
            shell.getDisplay().asyncExec(() -> resolvePrototype(prototype, i -> {
                ref.set(i);
                synchronized(mutex) {
                    mutex.notify();
                }
            }, (Consumer<Exception>) ex -> {
                Dialogs.showError(getShell(), "Error Opening View", ex);
                synchronized(mutex) {
                    mutex.notify();
                }
            }));

            try{
                // Waits at most 30 000 ms. On timeout, interrupt or error the reference is still
                // empty and null is returned, and the caller skips that file without recording an
                // error.
                mutex.wait(30000);
            }catch(InterruptedException ex){
                // Restores the interrupt flag so the background task can still see it.
                Thread.currentThread().interrupt();
            }
            result = ref.get();
        }

        return result;
    }

    /**
     * Runs on the UI thread. Exactly one of onResult or onError must be called for every branch,
     * or resolveSync waits the full timeout.
     */
    private void resolvePrototype(Object prototype, Consumer onResult, Consumer onError) {
        if (prototype instanceof EditorHolder) {
            if (((EditorHolder) prototype).getOptions().isSplit()) {
                // For split options a new shell tab is opened and its item is delivered
                // asynchronously through the callback.
                tryOpenShell(((EditorHolder) prototype).getFocusable(), (Consumer<t3.utils.widgets.tabs.ComboField>) tab ->
                        onResult.accept(tab.getHandler()), onError);
            } else {
                onResult.accept(prototype);
            }
        } else if (prototype instanceof ViewRequest) {
            ViewRequest request = (ViewRequest) prototype;
            onResult.accept(openCollectionTabIn(request.getFocusable().getEditor(), request.getDatabase(), request.getCollection(), request.getConnection()));
        } else if (prototype instanceof AggregationComposite) {
            onResult.accept(lookupAggregation(((AggregationComposite) prototype).getEditor()));
        } else if (prototype instanceof ExportSourceView) {
            onResult.accept(lookupExportSource((ExportSourceView) prototype));
        } else if (prototype instanceof SqlTab) {
            onResult.accept(reopenSql((SqlTab) prototype));
        } else {
            onError.accept(new Exception("Unknown prototype: " + prototype));
        }
    }

    /**
     * Selects the combo field whose item is this very instance; identity is compared, not equals.
     * Non-Control contexts are ignored.
     */
    private static void activateTab(ImportContext ctx) {
        if (ctx instanceof Control) {
            ItemHandler item = (ItemHandler) ctx;
            Composite parent = item.getParent();
            if (parent instanceof t3.utils.widgets.tabs.FocusableControl) {
                for (t3.utils.widgets.tabs.ComboField tab : ((t3.utils.widgets.tabs.FocusableControl)parent).getComboFields()) {
                    if (tab.getHandler() == item) {
                        tab.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Entries are sorted by File, so the errors are listed in path order with one "name: message"
     * line each.
     */
    private String formatErrors(Map<File, Exception> errors) {
        return errors.entrySet().stream()
            .sorted(Comparator.comparing(e -> e.getKey()))
            .map(e -> e.getKey().getName()+": "+e.getValue().getMessage())
            .collect(Collectors.joining("\n"));
    }

    private List chooseFiles(ImportContext ctx) {
        FileType type = ctx.getFileType();
        FileFilterSpec[] filters = type.getFileFilters();
        List<File> files = new OpenFileDialog(getShell(), "Open "+type.getName())
            .setFilters(filters).getSelectedFiles();

        // Every chosen file is added to the recent list before any size or type check, so skipped
        // files appear there too.
        files.stream().map(File::getPath).forEach(ctx::addRecentFile);
        return files;
    }

    private File promptSaveFile(ImportContext ctx) {
        FileFilterSpec[] filters = ctx.getFileType().getFileFilters();
        String path = new SaveFileDialog(getShell(), "Save file")
            .withDefaultName("untitled")
            .withFileName(ctx.getScriptPath())
            .setFilters(filters).open();

        // A null path means the dialog was cancelled. It becomes a null File, which callers treat
        // as aborting the save.
        return path == null ? null : new File(path);
    }

    public void openServerStatusChartsFor(t3.utils.widgets.tabs.Editor e) {
        if (e == null) {
            return;
        }
        t3.utils.widgets.tabs.ComboField c = e.getActiveField();
        if (c == null) {
            return;
        }
        ItemHandler item = c.getHandler();
        if (item instanceof ImportContext) {
            save((ImportContext) item);
        }
    }

    public void openServerStatusFor(t3.utils.widgets.tabs.Editor e) {
        if (e == null) {
            return;
        }
        t3.utils.widgets.tabs.ComboField c = e.getActiveField();
        if (c == null) {
            return;
        }
        ItemHandler item = c.getHandler();
        if (item instanceof ImportContext) {
            saveAs((ImportContext) item);
        }
    }

    /**
     * Sets options.cancelled or options.discardAll to report the user's decision back to the
     * caller. When discardAll is already set, nothing is asked and nothing changes.
     */
    public void confirmClose(ImportContext ctx, CloseOptions options) {
        if (options.discardAll) {
            return;
        }
        if (!ctx.isScriptModified()) {
            return;
        }
        boolean shouldSave = false, saveAs = false;
        Supplier historical = () -> saveScript(ctx, false, false);
        if (ctx instanceof Control) {
            Control control = (Control) ctx;
            // A control with no enclosing tab item cannot show a prompt, so saving is assumed.
            if (WidgetUtils.findItem(control) == null) {
                shouldSave = true;
            } else {
                WidgetUtils.markActive(control);
                String title;
                if(StringUtils.isNotEmpty(options.title)){
                    title = options.title;
                }else {
                    title = options.multiple ? "Close " + options.count + " tabs" : "Close tab";
                }

                String closeShortcut = t3.utils.actions.CommandId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
                CloseAction action;
                if (ctx instanceof TreeOwner) {
                    TreeOwner owner = (TreeOwner) ctx;
                    if (owner.hasUnsavedChanges()) {
                        String collName = StringUtils.capitalize(owner.model().getQuery().getType().toString());
                        String message = "%s '%s' contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
                        message = message.formatted(collName, owner.model().getQuery().getName(), closeShortcut);
                        action = CloseDialog.open(control.getShell(), title, message, options.multiple, false, false);
                    } else {
                        // In this branch the save outcome is later taken from isSingleQueryLoaded,
                        // evaluated lazily after the dialog.
                        historical = owner::isSingleQueryLoaded;
                        String historicalQuery = owner.canCloseSafely() ? "query" : "script";
                        String message = "The current %s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
                        message = message.formatted(historicalQuery, closeShortcut);
                        action = CloseDialog.open(control.getShell(), title, message, options.multiple, true, owner.canCloseSafely());
                    }
                } else {
                    String fileTitle = StringUtils.isBlank(ctx.getScriptName()) ? "Current file" : "File '" + TextUtils.shortenPath(ctx.getScriptName()) + "'";
                    String message = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
                    message = message.formatted(fileTitle, closeShortcut);
                    action = CloseDialog.open(control.getShell(), title, message, options.multiple, false, false);
                }
                // An action not listed here, if any, leaves shouldSave false.
                switch (action) {
                    case SAVE_AS_SCRIPT:
                    case SAVE_AS_QUERY:
                        shouldSave = true;
                        break;
                    case SAVE_AS_FILE:
                        shouldSave = true;
                        saveAs = true;
                        break;
                    case SAVE:
                        shouldSave = true;
                        break;
                    case DISCARD:
                        shouldSave = false;
                        break;
                    case DISCARD_ALL:
                        shouldSave = false;
                        options.discardAll = true;
                        break;
                    case CANCEL:
                        shouldSave = false;
                        options.cancelled = true;
                        break;
                }
            }
        } else {
            shouldSave = true;
        }

        // When the save outcome is false the close is cancelled, so unsaved work is not dropped.
        if (shouldSave) {
            boolean savedOperation;
            if(saveAs) {
                // Synchronous save (async=false), so the result reflects whether the file was
                // actually written.
                savedOperation = saveScript(ctx, false, false);
            }else if(ctx instanceof TreeOwner && ((TreeOwner)ctx).hasUnsavedChanges()){
                savedOperation = ((TreeOwner)ctx).isSingleQueryLoaded();
            }else{
                savedOperation = (boolean)historical.get();
            }
            if(!savedOperation) {
                options.cancelled = true;
            }
        }
    }

    public void save(ImportContext ctx) {
        saveScript(ctx, false, true);
    }

    /**
     * @param forceSelectFile shows the save file dialog even if a previous filepath was set for the given {@link ImportContext}
     * @param async if true, do not block the thread and save the script in the background.
     */
    public boolean saveScript(ImportContext ctx, boolean forceSelectFile, boolean async) {
        String currentFile = ctx.getScriptPath();
        if (!ctx.canLoadScript()) {
            return false;
        }
        String filePath;
        // A new path is asked for when there is no current file, the file is not marked open, or a
        // fresh choice is forced.
        if (currentFile == null || !ctx.isScriptSaved() || forceSelectFile) {
            File file = promptSaveFile(ctx);
            if (file == null) {
                return false;
            }
            filePath = file.getPath();
        } else {
            filePath = currentFile;
        }

        String contents;
        try {
            // The text is captured on the calling thread before any background work, so later
            // edits do not change what is saved.
            contents = ctx.getScriptText();
        } catch (Exception ex) {
            ctx.onScriptError("Failed to serialize script", ex);
            return false;
        }

        Callable runnable = () -> {
            // Null contents means nothing to save; the call returns false without touching the
            // file state.
            if (contents == null) {
                return false;
            }

            // The path, opened flag and modified flag are updated only after a successful write.
            if (ctx.saveScript(filePath, contents)) {
                ctx.setScriptSaved(true);
                ctx.setScriptPath(filePath);
                ctx.setScriptModified(false);
                return true;
            }
            return false;
        };

        if(async){
            new BackgroundTask(()->{try{
                runnable.call();
            }catch(Exception ex){
                ctx.onScriptError("Failed to save script", ex); }
            }, "3T::saveScript").start();
            return true;
        }else{
            try {
                return (boolean)runnable.call();
            }catch(Exception ex){
                ctx.onScriptError("Failed to save script", ex);
                return false;
            }
        }
    }

    public void saveAs(ImportContext ctx) {
        saveScript(ctx, true, true);
    }

    public SaveChoice checkSaveState(ImportContext ctx) {
        if(ctx instanceof Control) {
            Control control = (Control)ctx;
            if (WidgetUtils.findItem(control) == null) {
                return SaveChoice.DO_NOT_SAVE;
            }

            WidgetUtils.markActive(control);
            if (Platform.isMac()) {
                control.setFocus();
            }

            if(Strings.isNullOrEmpty(ctx.getScriptPath()) && ctx instanceof TreeOwner){
                return SaveDialog.promptForQuery(ctx.getShell(), "query");
            }
            return SaveDialog.promptForFile(ctx.getShell(), ctx.getScriptName());
        }else{
            return SaveChoice.DO_NOT_SAVE;
        }
    }

    public void updateViewFlags(boolean canSave, boolean canExec) {
        MainMenuBuilder v = findView(getShell());
        if (v != null) {
            v.setLoadQueryEnabled(canSave, canExec);
            v.setLoadFileEnabled(canSave);
        }
    }

    public MainMenuBuilder findView(Shell shell) {
        // Returns null for a shell that is closing, so menu flags are not updated on a shell being
        // torn down.
        return WidgetUtils.isClosing(shell) ? null : (MainMenuBuilder) shellMenus.get(shell);
    }

    public Collection getViews() {
        return shellMenus.values();
    }

    private void disposeSession() {
        if (appService != null) {
            appService.applyUpdatePreferences();
        }
        refreshAllTabs();
    }

    public void runCurrent() {
        t3.utils.widgets.tabs.FocusableControl c = workbench.getFocusedControl();
        runScript(c);
    }

    public void runScript(t3.utils.widgets.tabs.FocusableControl c) {
        Object source = null;
        ConnectionTreeView tree = navigator.getResourceView();
        if (tree.hasSelection()) {
            runWith(Arrays.stream(tree.getSelectedItems()).map(i -> t3.utils.export.core.ExportSources.forNode(i.getData()))
                    .filter(Objects::nonNull).collect(Collectors.toList()), c);
        } else {
            runWith((List)null, c);
        }
    }

    public void runWith(List selection, t3.utils.widgets.tabs.FocusableControl c) {
        if(!AppInfo.checkFeature(getShell(), EditionFeature.INTELLISHELL_SCRIPT_TASK)){
            return;
        }

        List sources = new ArrayList();
        if(CollectionUtils.isNotEmpty(selection)) {
            for (ExportDataSource source : (List<ExportDataSource>) selection) {
                if (source instanceof DatabaseSource || source instanceof ServerSource){
                    sources.add(source);
                }
            }
        }
        // The source dialog appears when nothing is selected or no selected item is a database or
        // server source. An answer other than 0 aborts the run.
        if (CollectionUtils.isEmpty(selection) || CollectionUtils.isEmpty(sources)) {
            DataSourceDialog dialog = new DataSourceDialog(c.getShell(), null);
            int answer = dialog.open();
            if (answer != 0) {
                return;
            }
            sources.add(dialog.getDataSource());
        }
        openIntelliShell(sources, c);
    }

    public void exportCurrent() {
        t3.utils.widgets.tabs.FocusableControl c = workbench.getFocusedControl();
        exportView(c);
    }

    public void exportView(t3.utils.widgets.tabs.FocusableControl c) {
        t3.utils.widgets.tabs.Editor editor = c.getEditor();
        ItemHandler root = editor.getSelectedItem();
        ConnectionTreeView tree = navigator.getResourceView();
        // When a tree selection exists or a task is busy, the tree is refreshed instead of
        // starting an export.
        if (tree.hasSelection() || busy) {
            tree.refreshView(false);
            return;
        }
        if (root instanceof DocsViewCallback) {
            ((DocsViewCallback) root).refreshView();
            return;
        }
        t3.utils.export.ui.wizard.ExportOptions options = new t3.utils.export.ui.wizard.ExportOptions();
        ExportWizard wizard = new ExportWizard(c.getShell(), options, Set.of(ImportType.EXPORT));
        int result = wizard.open();
        // Result 0 opens an import tab and 1 does nothing. Any other result runs the export
        // request from the wizard.
        if (result == 0) {
            openCsvImportTab(options.getConnection(), options.getCollection(), "T3WizardDialog", c);
        } else if (result != 1) {
            ExportRequest request = (ExportRequest) wizard.getRequest();
            openExportTabIn(request.getSources(), request.getExportConfig(), null, c);
        }
    }

    public void showActionChooser() {
        openActionChooser(getShell());
    }

    public static void openActionChooser(Shell shell) {
        t3.utils.widgets.tabs.FocusableControl focus = t3.utils.widgets.tabs.Editor.forShell(shell).getFocusedControl();
        ActionChooserDialog dialog = new ActionChooserDialog(shell);
        if (dialog.open() != Window.OK) {
            return;
        }
        ImportType actionType = dialog.getSelectedType();
        if (actionType.equals(ImportType.EXPORT)) {
            getCurrent().exportView(focus);
        } else if (actionType.equals(ImportType.INTELLISHELL_SCRIPT)) {
            getCurrent().runScript(focus);
        } else {
            getCurrent().executeActionFor(actionType, focus);
        }
    }



    public boolean executeAction( t3.tasks.ui.ImportType type,  DbRefLink link,  FocusableControl ec ) {
        if( getShell().isDisposed() ) {
            return false;
        }

        ConnectionTreeView tree = navigator.getResourceView();
        
         // The tree's namespace selection is read once up front; only the migration-to-SQL,
         // reschema and data-masking cases use it.
         Pair<Connection2, List<Pair<String, String>>> sel = tree.getSelectedConnectionCollections();
         // With no link the connection is null and the names are empty strings, and each handler
         // below receives those as they are.
         Connection2 conn = link == null ? null :(Connection2) link.connection;
         UUID connectionId = conn == null ? null : conn.getUuid();
         String dbName = link == null ? "" : (String) link.database;
         String collName = link == null ? "" : (String) link.collection;
        
        // The read-only check runs after the link is resolved but before any switch case, so a
        // refused action opens no dialog or wizard; a refusal returns false.
        if( checkReadOnly( link, type, findConnectionNodeOf( ec.getEditor() ) ) == false ) {
            return false;
        }
        // Cases that do not assign a result, and unlisted types, report success.
        boolean result = true;
        
        switch( type ) {
            case JSON_IMPORT:{
                openJsonImportTab(conn, dbName, collName, ec);
                break;
            }
            case CSV_IMPORT:{
                openCsvImportTab( conn, dbName, collName, ec);
                break;
            }
            case COLLECTION_IMPORT:{
                openCollectionImportTab(conn, dbName, collName, ec);
                break;
            }
            case SQL_IMPORT:{
                result = openSqlImportTab(conn, dbName, collName, ec);
                break;
            }
            case MIGRATION_FROM_SQL:{
                result = openMigrationFromSql(connectionId, dbName, ec);
                break;
            }
            case MIGRATION_TO_SQL:{
                // With no namespace selection, an empty list is passed rather than null.
                List<Pair<String, String>> toExport2 = Collections.emptyList();
                if( sel != null ) {
                    toExport2 = sel.getSecond();
                }
                result = openMigrationToSql(conn, toExport2, ec);
                break;
            }
            case BSON_ARCHIVE_IMPORT:{
                importBsonArchive( conn, dbName, collName, ec);
                break;
            }
            case BSON_FOLDER_IMPORT:{
                BSONMultiExport e = new BSONMultiExport("", connectionId);
                importBsonFolder(e, ec);
                break;
            }
            case DCS:{
                List<NavigatorNode> sel1 = tree.getSelectedNodes();
                // A node is passed only when exactly one is selected; zero or several selected
                // nodes pass null.
                result = openDataCompare( conn, sel1.size() != 1 ? null : sel1.get(0), ec );
                break;
            }
            case RESCHEMA:{
                if( sel != null ) {
                    List<Pair<String, String>> sel2 = sel.getSecond();
                    // The first selected namespace takes precedence over the link; only with no
                    // selection, or an empty one, does the link's database and collection apply.
                    if( ! sel2.isEmpty() ) {
                        result = openReschemaTab( conn, sel2.get(0).getFirst(), sel2.get(0).getSecond(), ec );
                        break;
                    }
                }

                result = openReschemaTab( conn, dbName, collName, ec );
                break;
            }
            case DATA_MASKING:{
                Connection2 conn2 = null;
                List<Pair<String, String>> ns = new ArrayList<>();
                // With the tree focused, the namespace selection is used; with no namespace
                // selection, only the first selected node's connection is taken and the namespace
                // list stays empty.
                if( tree.isFocused() ) {
                    if( sel != null ) {
                        conn2 = sel.getFirst();
                        ns = sel.getSecond();
                    } else {
                        List<NavigatorNode> sel1 = tree.getSelectedNodes();
                        if( ! sel1.isEmpty() ) {
                            conn2 = sel1.get(0).getConnection();
                        }
                    }
                } else if( link != null ) {
                    conn2 = (Connection2) link.connection;
                    ns.add( Pair.create(
                            (String) link.database, 
                            (String) link.collection ));
                }
                result = openDataMasking( conn2, ns, ec );
                break;
            }
            default:
                break;
        }
        return result;
    }
    
    /**
     Executes an action for the focused control of the workbench.
     */
    public boolean executeActionOnEditor( t3.tasks.ui.ImportType type ) {
        return executeActionFor( type, workbench.getFocusedControl() );
    }

    public boolean executeActionFor( t3.tasks.ui.ImportType type,  FocusableControl ec) {
        if( getShell().isDisposed() ) {
            return false;
        }
        CollectionHandler cn = findConnectionNodeOf(ec.getEditor());

        DbRefLink link;

        ConnectionTreeView fn = navigator.getResourceView();
        // While busy, the tree selection wins even if an editor has focus, so a running operation
        // cannot retarget the action to the current tab.
        if ( fn.isFocused() || busy ) {
            link = fn.getSelectionTarget();
        } else {
            // Only an exact CollectionTab supplies its own namespace; any other node falls back to
            // the tree selection.
            if ( cn != null && cn.getClass().equals(CollectionTab.class) ) {
                link = new DbRefLink(cn.getConnection(), cn.getDatabaseName(), cn.getCollectionName());
            } else {
                link = fn.getSelectionTarget();
            }
        }

        return executeAction(type, link, ec);
    }

    /**
     Validate that an action executed for the given collection is allowed.
     <p>
     A given collection might be configured as read-only or have id projected out and thus 
     not be a target of some actions as stipulated by the ImportType in question.
     @param link a DbRefLink referring to the collection where the import type will be executed.
     @param type
     @param n the tab's CollectionHandler, possibly describing the same collection as link does
     @return false if the action is not allowed, after a message has been shown; true otherwise
     */
    boolean checkReadOnly( DbRefLink link, t3.tasks.ui.ImportType type, CollectionHandler n ) {
        // Action types that ignore read-only settings bypass every check, including the
        // projected-out id lock.
        if(  type.ignoreReadOnly() ) {
            return true;
        }

        // The per-tab locks apply only when the node's class is exactly CollectionTab; subclasses
        // and other node types skip straight to the connection-level check.
        if(  n != null && n.getClass().equals(CollectionTab.class) ) {
            // A collection whose id is projected out is locked read-only here as a side effect, so
            // later actions on the same tab hit the read-only branch even when their type ignores
            // projected-out ids.
            if(  n.isIdProjectedOut() && !type.ignoreIdFieldProjectedOut() ) {
                n.lockReadOnly();
                Dialogs.showInfo(getShell(), "Read-Only Lock", 
                        String.format( "This collection is set to read-only by default "
                                + "as document id is projected out, %s is not allowed.", 
                                type.getDescription() ) );
                return false;
            }
            if(  n.isReadOnly() ) {
                Dialogs.showInfo(getShell(), "Read-Only Lock", 
                        String.format( "Read-only lock has been enabled, %s is not allowed.", 
                                type.getDescription() ) );
                return false;
            }
            // Returns early only when the link names the very collection of this tab; a link to
            // another collection, or a null link, falls through to the connection-level read-only
            // check below.
            if(  ! n.isReadOnly()
                    && link != null
                    && ((Connection2) link.connection).equals( n.getConnection() )
                    && link.database == n.getDatabaseName()
                    && link.collection == n.getCollectionName() ) {
                return true;
            }
        }

        // The connection config decides when no tab matched; the cast assumes the link's
        // connection is a Connection2.
        if(  link != null && ((Connection2) link.connection).getConfig().isReadOnly() ) {
            Dialogs.showInfo(getShell(), "Read-Only Lock", 
                    String.format( "This connection is set to read-only, %s is not allowed.", 
                            type.getDescription() ) );
            return false;
        }

        return true;
    }

    /**
     Opens the import task wizard for the focused control of the workbench.
     */
    public void exportActiveEditor() {
        openTaskWizard(workbench.getFocusedControl());
    }
    
    /**
     Opens a wizard for choosing an import task and proceeds with the chosen one.
     */
    void openTaskWizard( FocusableControl ec ) {
        ImportWizard importer = new ImportWizard();
        TaskWizardDialog wizard = new TaskWizardDialog(ec.getShell(), importer, 
        		Set.of( t3.tasks.ui.ImportType.JSON_IMPORT, t3.tasks.ui.ImportType.CSV_IMPORT, t3.tasks.ui.ImportType.SQL_IMPORT, 
                                        t3.tasks.ui.ImportType.BSON_ARCHIVE_IMPORT, t3.tasks.ui.ImportType.BSON_FOLDER_IMPORT, 
                                        t3.tasks.ui.ImportType.COLLECTION_IMPORT ));
        
        ConnectionTreeView fn = navigator.getResourceView();
        // Captured before the wizard opens, since opening the dialog moves focus away from the
        // tree.
        boolean treeFocused = fn.isFocused();
        
        int result = wizard.open();
        // A result of 0 means a task was chosen; 1 is treated as plain cancel, and any other
        // result restores focus to the editor.
        if( result == 0 ) {
            TaskSelection choice = importer.getSelection();
            // the tree lost focus while the wizard was open
            if( ! fn.isFocused() && treeFocused ) {
                executeAction(choice.getTaskType(), fn.getSelectionTarget(), ec);
            } else {
                executeActionFor(choice.getTaskType(), ec);
            }
        } else if( result != 1 ) {
            wizard.getController().restoreFocus(ec.getEditor());
        }
    }

    private void updateTabNavigation( Shell shell, boolean b ) {
        MainMenuBuilder tb  = findView(shell);
        if( tb == null ) {
            return;
        }
        // Tab navigation in the second slot is enabled only when navigation is on and the focused
        // control holds more than one item.
        tb.setNavigationEnabled( b, b && hasMultipleItems() );
    }

    private boolean hasMultipleItems() {
        Editor editor  = Editor.forShell(shell);
        if( editor == null ) {
            return false;
        }
        FocusableControl ec = editor.getFocusedControl();
        // A disposed focused control counts as having a single item, so navigation stays off.
        if( WidgetUtils.isDisposed(ec) ) {
            return false;
        }
        int c = ec.getItemCount();
        return c > 1;
    }

    /**
     refresh enable/disable state of every ToolBar item.
     */
    public void refreshActions() {
        getActionBar().refreshConnectionItems( true );
        getActionBar().refreshEditItems( true );
        getActionBar().refreshViewItems( true );
        getActionBar().refreshToolsItems( true );
        getActionBar().refreshDatabaseItems( true );
        getActionBar().refreshHelpItems( true );
    }

    /**
     Get the action bar/toolbar
     */
    MainMenuBuilder getActionBar() {
        return actionBar;
    }

    void showAboutDialog( Shell shell ) {
        AboutDialog win = new AboutDialog( shell, AppInfo.getVersion() );
        win.open();
    }

    /**
     True if the given shell is the main app window
     @param shell 
     @return true if shell is the app shell, false otherwise
     */
    public boolean isMainShell( Shell shell ) {
        // Identity comparison: only the exact shell instance held by this opener counts as the
        // main one.
        return shell == this.shell;
    }

    public void onConnectionSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withConnectionActions().withDatabaseActions().withTabActions().withShellActions().withCollectionActions().withIndexActions().withExportActions()
                .withImportActions();
        tb.applyMask(s);
        // The full toolbar refresh runs only for the main shell; other shells get the mask alone.
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onDatabaseSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withConnectionActions().withDatabaseActions().withTabActions().withCollectionActions().withIndexActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onExportPanelFocused( Shell shell, ExportPanel tabPref2 ) {
        // Skipped entirely if the export panel is already disposed when this runs.
        WidgetUtils.execIfNotDisposed(tabPref2, (Runnable) () -> {
            MainMenuBuilder tb = findView( shell );
            ActionMask s = new ActionMask().withTabActions().withEditActions();
            if( tb == null ) {
                return;
            }
            // A running export additionally enables the stop action.
            tb.applyMask( tabPref2.isRunning() ? s.withStopAction() : s );
            if( isMainShell(shell) ) {
                refreshActions();
            }
            updateTabNavigation( shell, true );
        });
    }

    public void onQueryTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onCollectionSelected(final Shell shell, final boolean q, final boolean canExport) {
        MainMenuBuilder tb = findView(shell);
        if( tb == null ) {
            return;
        }
        ActionMask s = new ActionMask().withTabActions().withImportActions()
                .withRunActions();
        // The flag q adds export actions, and canExport adds result actions; both may be set
        // together.
        if( q ) {
            s = s.withExportActions();
        }
        if( canExport ) {
            s = s.withResultActions();
        }
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void enterBusyMode( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        // Busy mode exposes only the stop action.
        ActionMask s = new ActionMask().withStopAction();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onDocumentSelected( Shell shell, boolean b ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withRunActions().withCollectionActions().withDocumentActions();
        if( b ) {
            s.withResultActions();
            s.withExportActions();
        }
        if( null != tb ) {
            tb.applyMask( s );
        }
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onResultTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withQueryActions().withRunActions()
                .withExportActions().withResultActions().withImportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onIndexSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask()
                .withTabActions()
                .withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onFolderSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onUserSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onRoleSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onShellTabFocused( Shell shell, boolean q ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withShellActions().withRunActions();
        if( q ) {
            s.withResultActions();
        }
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onTaskTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTaskActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onWelcomeTabFocused( Shell shell ) {
        updateTabNavigation( shell, true );
    }

    void onCompareTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withExportActions();
        tb.applyMask( s );
        MenuState state = new MenuStateBuilder().build();
        state.taskTabActive = true;
        tb.applyState( state );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onSchemaTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withExportActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onSqlTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onAggregationTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onMapReduceTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onViewSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onNothingSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        // An empty mask with no options disables every mask-controlled action.
        ActionMask s = new ActionMask();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onImportTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onMigrationTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onReschemaTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onAllTabsClosed( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        if( tb == null ) {
            return;
        }
        // Records whether the focused control still holds more than one item, for the
        // tab-switching state.
        tb.setMultipleTabs( hasMultipleItems() );
    }

    private void onResultViewFocused( Shell shell, QueryResultView p ) {
        // Runs nothing if the result view is already disposed.
        WidgetUtils.execIfNotDisposed(p, (Runnable) () -> {
            MainMenuBuilder tb = findView(shell);
            ActionMask s = new ActionMask().withTabActions().withEditActions();
            if( tb == null ) {
                return;
            }
            // Selection actions are added only while the result view has a selection.
            tb.applyMask( p.getSelection() != null ? s.withSelectionActions() : s );
            if( isMainShell(shell) ) {
                refreshActions();
            }
            updateTabNavigation( shell, true );
        });
    }

    private void onSessionTabFocused( Shell s ) {
        // Navigation is updated before the mask is looked up, so it is refreshed even if this
        // shell has no toolbar.
        updateTabNavigation( s, true );
        MainMenuBuilder tb = findView(s);
        if( tb == null ) {
            return;
        }
        tb.applyMask( new ActionMask() );
    }

    private void onLogTabFocused(Shell s) {
        updateTabNavigation( s, true );
        MainMenuBuilder tb = findView(s);
        if( tb == null ) {
            return;
        }
        tb.applyMask( new ActionMask() );
    }

    /**
     Finds the collection handler of the editor's current tab. Returns null while the
     connection tree is focused.
     */
    private CollectionHandler findActiveTab( Editor editor ) {
        ConnectionTreeView fn = navigator.getResourceView();
        // While the tree is focused no tab handler is returned, so callers fall back to the tree's
        // own selection.
        return fn.isFocused() ? null : lookupCollectionHandler( editor );
    }

    /**
     Opens an aggregation editor using the same DB/collection as the currently open tab.
     Uses the Focused editor.
     */
    public void refreshActiveEditor() {
        refreshEditor(workbench.getFocusedControl());
    }

    /**
     Opens an aggregation editor using the same DB/collection as the currently open tab,
     or lets the connection tree open one.
     @param ec
     */
    void refreshEditor( FocusableControl ec ) {
        Editor editor = ec.getEditor();
        if( editor == null || editor.isDisposed() ) {
            return;
        }
        CollectionHandler handler = findActiveTab(editor);
        Connection2 connection = null;
        String dbname= null, collection = null;

        // While busy, the active tab is ignored and the tree decides what to open.
        if( handler != null && ! busy ) {
            connection = handler.getConnection();
            dbname = handler.getDatabaseName();
            collection = handler.getCollectionName();
        }


        // All three of connection, database and collection must be usable; otherwise the tree
        // opens the editor from its selection.
        if( connection != null && ! isInvalidName(dbname) && ! isInvalidName(collection) ) {
            openAggregationEditor(ec, connection, dbname, collection, true);
        } else {
            ConnectionTreeView fn = navigator.getResourceView();
            fn.openAggregationEditor();
        }
    }

    /**
     opens the aggregation editor
     */
    public AggregationComposite openAggregationEditorDefault(FocusableControl rParent,
            Connection2 connection,
             String dbname,
             String collection) {
        return openAggregationEditor( rParent, connection, dbname, collection, false);
    }

    /**
     opens the aggregation editor
     */
    public AggregationComposite openAggregationEditor(
            final FocusableControl outerControl, 
            Connection2 connection,
             String dbname,
             String collection, 
            boolean connect) {

        // The edition check comes first, so unlicensed editions never reach the connection prompt.
        if( AppInfo.checkFeature( getShell(), EditionFeature.AGGREGATION_EDITOR ) == false ) {
            return null;
        }

        Editor editor = outerControl.getEditor();
        if( editor == null || editor.isDisposed() ) {
            return null;
        }

        // An unconnected connection asks the user first; declining returns null and opens nothing.
        if( connection.isConnected() || confirmConnection( outerControl.getEditor().getShell(), connection, "Aggregation Editor" ) ) {
            Telemetry.INSTANCE.logOpenedAggregationScreen();
            return openAggregationTab(outerControl, dbname, collection, connection, connect);
        } else {
            return null;
        }
    }

    void openCreateView( Connection2 connection, String dbname, String collection ) {

        if( workbench == null || workbench.isDisposed() ) {
            return;
        }

        if( AppInfo.checkFeature( workbench.getShell(), EditionFeature.AGGREGATION_EDITOR ) == false ) {
            return;
        }

        // Declining to connect opens no tab.
        if( connection.isConnected() || confirmConnection( workbench.getShell(), connection, "Create View" ) ) {
            Telemetry.INSTANCE.logOpenedCreateView();
            FocusableControl ec = workbench.getFocusedControl();
            // The tab is created before the composite so the composite can fill it; it is
            // activated only after the composite has been opened.
            ComboField tabItem = workbench.createTab(ec);

            AggregationComposite.create(
                        ec, SWT.NONE, true,
                        connection, dbname, collection,
                        true, 
                        this, tabItem, true);
            
            workbench.showTab(tabItem);
        }
    }

    /**
     Opens the create-view editor for the given data source.
     */
    void openCreateViewFor( t3.utils.tree.TableDataSource tc ) {
        openCreateView( tc.getConnection(), tc.getDatabaseName(), tc.getName() );
    }
    
    /**
     Opens the view editor for the given index spec.
     */
    void openEditView( Connection2 connection, String dbname, IndexSpec index ) {

        if( workbench == null || workbench.isDisposed() ) {
            return;
        }

        if( connection.isConnected() || confirmConnection( workbench.getShell(), connection, "Create View" ) ) {
            Telemetry.INSTANCE.logOpenedEditView();
            FocusableControl ec = workbench.getFocusedControl();
            ComboField tabItem = workbench.createTab(ec);

            AggregationComposite.open(
                        ec, SWT.NONE, 
                        connection, dbname, 
                        index, 
                        this, tabItem);

            workbench.showTab(tabItem);
        }
    }
    
    public <T> Pair<ComboField, T>  findTabOfClass( Class<T> cls ) {
        // The match is by instanceof, so handlers of subclasses of cls are found too; the first
        // match across all editors is returned.
        ComboField tab = findTab((Function<ComboField, Boolean>) (t) -> cls.isInstance( t.getHandler() ));
        return tab == null ? null : new Pair<>(tab, cls.cast(tab.getHandler()));
    }

    /**
     Finds the first tab that matches the given function.
     @param f Predicate to match
     @return
     */
    public ComboField findTab( Function f ) {
        // A disposed main shell yields null rather than searching editors that may already be torn
        // down.
        if( shell.isDisposed() ) {
            return null;
        }
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    // The predicate must return a Boolean; a null result throws when unboxed.
                    if( ( Boolean ) f.apply( tabItem ) ) {
                        return tabItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     Find an OPEN index manager tab based on the Connection and collection.
     @param connection Connection reference about to be used
     @param dbname Database
     @param collname Collection
     @return
     */
    private Pair<ComboField, IndexManagerTab> findExistingView( Connection2 connection, String dbname, String collname ) {
        if( shell.isDisposed() ) {
            return null;
        }
        UUID connId = connection.getConfig().getId();
        // A connection without an id never matches any open tab, so a new one is always opened.
        if( connId == null ) {
            return null;
        }
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    t3.utils.widgets.tabs.ItemHandler handler  = tabItem.getHandler();
                    if( handler instanceof IndexManagerTab ) {
                        IndexManagerTab ag =  (IndexManagerTab) handler;
                        UUID connId2 = null;
                        if( ag.getConnection() != null ) {
                            connId2 = ag.getConnection().getConfig().getId();
                        }
                        // Matching uses the connection id rather than the connection object, so a
                        // different Connection2 instance with the same id still matches; null
                        // names match only null names.
                        if( Objects.equals( connId2, connId ) 
                                && Objects.equals( dbname , ag.getDatabaseName() ) 
                                && Objects.equals( collname , ag.getCollectionName() ) ) {
                            
                             Pair<ComboField, IndexManagerTab> e = new  Pair<>( tabItem, ag);
                            return e;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     Find all OPEN tabs whose handler is an instance of the given class
     @param cls handler class
     @return
     */
    private <T> List<Pair<ComboField, T>> findAllTabsOf(Class<T> cls ) {
        if( shell.isDisposed() ) {
            // Returns null, not an empty list, when the main shell is disposed; callers must check
            // for both.
            return null;
        }
         List<Pair<ComboField, T>> all = new ArrayList<>();
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    t3.utils.widgets.tabs.ItemHandler handler  = tabItem.getHandler();
                    if( cls.isInstance( handler ) ) {
                         Pair<ComboField, T> e = new  Pair<>( tabItem, cls.cast(handler));
                        all.add( e );
                    }
                }
            }
        }
        return all;
    }
    
    /**
     Find an OPEN collection tab based
     @param cls tab handler class
     @param connection Connection reference about to be used
     @param dbname Database
     @param collname Collection
     @return
     */
    private <T> Pair<ComboField,T> findExistingCollectionTab(
            Class<T> cls, Connection2 connection, String dbname, String collname ) {
        if( shell.isDisposed() ) {
            return null;
        }
        UUID connId = connection.getConfig().getId();
        if( connId == null ) {
            return null;
        }
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    t3.utils.widgets.tabs.ItemHandler handler  = tabItem.getHandler();
                    if( cls.isInstance( handler ) ) {
                        // The handler is cast to CollectionHandler, so cls must name a
                        // CollectionHandler type or this throws.
                        CollectionHandler ccv =  (CollectionHandler) handler;
                        UUID connId2 = null;
                        if( ccv.getConnection() != null ) {
                            connId2 = ccv.getConnection().getConfig().getId();
                        }
                        if( Objects.equals( connId2, connId ) 
                                && Objects.equals( dbname , ccv.getDatabaseName() ) 
                                && Objects.equals( collname , ccv.getCollectionName() ) ) {
                            
                             Pair<ComboField, T> e = new  Pair<>( tabItem, cls.cast( ccv ) );
                            return e;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     Opens the collection of the active tab, in a view tab when an index spec exists for it;
     otherwise lets the connection tree open its selection.
     */
    void refreshSelectedCollection() {
        CollectionHandler handler = findActiveTab( workbench );
        Connection2 connection = null;
        String dbname = null;
        String collname= null;

        if( handler != null && ! busy ) {
            connection = handler.getConnection();
            dbname = handler.getDatabaseName();
            collname = handler.getCollectionName();
        }

        // An index spec for the namespace means it opens as a view tab instead of a plain
        // collection tab.
        if( connection != null && ! isInvalidName(dbname) && ! isInvalidName(collname) ) {
            IndexSpec spec = connection.getIndexSpec(dbname, collname);
            if( spec != null ) {
                openViewTab( workbench, dbname, spec, connection );
            } else {
                openCollectionView(connection, dbname, collname);
            }
            
        } else {
            ConnectionTreeView fn = navigator.getResourceView();
            fn.openSelectedNode();
        }
    }
    
    public CollectionView openCollectionView(
            Connection2 connection, String dbname, String collname ) {
        if( AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB ) == false ) {
            return null;
        }
        
        Telemetry.INSTANCE.logOpenedCollectionView();
        // Unless every open is forced into a new tab, an existing tab for the same connection id,
        // database and collection is selected and its shell raised instead.
        if( ! AppSettings.getInstance().isAllowMultipleCollectionTabs() ) {
             Pair<ComboField, CollectionView> e 
                     = findExistingCollectionTab( CollectionView.class, connection, dbname, collname );            
            if( e != null ) {
                e.getFirst().getFolder().setSelection( (CTabItem) e.getFirst() );
                WidgetUtils.bringToFront( ((CollectionView) e.getSecond()).getShell() );
                return e.getSecond();
            }
        }

        CollectionView tab = openCollectionTabIn( workbench, dbname, collname, connection );
        int pageSize;
        // A connection's own page size wins; the global setting is used only with no connection.
        if( connection != null ) {
            pageSize = connection.getConfig().getPageSize();
        } else {
            pageSize = AppSettings.getInstance().getInitNumDocsInDocsView();
        }
        // The first query starts at page 0, for example pages of 50 documents start with documents
        // 0 to 49.
        tab.requery( pageSize, /* start page */0 );
        return tab;
    }



    /* Editor */

    // [ Collection View (FindTab), Reference View ]

    public FindTab openCollectionView(DocsQuery query) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB)) return null;
        Telemetry.INSTANCE.logOpenedCollectionView();

        // The tab is always opened fresh; when the query is a ParsedQuery its parts are copied
        // into the tab, and a null projection or sort becomes an empty JSON document.
        final FindTab findTab = openFindTab(query.getDatabaseName(), query.getCollectionName(), query.getConnection());

        if (query instanceof ParsedQuery) {

            ParsedQuery parsedQuery = (ParsedQuery) query;

            findTab.setQueryText(parsedQuery.getQuery());
            findTab.setProjectionText(parsedQuery.getProjection() != null ? parsedQuery.getProjection().toJson() : new Document().toJson());
            findTab.setSkipValue(parsedQuery.getSkip());
            findTab.setSortText(parsedQuery.getSort() != null ? parsedQuery.getSort().toJson() : new Document().toJson());
            findTab.setLimitValue(parsedQuery.getLimit());
            findTab.setOptions(parsedQuery.getOptions());

            // View state is restored last so it applies to a tab that already holds the query
            // fields.
            if (null != parsedQuery.getViewState()) {
                findTab.restoreViewState(parsedQuery.getViewState());
            }
        }

        return findTab;
    }

    public CollectionTab openCollectionTab(Connection2 mpd, String collectionName, IndexSpec indexSpec) {
        return openCollectionTabIn(workbench, mpd, collectionName, indexSpec);
    }

    CollectionTab openCollectionTabIn(Editor editor, Connection2 mpd, String collectionName, IndexSpec indexSpec) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB)) return null;
        Telemetry.INSTANCE.logOpenedViewView();

        // Reuse an already open tab unless the settings ask for a new one
        if (!AppSettings.getInstance().isAllowMultipleCollectionTabs()) {
            // A tab matches on class, connection, collection name and index name, so the same view
            // opened with a different index gets its own tab.
            final Pair<ComboField, CollectionTab> _match = findExistingCollectionTab(CollectionTab.class, mpd, collectionName,
                    indexSpec.name);
            if (_match != null) {
                _match.getFirst().getFolder().setSelection(_match.getFirst());
                WidgetUtils.bringToFront(_match.getSecond().getShell());
                final CollectionTab match = _match.getSecond();
                // A reused tab is refreshed so it does not show stale data from when it was first
                // opened.
                match.refresh();
                return match;
            }
        }

        final CollectionTab newTab = openViewTab(editor, collectionName, indexSpec, mpd);
        // Page size comes from the connection options when a connection is given, otherwise from
        // the global settings; the first page is loaded starting at offset 0.
        final int defaultTail = mpd != null ? mpd.getOptions().getPageSize() : AppSettings.getInstance().getInitNumDocsInDocsView();
        newTab.runQuery(defaultTail, 0, false);

        return newTab;
    }

    public FindTab openReferenceView(Connection2 mpd, Object docId, String database, String collection) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB)) return null;
        Telemetry.INSTANCE.logOpenedReferenceView();

        final FindTab findTab = openFindTab(database, collection, mpd);
        // The id is rendered with the session formatter so that non-string ids such as ObjectIds
        // are written in shell syntax inside the filter.
        findTab.setQueryText("{ _id: " + appService.getValueFormat().getFormatter().format(docId).text + " }");
        // Runs the query at once, fetching one document from offset 0, since an _id filter matches
        // at most one.
        findTab.runQuery(1, 0);

        return findTab;
    }

    void openIndexFor(Object data) {
        final IndexManagerTab indexManagerTab = openIndexManager(data);
        if (null != indexManagerTab) {
            indexManagerTab.showIndexes();
        }
    }

    /**
     * Accepts a collection, its indexes node, an index or a view node from the navigator; any other
     * object yields null, as do a restricted collection and a cancelled version prompt.
     */
    IndexManagerTab openIndexManager(Object data) {

        final CollectionNode collectionNode;
        final String _indexName;
        final boolean selectAll;

        if (data instanceof CollectionNode || data instanceof IndexesNode) {
            collectionNode = ((t3.utils.tree.ConnectionNode2) data).getCollectionNode();
            // An empty index name together with selectAll means no single index is preselected;
            // for a new tab null is passed instead, for an existing tab the empty string.
            _indexName = "";
            selectAll = true;
        } else if (data instanceof t3.utils.tree.IndexNode) {
            t3.utils.tree.IndexNode indexNode = (t3.utils.tree.IndexNode) data;
            collectionNode = indexNode.getIndexesFolder().getCollectionNode();
            _indexName = indexNode.getIndexName();
            selectAll = false;
        } else if (data instanceof t3.utils.tree.ViewNode) {
            collectionNode = ((t3.utils.tree.ViewNode) data).getCollectionNode();
            _indexName = "";
            selectAll = true;
        } else {
            return null;
        }

        // Restricted collections never get an Index Manager tab, and callers receive null just as
        // for unsupported node types.
        if (collectionNode.isRestricted()) return null;

        final String database = collectionNode.getDatabaseName();
        final String collection = collectionNode.getName();
        final Connection2 mpd = collectionNode.getConnection();

        // Index management needs the server version; when it is not yet known the user is asked
        // for it, and cancelling aborts without opening a tab.
        if (!mpd.hasServerVersion()) {
            if (!promptServerVersion(getShell(), mpd, "Index Management")) return null;
        }

        final String indexName = _indexName;

        // At most one Index Manager tab per connection, database and collection is kept; an
        // existing one is brought forward, reloaded and its selection updated instead of opening a
        // second.
        final Pair<ComboField, IndexManagerTab> existingTab = findExistingView(mpd, database, collection);
        if (existingTab != null) {
            existingTab.getFirst().getFolder().setSelection(existingTab.getFirst());
            WidgetUtils.bringToFront(existingTab.getSecond().getShell());
            existingTab.getSecond().reload();
            existingTab.getSecond().selectIndex(selectAll ? "" : indexName);
            return existingTab.getSecond();
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField tabItem = workbench.newTabItem(focusedControl);
        tabItem.setShowClose(true);

        final IndexManagerTab tab = IndexManagerTab.create(focusedControl, mpd,
                database, collection, selectAll ? null : indexName);
        // The index is selected again after creation even though create already received it.
        tab.selectIndex(selectAll ? null : indexName);

        tabItem.setText("Index Manager - " + collection);
        tabItem.setControl(tab);

        workbench.showTab(tabItem);
        Telemetry.INSTANCE.logOpenedIndexTab();

        return tab;
    }

    /* Tools [Data Masking] */

    public boolean openDataMasking(Connection2 connection, List selectedDocuments, FocusableControl fcontrol) {

        if (!AppInfo.checkFeature(shell, EditionFeature.DATA_MASKING)) return false;
        Telemetry.INSTANCE.logDataMaskingOpened();

        Editor editor = fcontrol.getEditor();
        ComboField item = editor.newTabItem(fcontrol);
        item.setShowClose(true);

        item.setText("Data Masking");
        item.setControl(DataMaskingTab.create(fcontrol, item, connection, selectedDocuments));

        editor.showTab(item);

        // Adding a tab here does not update the shell on its own, so the shell state is refreshed
        // explicitly.
        onMigrationTabFocused(this.getShell());

        return true;
    }

    /* Index Manager [ Show Indexes, Refresh ] */

    void openSelectedIndexes() {

        final TreeItem[] selection = navigator.getResourceView().getSelectedItems();
        if (null == selection || selection.length == 0) return;

        final Object selected = selection[0].getData();

        final IndexManagerTab indexManagerTab = openIndexManager(selected);

        if (null != indexManagerTab) {
            indexManagerTab.showIndexes();
        }
    }

    void refreshSelectedIndexes() {

        final TreeItem[] selection = navigator.getResourceView().getSelectedItems();
        if (null == selection || selection.length == 0) return;

        final Object selected = selection[0].getData();

        final IndexManagerTab indexManagerTab = openIndexManager(selected);

        if (null != indexManagerTab) {
            indexManagerTab.reload();
        }
    }

    void openValidatorForSelection() {

        final TreeItem[] selection = navigator.getResourceView().getSelectedItems();
        if (null == selection || selection.length == 0) return;

        final Object selected = selection[0].getData();

        if (selected instanceof CollectionNode) {

            final CollectionNode collection = (CollectionNode) selected;

            if (collection.isRestricted())
                return;

            final String db = collection.getDatabaseName();
            final String coll = collection.getName();
            final Connection2 mpd = collection.getConnection();

            if (!mpd.hasServerVersion()) {
                if (!promptServerVersion(getShell(), mpd, "Validator")) return;
            }

            final Shell shell = getShell();

            appService.fetchValidation(mpd, db, coll,

                (Function<ValidationRules, ListenableFuture>) vi -> {

                    // This callback runs after an asynchronous read, so the shell may have been
                    // closed meanwhile; nothing is shown in that case.
                    if (shell.isDisposed()) return null;

                    if (vi.error != null) {
                        Dialogs.showError(shell, "Validator", "Could not read validation information", vi.error);
                        return null;
                    }

                    final ValidatorDialog dialog = new ValidatorDialog(shell, mpd, db);
                    dialog.setCollectionName(coll);
                    dialog.setValidationInfo(vi);

                    // Cancelling the dialog is counted as a save without changes and writes
                    // nothing.
                    if (dialog.open() != Window.OK) {
                        Telemetry.INSTANCE.logValidatorSavedNoChanges();
                        return null;
                    }

                    // Telemetry distinguishes an unchanged save, a first validator on a collection
                    // with default settings, and a change to an existing one; the validator is
                    // written in all three cases once the dialog returns OK.
                    if (dialog.getValidationInfo().isSameAs(vi)) {
                        Telemetry.INSTANCE.logValidatorSavedNoChanges();
                    } else if (vi.isDefault()) {
                        Telemetry.INSTANCE.logValidatorAdded();
                    } else {
                        Telemetry.INSTANCE.logValidatorModified();
                    }

                    // Set the validator
                    appService.saveValidation(mpd, db, coll, dialog.getValidationInfo()

                        , (Consumer<Throwable>) e -> {
                                if (e != null) {
                                    Dialogs.showError(shell, "Validator", "Could not add validator", e);
                                }
                        }
                    );

                    return null;
                }
            );
        }
    }

    /**
     * Returns false without a dialog when the shell is already disposed, and false when the user
     * cancels; only an OK stores the chosen version on the connection.
     */
    private boolean promptServerVersion(Shell shell, Connection2 mpd, String action) {
        if (WidgetUtils.isDisposed(shell)) return false;

        final VersionDialog versionDialog = new VersionDialog(shell, action);
        if (versionDialog.open() != Window.OK) {
            return false;
        }

        mpd.setServerVersion(versionDialog.getVersion());
        Logger.debug("Server version set to: " + mpd.getServerVersion());
        return true;
    }

    /* Admin [ Users, Roles ] */

    UsersTab openUsersTab(Connection2 connection, String database, String user) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.USERS_TAB)) return null;
        Telemetry.INSTANCE.logOpenedUsersTab();

        // Checked after the feature check and telemetry, so a null connection is still counted as
        // an opened tab.
        if (null == connection) return null;

        if (!connection.hasServerVersion()) {
            if (!promptServerVersion(getShell(), connection, "User Management")) return null;
        }

        // User and role management is refused below server version 3.0.0, after a possibly
        // prompted version has been recorded on the connection.
        if (!connection.isAtLeast(MongoServerVersion.of(3, 0, 0))) {
            MessageDialog.openInformation(getShell(), "User Management",
                    "We are very sorry!\n\n" + AppInfo.getName() + " currently supports user management for MongoDB 3.0 and later.");
            return null;
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField tabItem = workbench.newTabItem(focusedControl);
        tabItem.setShowClose(true);
        tabItem.setText("Users: " + database);

        appService.getSettingsStore();

        final UsersTab tab = UsersTab.create(focusedControl, this, connection, database, user);

        tabItem.setControl(tab);
        workbench.showTab(tabItem);

        tab.refresh();

        return tab;
    }

    UsersTab openUsersTabForSelection() {

        Connection2 connection = null;
        String database = null;
        String user = null;

        final t3.utils.widgets.tabs.EditorTab activeTab = findActiveTab(workbench);
        // The active editor tab supplies connection and database unless the opener is busy; the
        // navigator selection is used only when that gives no connection or an invalid database
        // name.
        if (null != activeTab && !busy) {
            connection = activeTab.getConnection();
            database = activeTab.getDatabaseName();
        }

        if (null != connection && !isInvalidName(database)) {
            ;
        } else {

            final ConnectionTreeView connectionTree = navigator.getResourceView();

            final TreeItem[] selection = connectionTree.getSelectedItems();
            if (null == selection || selection.length == 0) {
                Dialogs.showInfo(connectionTree.getTreeControl().getShell(), "Users Tab", "Please select a database in the connection tree in the left-hand pane.");
                connectionTree.getTreeControl().setFocus();
                return null;
            }

            final Object selected = selection[0].getData();

            if (selected instanceof DatabaseNode) {
                connection = ((DatabaseNode) selected).getConnection();
                database = Strings.nullToEmpty(((DatabaseNode) selected).getName());
            } else if (selected instanceof t3.utils.tree.folders.CollectionContainer) {
                connection = ((t3.utils.tree.folders.CollectionContainer) selected).getConnection();
                database = Strings.nullToEmpty(((t3.utils.tree.folders.CollectionContainer) selected).getDatabaseName());
            } else if (selected instanceof t3.utils.tree.UserNode) {
                connection = ((t3.utils.tree.UserNode) selected).getConnection();
                database = Strings.nullToEmpty(((t3.utils.tree.UserNode) selected).getDatabaseName());
                // A user is preselected only when exactly one tree item is selected; with several,
                // only the database of the first is used.
                if (selection.length == 1) {
                    user = ((t3.utils.tree.UserNode) selected).getName();
                }
            } else {
                Dialogs.showInfo(connectionTree.getTreeControl().getShell(), "Users Tab", "Please select a database or a user in the connection tree in the left-hand pane.");
                connectionTree.getTreeControl().setFocus();
                return null;
            }
        }

        final UsersTab usersTab = openUsersTab(connection, database, user);

        return usersTab;

    }

    RolesTab openRolesTab(Connection2 connection, String database, String role) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.ROLES_TAB)) return null;
        Telemetry.INSTANCE.logOpenedRolesTab();

        if (null == connection) return null;

        if (!connection.hasServerVersion()) {
            if (!promptServerVersion(getShell(), connection, "Roles Management")) return null;
        }

        if (!connection.isAtLeast(MongoServerVersion.of(3, 0, 0))) {
            MessageDialog.openInformation(getShell(), "Roles Management",
                    "We are very sorry!\n\n" + AppInfo.getName() + " currently supports roles management for MongoDB 3.0 and later.");
            return null;
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField tabItem = workbench.newTabItem(focusedControl);
        tabItem.setShowClose(true);
        tabItem.setText("Roles: " + database);

        final RolesTab tab = RolesTab.create(focusedControl, this, connection, appService.getSettingsStore(), database, role);

        tabItem.setControl(tab);
        workbench.showTab(tabItem);

        tab.refresh();

        return tab;
    }

    RolesTab openRolesTabForSelection() {

        Connection2 connection = null;
        String database = null;
        String role = null;

        final t3.utils.widgets.tabs.EditorTab activeTab = findActiveTab(workbench);
        if (null != activeTab && !busy) {
            connection = activeTab.getConnection();
            database = activeTab.getDatabaseName();
        }

        if (null != connection && !isInvalidName(database)) {
            ;
        } else {

            final ConnectionTreeView connectionTree = navigator.getResourceView();

            final TreeItem[] selection = connectionTree.getSelectedItems();
            if (null == selection || selection.length == 0) {
                Dialogs.showInfo(connectionTree.getTreeControl().getShell(), "Roles Tab", "Please select a database in the connection tree in the left-hand pane.");
                connectionTree.getTreeControl().setFocus();
                return null;
            }

            final Object selected = selection[0].getData();

            if (selected instanceof DatabaseNode) {
                connection = ((DatabaseNode) selected).getConnection();
                database = Strings.nullToEmpty(((DatabaseNode) selected).getName());
            } else if (selected instanceof t3.utils.tree.folders.DocumentContainer) {
                connection = ((t3.utils.tree.folders.DocumentContainer) selected).getConnection();
                database = Strings.nullToEmpty(((t3.utils.tree.folders.DocumentContainer) selected).getDatabaseName());
            } else if (selected instanceof RoleNode) {
                connection = ((RoleNode) selected).getConnection();
                database = Strings.nullToEmpty(((RoleNode) selected).getDatabaseName());
                // As with users, a role is preselected only for a single selection.
                if (selection.length == 1) {
                    role = ((RoleNode) selected).getName();
                }
            } else {
                Dialogs.showInfo(connectionTree.getTreeControl().getShell(), "Roles Tab", "Please select a database in the connection tree in the left-hand pane.");
                connectionTree.getTreeControl().setFocus();
                return null;
            }

            // Roles cannot be managed on $external, so it is rejected; this check runs only for a
            // navigator selection, not for a database taken from the active tab.
            if (DatabaseNode.isExternal(database)) {
                Dialogs.showInfo(connectionTree.getTreeControl().getShell(), "Roles Tab", "This operation is not available on $external.");
                connectionTree.getTreeControl().setFocus();
                return null;
            }
        }

        final RolesTab rolesTab = openRolesTab(connection, database, role);

        return rolesTab;

    }

    /* Operations [ Tasks ] */

    public TasksTab openTasksTabDefault() {
        return openTasksTab(workbench.getFocusedControl());
    }

    public TasksTab openTasksTab(FocusableControl focusedControl) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.TASKS)) return null;

        final Editor editor = focusedControl.getEditor();
        // The focused control may have no editor or a disposed one, in which case no tab is
        // opened.
        if (null == editor || editor.isDisposed()) return null;

        // Only one Tasks tab exists across the workbench; an existing one is selected rather than
        // duplicated.
        final Pair<ComboField, TasksTab> existingTab = findTabOfClass(TasksTab.class);
        if (existingTab != null) {
            existingTab.getFirst().getFolder().setSelection(existingTab.getFirst());
            WidgetUtils.bringToFront(existingTab.getSecond().getShell());
            return existingTab.getSecond();
        }

        final ComboField tabItem = editor.createTabItem(focusedControl, false);
        tabItem.setShowClose(true);
        tabItem.setText("Tasks");

        final TasksTab tab = TasksTab.create(focusedControl);
        tabItem.setControl(tab);
        editor.showTab(tabItem);

        return tab;

    }


    /* Query Manager */

    public void openQueryManager() {
        openQueryManagerTab(workbench.getFocusedControl());
    }

    private void openQueryManagerTab(FocusableControl focusedControl) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) return;

        final Pair<ComboField, BookmarkTab> existingTab = findTabOfClass(BookmarkTab.class);
        if (existingTab != null) {
            existingTab.getFirst().getFolder().setSelection(existingTab.getFirst());
            WidgetUtils.bringToFront(existingTab.getSecond().getShell());
            // Reselecting an existing tab does not go through addTabItem, so the shell's actions
            // are reset here to match the newly selected tab.
            resetActions(getTabGroup().getShell());
            // Refresh later, unless the tab has been disposed by then
            WidgetUtils.runLater(() -> {
                if (WidgetUtils.isDisposed(existingTab.getSecond())) {
                    return;
                }
                existingTab.getSecond().refreshBookmarks();
            });
            return;
        }

        final Editor editor = focusedControl.getEditor();

        final ComboField tabItem = editor.createTabItem(focusedControl, false);
        tabItem.setShowClose(true);
        tabItem.setText("Query Manager");

        final BookmarkTab tab = BookmarkTab.create(focusedControl);

        tabItem.setControl(tab);
        editor.showTab(tabItem);
    }

    /* Application [ Collection History ] */

    void openCollectionHistory(CollectionNode collectionNode) {

        Telemetry.INSTANCE.logCollectionHistoryTreeItemClick();

        final DatabaseNode databaseNode = collectionNode.getDatabaseNode();
        final Connection2 mpd = collectionNode.getConnection();

        final List<Pair<ComboField, CollectionViewer>> openTabs = findAllTabsOf(CollectionViewer.class);
        if (openTabs != null) {

            for (final Pair<ComboField, CollectionViewer> entry : openTabs) {
                final CollectionViewer viewerTab = entry.getSecond();
                // A history tab matches only when connection id, database and collection all
                // agree; names alone are not enough because two connections may share them.
                if (viewerTab.getConnection().getId().equals(mpd.getId())
                    && viewerTab.getCollectionName().equals(collectionNode.getName())
                    && viewerTab.getDatabaseName().equals(databaseNode.getName())) {

                    entry.getFirst().getFolder().setSelection(entry.getFirst());
                    WidgetUtils.bringToFront(viewerTab.getShell());
                    return;
                }
            }
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();
        final ComboField item = workbench.newTabItem(focusedControl);

        /* Create the new CollectionViewer related objects */
        try {
            // A TimeoutException here means the history store for this database is held by another
            // task; the user is told to retry rather than shown an error trace.
            CollectionViewer.create(focusedControl, item, getMongoService(), mpd, databaseNode.getName(), collectionNode.getName());
            item.setShowClose(true);
            workbench.showTab(item);

        } catch (final TimeoutException e) {
            // The tab item was created before opening the viewer, so every failure path must
            // dispose it or an empty tab header would remain.
            item.dispose();
            Dialogs.showInfo(getShell(), "Collection History tab",
                    "We can not open Collection History tab for this collection at the moment, since Collection History Cleaner is busy with this database, please try to open it in a few moments.");
            return;
        } catch (StoreException ex) {
            item.dispose();
            Dialogs.showException(getShell(), "Collection History tab", ex);
            return;
        }
    }

    BaseTab openStatsTab() {

        final TreeItem[] selection = navigator.getResourceView().getSelectedItems();
        if (null == selection || selection.length == 0) return null;

        final Object selected = selection[0].getData();

        if (selected instanceof CollectionNode) {

            final CollectionNode collectionNode = (CollectionNode) selected;
            // Stats are opened only for an unrestricted collection; every other selection returns
            // null without a message.
            if (collectionNode.isRestricted()) return null;

            final DatabaseNode databaseNode = collectionNode.getDatabaseNode();
            final Connection2 mpd = collectionNode.getConnection();

            final BaseTab view = StatsTab.create(workbench.getFocusedControl(), this, mpd);
            // The tab is added before the names are set and refresh is called, so the refresh runs
            // on a tab that is already in the workbench.
            addTab("Stats: " + databaseNode.getName() + "." + collectionNode.getName(), view);

            view.setDatabaseName(databaseNode.getName());
            view.setCollectionName(collectionNode.getName());

            view.refresh();

            return view;
        }

        return null;
    }

    QueryProfilerTab openQueryProfiler() {

        final TreeItem selection[] = navigator.getResourceView().getSelectedItems();

        if (!AppInfo.checkFeature(getShell(), EditionFeature.QUERY_PROFILER)) {
            return null;
        }

        if (null == selection || selection.length == 0) {
            Dialogs.showInfo(navigator.getResourceView().getTreeControl().getShell(), "Select database", "Please select a database in the connection tree in the left-hand pane.");
            navigator.getResourceView().getTreeControl().getShell().setFocus();
            return null;
        }

        final Object selected = selection[0].getData();

        final DatabaseNode databaseNode;

        // A database, any item container, or a collection all resolve to their database; the
        // profiler works per database.
        if (selected instanceof DatabaseNode) {
            databaseNode = (DatabaseNode) selected;
        } else if (selected instanceof ItemContainer) {
            databaseNode = ((ItemContainer) selected).getDatabaseNode();
        } else if (selected instanceof CollectionNode) {
            databaseNode = ((CollectionNode) selected).getDatabaseNode();
        } else {
            Dialogs.showInfo(navigator.getResourceView().getTreeControl().getShell(), "Select database", "Please select a database in the connection tree in the left-hand pane.");
            navigator.getResourceView().getTreeControl().getShell().setFocus();
            return null;
        }

        // An unavailable database returns null without telling the user.
        if (databaseNode.isUnavailable()) return null;

        final Connection2 mpd = databaseNode.getConnectionNode().getConnection();

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField item = workbench.newTabItem(focusedControl);
        item.setShowClose(true);

        final QueryProfilerTab qpt = QueryProfilerTab.create(focusedControl, mpd, databaseNode.getName(), item);

        // QueryProfilerTab.create receives the tab item and may dispose it while building, for
        // example when profiling cannot start; in that case nothing is added and null is returned.
        if (WidgetUtils.isDisposed(item)) return null;

        item.setControl(qpt);

        // The profiler is started only after the control is attached to the item and before the
        // item is added to the workbench.
        qpt.start();

        workbench.showTab(item);

        return qpt;
    }



    BaseTab openDatabaseStats() {
        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        if (items == null || items.length == 0)
            return null;

        BaseTab statTab = null;
        Object data = items[0].getData();
        t3.utils.tree.DatabaseNode dn;
        if (data instanceof t3.utils.tree.DatabaseNode) {
            dn = (t3.utils.tree.DatabaseNode)data;
        } else if (data instanceof DatabaseContainer) {
            DatabaseContainer folder = (DatabaseContainer)data;
            dn = folder.getDatabase();
        } else if (data instanceof t3.utils.tree.CollectionNode) {
            t3.utils.tree.CollectionNode cnd = (t3.utils.tree.CollectionNode)data;
            dn = cnd.getDatabase();
        } else {
            return null;
        }
        // Unavailable databases open no tab, and null is returned as if nothing were selected.
        if (dn.isUnavailable()) {
            return null;
        }
        Connection2 connection = dn.getConnectionNode().getConnection();
        statTab = DatabaseStatsTab.create(workbench.getFocusedControl(), this, connection);
        addTab( "Stats: " + dn.getName(), statTab);
        // The tab is added before the database name is set and data is loaded.
        statTab.setDatabaseName(dn.getName());
        statTab.refresh();
        return statTab;
    }

    BaseTab openAllStats() {
        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        if (items == null || items.length == 0)
            return null;

        BaseTab statTab = null;
        Object data = items[0].getData();
        if (data instanceof t3.utils.tree.DatabaseNode) {
            t3.utils.tree.DatabaseNode dn = (t3.utils.tree.DatabaseNode)data;
            if (dn.isUnavailable()) {
                return null;
            }
            Connection2 connection = dn.getConnectionNode().getConnection();
            statTab = CollectionStatsTab.create(workbench.getFocusedControl(), this, connection);
            addTab( "All Stats: " + dn.getName(), statTab);
            statTab.setDatabaseName(dn.getName());
            statTab.refresh();
        }
        return statTab;
    }

    CurrentOpsTab openCurrentOps(Editor ntb, Connection2 connection,
                                                        String database, String collection) {
        FocusableControl focusableControl = ntb.getFocusedControl();
        // No control to host the tab means nothing is opened and no telemetry is logged.
        if (focusableControl==null) {
            return null;
        }
        CurrentOpsTab ipr = CurrentOpsTab.create(focusableControl, this, connection, database, collection);
        ComboField cti = ntb.createTabItem(focusableControl);
        cti.setShowClose(true);
        cti.setText("Current Operations");
        cti.setControl(ipr);
        ntb.showTab(cti);
        ipr.refresh();

        Telemetry.INSTANCE.logOpenedCurrentOps();

        return ipr;
    }

    /**
     * Shows a tab body that was created in the focused pane as a new closable tab with the given
     * title.
     */
    private void addTab(String title, Control tab) {
        FocusableControl focusableControl = workbench.getFocusedControl();
        ComboField cti = workbench.createTabItem(focusableControl);
        cti.setShowClose(true);
        cti.setText(title);
        cti.setControl(tab);
        workbench.showTab(cti);
    }

    BaseTab openServerInfo()
    {
        return openServerInfoFor((ConnectOptions)null);
    }

    BaseTab openServerInfoFor(ConnectOptions connOptions) {
        Connection2 connection = resolveConnection(connOptions);

        ServerBuildInfoTab serverInfoTab = ServerBuildInfoTab.create(workbench.getFocusedControl(), this, connection);

        addTab( "Server Info", serverInfoTab);
        serverInfoTab.setDatabaseName("admin");
        serverInfoTab.refresh();

        // The dispose listener gets the options so it can tell a dedicated connection from the
        // shared one when the tab closes.
        serverInfoTab.addDisposeListener(new ConnectionCloseOnDisposeListener(this, connection, connOptions));

        return serverInfoTab;
    }

    Composite openServerStatusCharts()
    {
        return openServerChartsFor((ConnectOptions)null);
    }

    Composite openServerChartsFor(ConnectOptions connOptions)
    {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SERVER_STATUS_CHARTS))
        {
            return null;
        }

        Connection2 connection = resolveConnection(connOptions);

        ServerStatusChartsTab sgctab = ServerStatusChartsTab.create(workbench.getFocusedControl(), connection);

        addTab( "Server Status Charts", sgctab);

        sgctab.addDisposeListener(new ChartsCloseOnDisposeListener(this, connection, connOptions));

        return sgctab;
    }

    BaseTab openServerStatus()
    {
        return openServerStatusWith((ConnectOptions)null);
    }

    BaseTab openServerStatusWith(ConnectOptions connOptions) {

        Connection2 connection = resolveConnection(connOptions);

        t3.eldanex.gui.tabs.ServerStatusTab serverInfoTab = t3.eldanex.gui.tabs.ServerStatusTab.create(workbench.getFocusedControl(), this, connection);

        addTab( "Server Status", serverInfoTab);
        serverInfoTab.setDatabaseName("admin");
        serverInfoTab.refresh();

        serverInfoTab.addDisposeListener(new StatusCloseOnDisposeListener(this, connection, connOptions));

        return serverInfoTab;
    }

    private Connection2 resolveConnection(ConnectOptions connOptions)
    {
        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        // Returns null when nothing is selected or the first item is not a server node, and tabs
        // are then built with a null connection.
        if (items == null || items.length == 0)
            return null;

        Object data = items[0].getData();
        Connection2 connection = null;
        if(data instanceof t3.utils.tree.ConnectionNode2)
        {
            //for select server
            t3.utils.tree.ConnectionNode2 selectedConn = (t3.utils.tree.ConnectionNode2) data;

            connection = selectedConn.getConnection();
            // Options are given only for a single server; its host and port replace the server in
            // the connection info, and on ReplicaConnectException the original selected connection
            // is kept.
            if(connOptions != null)
            {
                //show server status charts for selected single server
                MongoConnectionInfo connInfo = connection.getConnectionInfo();
                Logger.info("Showing server status for single shard server: "+connInfo.getServerSummary());
                connInfo.addServer(connOptions.getHost(), connOptions.getPort());

                try
                {
                    connection = MongoConnectionResolver.getInstance().connect(connInfo);
                }
                catch(ReplicaConnectException ex)
                {
                    Logger.error("Error during establishing connection to dedicated server. Showing default status charts.\n" + ex);
                }
            }
        }
        return connection;
    }

    void refreshSelectedTab() {

        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        if (items == null || items.length == 0) {
            return;
        }

        Object data = items[0].getData();

        IndexManagerTab indexManger = openIndexManager(data);

        // Only an index manager tab is reloaded; for other selections openIndexManager returns
        // null and nothing happens.
        if (null != indexManger)
            indexManger.reload();
    }

    BaseTab openIndexProperties(Object item) {
        IndexPropertiesTab alterCollectionTab = null;
        if (item instanceof IndexNode) {
            IndexNode node = (IndexNode)item;
            t3.utils.tree.CollectionNode collectionNode = node.getIndexesFolder().getCollection();
            // The tab is keyed on the index name; database and collection are then taken from the
            // parent collection node.
            alterCollectionTab = openDetailTabFor("Index Properties: " + node.getIndexName(),
                    collectionNode.getConnection(), node.getDatabaseName(), node.getCollectionName(), node.getIndexName());
            alterCollectionTab.setDatabaseName(collectionNode.getDatabaseName());
            alterCollectionTab.setCollectionName(collectionNode.getName());
            alterCollectionTab.refresh();
            return alterCollectionTab;
        }
        return null;
    }

    BaseTab openSelectedIndexProperties() {
        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        if (items == null || items.length == 0)
            return null;

        Object data = items[0].getData();

        return openIndexProperties(data);
    }

    /**
     * The page size the dialog starts with comes from the connection, or from the global settings
     * when there is no connection.
     */
    CollectionViewTab openCollectionViewWithPageSize(Connection2 connection, String database, String collection) {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB))
            return null;

        int pageSize;
        if (connection != null) {
            pageSize = connection.getConnectionInfo().getPageSize();
        } else {
            pageSize = AppSettings.getInstance().getInitNumDocsInDocsView();
        }
        InputDialog pageSizeDlg = new InputDialog(getShell(), "Collection View Page Size", "Initial Page Size:",
                String.valueOf(pageSize), new PositiveIntegerValidator(this));
        if (pageSizeDlg.open() != Dialog.OK) {
            return null;
        }

        try {
            pageSize = Integer.parseInt(pageSizeDlg.getValue());
        } catch (NumberFormatException ex) {
            return null;
        }
        // Kept in case the validator lets a value of zero or less through; such values open
        // nothing.
        if (pageSize <= 0) {
            return null;
        }

        Telemetry.INSTANCE.logOpenedCollectionViewCustomPageSize();

        CollectionViewTab tab = openCollectionViewTab(database, collection, connection);
        // The same size is set on the tab and used to load the first page at offset 0.
        tab.setPageSize(pageSize);
        tab.runQuery(pageSize, 0, false);
        return tab;
    }

    CollectionTab openViewWithPageSize(Connection2 connection, String collectionFullName, IndexSpec index) {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB))
            return null;

        int pageSize;
        if (connection != null) {
            pageSize = connection.getConnectionInfo().getPageSize();
        } else {
            pageSize = AppSettings.getInstance().getInitNumDocsInDocsView();
        }
        InputDialog pageSizeDlg = new InputDialog(getShell(), "View Tab Page Size", "Initial Page Size:",
                String.valueOf(pageSize), new PositiveIntegerValidator(this));

        if (pageSizeDlg.open() != Dialog.OK) {
            return null;
        }

        try {
            pageSize = Integer.parseInt(pageSizeDlg.getValue());
        } catch (NumberFormatException ex) {
            return null;
        }
        if (pageSize <= 0) {
            return null;
        }

        Telemetry.INSTANCE.logOpenedViewView();

        CollectionTab collTab = openViewTab(workbench, collectionFullName,  index, connection);
        collTab.setPageSize(pageSize);
        collTab.runQuery(pageSize, 0, false);
        return collTab;

    }

    void openGridFsBucket(Connection2 connection, String databaseName, String bucketName) {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.GRIDFS_TAB))
            return;

        Telemetry.INSTANCE.logOpenedGridFsTab();

        final t3.eldanex.gui.gridfs.CollectionEditor editor2 = openBucketTab(databaseName, bucketName, connection);
        editor2.setDatabaseName(databaseName);
        editor2.setBucketName(bucketName);
        editor2.createContents();
        editor2.reload();
    }

    void copySelected() {
        List<t3.utils.tree.DatabaseNode> list = navigator.getResourceView().getSelectedDatabases();
        if (t3.utils.tree.DatabaseNode.isInvalidSelection(list))
            return;

        appService.copy(list);
    }

    void pasteSelected() {
        List<t3.utils.tree.CollectionNode> list = navigator.getResourceView().getSelectedCollections();
        appService.clearCollections(list);
    }

    void deleteSelected2() {
        ConnectionTreeView viewTree = navigator.getResourceView();
        // Databases take precedence: collections are removed only when the database action is
        // disabled.
        if (viewTree.getDatabaseMenuState().dropEnabled) {
            removeSelectedDatabases();
        } else if (viewTree.getCollectionMenuState().dropEnabled) {
            removeSelectedCollections();
        }
    }

    void removeSelectedCollections() {

        List<t3.utils.tree.CollectionNode> list = navigator.getResourceView().getSelectedCollections();
        appService.dropCollections(list);
    }

    void removeSelectedDatabases() {

        List<t3.utils.tree.DatabaseNode> list = navigator.getResourceView().getSelectedDatabases();
        appService.dropDatabases(list);
    }

    void dropSelectedBuckets() {
        List<t3.utils.tree.CollectionNode> list = new ArrayList<>();

        List<BucketNode> bucketList = navigator.getResourceView().getSelectedBuckets();

        for (BucketNode bucket : bucketList) {
            t3.utils.tree.DatabaseNode parentDB = bucket.getDatabase();
            if (parentDB == null) {
                continue;
            }

            // A GridFS bucket is stored as two collections, name.files and name.chunks; either may
            // be missing and is then left out.
            t3.utils.tree.CollectionNode fileCollection = parentDB.findCollection(bucket.getName() + ".files");
            t3.utils.tree.CollectionNode chunkCollection = parentDB.findCollection(bucket.getName() + ".chunks");

            if (fileCollection != null) {
                list.add(fileCollection);
            }

            if (chunkCollection != null) {
                list.add(chunkCollection);
            }
        }

        // Checked after the loop, so an empty selection builds an empty list and returns without
        // asking.
        if (bucketList.isEmpty()) {
            return;
        }

        // The first bucket's connection is named in the dialog; every bucket is then dropped
        // through its own connection.
        Connection2 connection = bucketList.get(0).getConnection();
        if (connection == null) {
            return;
        }

        int decision;
        if (bucketList.size() == 1) {
            decision = Dialogs.ask(getShell(), "Drop Bucket",
                    "Drop bucket\n" + bucketList.get(0).getDatabaseName() + "." + bucketList.get(0).getName() + "\non\n" + connection.getDisplayName() + " ?"
                            + "\n\nThis operation cannot be undone.", MessageDialog.QUESTION,
                    new String[]{"&Drop Bucket", "&Cancel"}, 0);
        }
        else {
            decision = Dialogs.ask(getShell(), "Drop Buckets", "Drop " + bucketList.size() + " buckets\non\n" + connection.getDisplayName()
                            + " ?" + "\n\nThis operation cannot be undone.", MessageDialog.QUESTION,
                    new String[]{"&Drop Buckets", "&Cancel"}, 0);
        }

        // The default button, index 0, is the drop action, so OK means the user confirmed.
        if(decision != Dialog.OK) {
            return;
        }

        bucketList.forEach((bucket -> {
            bucket.getConnection().dropCollection(bucket.getDatabaseName(), bucket.getName());
            bucket.remove();
        }));

        // The listener receives the .files and .chunks collections that were found, not the bucket
        // nodes.
        appService.onCollectionsDropped(list);
    }

    void dropSelectedCollection()
    {
        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        if (items == null || items.length == 0)
            return;

        Object data = items[0].getData();

        if (data instanceof t3.utils.tree.CollectionNode) {
            // System collections are skipped; for any other selected collection the rename action
            // is called.
            if (((t3.utils.tree.CollectionNode) data).isSystem()) {
                return;
            }
            appService.renameCollection((t3.utils.tree.CollectionNode) data);
        }
    }

    void dropSelectedDatabase()
    {
        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        if (items == null || items.length == 0)
            return;

        Object data = items[0].getData();

        if (data instanceof TableDataSource) {
            // System sources are skipped; for other selected data sources the rename action is
            // called.
            if (((TableDataSource) data).isSystem()) {
                return;
            }
            appService.renameView((TableDataSource) data);
        }
    }

    void copyDatabases(t3.utils.tree.ConnectionNode targetConnNode, List<t3.utils.tree.DatabaseNode> sourceDbs) {
        // parameter validation
        if (targetConnNode == null || sourceDbs == null || sourceDbs.isEmpty()) {
            return;
        }

        // Copying stops before any dialog if even one source database is empty; all empty names
        // are listed in one warning.
        List<t3.utils.tree.DatabaseNode> emptyDbs = sourceDbs.stream().filter(db -> db.isEmpty()).collect(Collectors.toList());
        if (!emptyDbs.isEmpty()) {
            // abort copy if one of source databases is empty
            showEmptyDatabasesWarning(emptyDbs);
            return;
        }

        boolean targetIsConnected = targetConnNode.getConnection().isConnected();
        boolean anySourceDisconnected = sourceDbs.stream().anyMatch(db -> ! db.getConnection().isConnected());

        // Source names are checked only when every server is reachable; otherwise the error names
        // the target first if it is the disconnected one, and the tree is refreshed.
        if (targetIsConnected && ! anySourceDisconnected) {
            // Names from all source connections are merged into one set, so a database counts as
            // found if any source server lists it.
            Set<String> sourceDbNames = sourceDbs.stream()
                    .map(db -> db.getConnection().getDatabaseNames(true))
                    .flatMap(List::stream).collect(Collectors.toSet());

            List<t3.utils.tree.DatabaseNode> notFoundSorceDbs = sourceDbs.stream()
                    .filter(db -> ! sourceDbNames.contains(db.getName())).collect(Collectors.toList());

            if (! notFoundSorceDbs.isEmpty()) {
                String notExistingSourceDbsS = notFoundSorceDbs.stream().map(t3.utils.tree.DatabaseNode::getName)
                        .collect(Collectors.joining(", ", "[", "]"));
                Dialogs.showError(shell, "Copy Database",
                        "Database(s) not found on the source server:\n" + notExistingSourceDbsS);
                return;
            }

            try {
                Map<ExportItem, t3.utils.tree.DatabaseNode> copyTargets = mapCopyTargetsOn(sourceDbs, targetConnNode.getConnection());
                for (Map.Entry<ExportItem, t3.utils.tree.DatabaseNode> copyItemEnt : copyTargets.entrySet()) {
                    ExportItem copyParams = copyItemEnt.getKey();
                    t3.utils.tree.DatabaseNode sourceDb = copyItemEnt.getValue();

                    String sourceServerName = sourceDb.getConnection().getConnectionInfo().getName();
                    // The progress task is created only when a copy actually starts, so databases
                    // that end up with nothing to copy start no task.
                    LazyHolder<t3.utils.tasks.ProgressTask> taskStarter = new LazyHolder<>(() ->
                            createCopyTask(copyItemEnt, targetConnNode.getConnection(), sourceServerName));

                    if (copyParams.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
                        createNewTargetDatabase(targetConnNode, copyParams, sourceDb, taskStarter);

                    } else if (copyParams.getCopyMode() == CopyMode.REPLACE_TARGET) {
                        replaceTargetDatabase(targetConnNode, copyParams, sourceDb, taskStarter);

                    } else if (copyParams.getCopyMode() == CopyMode.APPEND) {
                        t3.utils.tree.DatabaseNode targetDb = targetConnNode.findDatabase(sourceDb.getName());
                        // APPEND copies into the existing target node; if findDatabase returns
                        // null, copyCollections returns without copying.
                        copyCollections(sourceDb, targetDb, taskStarter);

                    } else {
                        // Thrown for any other mode so the user sees an error instead of a silent
                        // skip.
                        throw new Exception("Not supported CopyMode: " + copyParams.getCopyMode().toLongDescription());
                    }
                }

            } catch(AppException stopException) {
                /* job has been cancelled */
                return;

            } catch(Exception ex) {
                Dialogs.showError(shell, "Process failed.", ex);
                return;
            }

        } else {
            String serverType = !targetIsConnected ? "target" : "source";
            Dialogs.showError(shell, "Copy Database", "Failed to read from " + serverType + " server.");
            getViewTree().refreshAll();
        }
    }

    private void replaceTargetDatabase(t3.utils.tree.ConnectionNode targetConnNode, ExportItem copyParams,
                                       t3.utils.tree.DatabaseNode sourceDb, LazyHolder<t3.utils.tasks.ProgressTask> taskStarter) throws Exception {
        String name = sourceDb.getName();
        t3.utils.tree.DatabaseNode database2delete = targetConnNode.findDatabase(name);
        // Wrapped in a one-element list because dropDatabases takes a list; if findDatabase
        // returns null the list holds a single null.
        List<t3.utils.tree.DatabaseNode> del = Arrays.asList(database2delete);

        // drop target database
        boolean deleted = CompletableFuture.runAsync(() -> {
            MongoDatabase db = targetConnNode.getConnection().getDatabase(name);
            db.drop();
        }).thenApply(v -> ! targetConnNode.getConnection().getDatabaseNames(true).contains(name)).join();

        if (deleted) {
            // The paste runs on the UI thread, where syncExec runs the tree removal at once, before the
            // replacement database is created; a failure there is logged and the copy goes on.
            WidgetUtils.syncExec(() -> dropDatabases(del));

        } else {
            throw new Exception("The target database wasn't deleted.");
        }

        // The replacement database is created from the target name chosen in the dialog, which for
        // REPLACE_TARGET is the source database name, so the new node takes the place of the
        // dropped one.
        String newDbName = resolveDatabaseNameOn(targetConnNode.getConnection(), copyParams.getTargetName());
        t3.utils.tree.DatabaseNode createdDb = new t3.utils.tree.DatabaseNode(newDbName, targetConnNode);
        // add collections for pasted database
        copyCollections(sourceDb, createdDb, taskStarter);
    }

    private void createNewTargetDatabase(t3.utils.tree.ConnectionNode targetConnNode, ExportItem copyParams,
                                         t3.utils.tree.DatabaseNode sourceDb, LazyHolder<t3.utils.tasks.ProgressTask> taskStarter) throws Exception {
        String newDbName = resolveDatabaseNameOn(targetConnNode.getConnection(), copyParams.getTargetName());
        t3.utils.tree.DatabaseNode createdDb = new t3.utils.tree.DatabaseNode(newDbName, targetConnNode);
        // add collections for pasted database
        copyCollections(sourceDb, createdDb, taskStarter);
    }

    private void showEmptyDatabasesWarning(List<t3.utils.tree.DatabaseNode> emptyDbs) {
        // Names are shown one per line, each in brackets, for example "[a]\n[b]".
        String emptyDbsS = emptyDbs.stream().map(db -> db.getName()).collect(Collectors.joining("]\n[", "[", "]"));

        String isAre = emptyDbs.size() == 1 ? " is" : " are";
        String dbNameStr = TextUtils.pluralize("database", emptyDbs.size() == 1);

        Dialogs.showWarning(shell,"Copy/Paste operation",
                "Operation can't be executed, as " + dbNameStr + isAre + " empty: \n" + emptyDbsS);
    }

    private t3.utils.tasks.ProgressTask createCopyTask(Map.Entry<ExportItem, t3.utils.tree.DatabaseNode> copyItemEnt,
                                                 Connection2 targetConn, String sourceServerName) {
        ExportItem copyParams = copyItemEnt.getKey();
        t3.utils.tree.DatabaseNode sourceDb = copyItemEnt.getValue();
        String targetServerName = targetConn.getConnectionInfo().getName();

        return navigator.getOperationsState().newTask().name("Copy Database")
                .flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .descriptions(new StyledString("Source DB: ").append(sourceDb.getDisplayName()).append(" @ ")
                                .append(sourceServerName),
                        new StyledString("Target DB: ").append(copyParams.getTargetName()).append(" @ ")
                                .append(targetServerName))
                .onCompletion((param) -> {
                    // The refresh runs on the UI thread once the whole copy task has finished.
                    WidgetUtils.syncExec(() -> getMongoService().revealNode(targetConn, null));
                    return null;
                }).build();
    }

    private String resolveDatabaseNameOn(Connection2 targetConn, String dbName) throws Exception {
        if (targetConn == null || dbName == null) {
            throw new IllegalArgumentException();
        }

        // A disconnected target is reported as a normal Exception, so copyDatabases shows it in an
        // error dialog.
        if (targetConn == null || !targetConn.isConnected()) {
            throw new Exception("Currently not connected");
        }

        // getDatabase runs on a pool thread and join() waits for it; the returned name is what the
        // driver resolved for the requested name.
        MongoDatabase db = CompletableFuture.supplyAsync(() -> targetConn.getDatabase(dbName)).join();
        return db.getName();
    }

    private Map<ExportItem, t3.utils.tree.DatabaseNode> mapCopyTargetsOn(List<t3.utils.tree.DatabaseNode> sourceDbs, Connection2 target) throws AppException {
        // System databases are offered in the copy dialog only when more than one database is
        // copied at once.
        boolean includeSystemDbs = sourceDbs.size() > 1;
        boolean isGlobalOverWrite = false;
        boolean hasShard = true;
        Map<ExportItem, t3.utils.tree.DatabaseNode> copyItems = new HashMap<>();
        // Target names are read once before the loop, so a name created earlier in this loop is
        // not in this list; those are tracked through copyItems instead.
        List<String> targetDbNames = target.getDatabaseNames(hasShard);
        ExportItem prevTarget = null;
        for (t3.utils.tree.DatabaseNode sourceDb : sourceDbs) {

            boolean dbNameInTargetExists = targetDbNames.contains(sourceDb.getName());

            // A name absent on the target is copied as a new database under the same name without
            // asking.
            if (!dbNameInTargetExists) {
                copyItems.put(new ExportItem(this, sourceDb.getName(), CopyMode.CREATE_NEW_TARGET, false), sourceDb);
                continue;
            }

            // After the user ticks "apply to all", later name clashes reuse the previous copy mode
            // without a dialog; a CREATE_NEW_TARGET choice gets its own unused copy name, since
            // the edited name belonged to only one database.
            if (isGlobalOverWrite && prevTarget != null) {
                String targetName = sourceDb.getName();
                if (prevTarget.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
                    Set<String> planned = copyItems.keySet().stream().map(ExportItem::getTargetName).collect(Collectors.toSet());
                    targetName = "Copy_of_" + sourceDb.getName();
                    for (int copyNo = 1; targetDbNames.contains(targetName) || planned.contains(targetName); copyNo++) {
                        targetName = String.format("Copy(%d)_of_%s", copyNo, sourceDb.getName());
                    }
                }
                copyItems.put(new ExportItem(this, targetName, prevTarget.getCopyMode(), prevTarget.isApplyToAll()), sourceDb);
                continue;
            }

            // Names already planned in this run are passed to the validator so two copies cannot
            // pick the same new name.
            Set<String> targetDbNamesSet = copyItems.keySet().stream().map(ExportItem::getTargetName).collect(Collectors.toSet());

            Optional<ExportItem> decisionOpt = promptCopyModeFor(
                    target, sourceDb.getName(), sourceDb.getConnection(), includeSystemDbs, targetDbNamesSet);

            // An empty result skips this database; the loop goes on with the next one.
            if (decisionOpt.isPresent()) {
                isGlobalOverWrite = decisionOpt.get().isApplyToAll();
                prevTarget = decisionOpt.get();
                copyItems.put(decisionOpt.get(), sourceDb);
            }
        }

        return copyItems;
    }

    private Optional<ExportItem> promptCopyModeFor(Connection2 target, String dbName,
                                                   Connection2 sourceConn, boolean includeSystemDbs,
                                                   Set<String> targetDbNamesSet) throws AppException {
        List<String> targetDbNames = target.getKnownDatabaseNames();

        CopyModeDialog dialog = new CopyModeDialog(shell,
                "Database with the name [" + dbName + "] already exists. Add database as a:",
                "Copy_of_" + dbName, createNameValidator(targetDbNames, targetDbNamesSet),
                dbName, sourceConn.getConnectionInfo().getName(), target.getConnectionInfo().getName(), includeSystemDbs);
        int result = dialog.open();
        if (result == Window.OK) {
            if (dialog.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
                // Only CREATE_NEW_TARGET takes the edited name from the dialog; other modes keep
                // the source name, as they write into the existing database.
                return Optional.of(new ExportItem(this, dialog.getValue(), CopyMode.CREATE_NEW_TARGET, dialog.isApplyToAll()));
            } else {
                return Optional.of(new ExportItem(this, dbName, dialog.getCopyMode(), dialog.isApplyToAll()));
            }
        } else if (result == 9) {
            return Optional.empty();
        } else if (result == Window.CANCEL || result == 7) {
            throw new AppException("Database copy/Paste operation canceled by user");
        }
        return Optional.empty();
    }

    private Function<String, Optional<String>> createNameValidator(List<String> targetDbNames,
                                                                   Set<String> targetDbNamesSet) {
        return (val) -> {
            // A name is rejected if it exists on the server or is already chosen as a target
            // earlier in the same run, before the general name rules are checked.
            if (targetDbNames.contains(val) || targetDbNamesSet.contains(val)) {
                return Optional.of("This name already exists.");
            }

            List<String> errors = DatabaseNameValidator.validate(val);

            if (errors.isEmpty()) {
                return Optional.empty();
            }

            // All rule violations are shown together, one per line.
            String errorMsg = String.join("\n", errors);
            return Optional.of(errorMsg);
        };
    }

    void copyCollections(t3.utils.tree.DatabaseNode sourceDb, t3.utils.tree.DatabaseNode targetDb, LazyHolder<t3.utils.tasks.ProgressTask> taskStarter) {
        // parameter validation
        if (sourceDb == null || targetDb == null) {
            return;
        }
        Connection2 sourceConn = sourceDb.getConnection();
        Connection2 targetConn = targetDb.getConnection();
        if (sourceConn == null || targetConn == null) {
            return;
        }

        // A database cannot be copied onto itself when both name and server match; the same name
        // on another server is allowed.
        if (sourceDb.getName().equals(targetDb.getName()) && sourceConn.isSameServer(targetConn)) {
            Dialogs.showError(getShell(), "Copy Collections",
                    "Cannot copy database '" + sourceDb.getName() + "' onto itself.");
            return;
        }

        // load source database collection names
        sourceConn.refreshDatabase(sourceDb.getName(), (exception) -> {
            if (getShell().isDisposed()) {
                return;
            }
            if (exception != null) {
                getShell().getDisplay().asyncExec(() ->
                        Dialogs.showError(getShell(), "Copy Database", "Failed to read source collection names", exception));
                return;
            }

            getShell().getDisplay().asyncExec(() -> {
                ConnectionTreeView navi = navigator.getResourceView();
                // The names read again reach the node that the copy reads, as Refresh Selected Item does.
                sourceDb.release();
                sourceDb.load(loaded -> {});
                sourceDb.forEachFolder((folder) -> {
                    // Folders are refreshed only while the tree widget still exists; the database
                    // node refresh below has no such check.
                    if (!WidgetUtils.isDisposed(navi.getTreeViewer().getTree()))
                        navi.getTreeViewer().refresh(folder, true);
                });
                navi.getTreeViewer().refresh(sourceDb, true);

                List<t3.utils.tree.CollectionNode> copyCollections = new ArrayList<>();
                copyCollections.addAll(sourceDb.getCollections());
                List<TableDataSource> copyViews = new ArrayList<>();

                // Views are copied only when they report themselves copyable; all collections are
                // copied.
                for (ViewNode view : sourceDb.getViews()) {
                    if (view.isCopyable()) {
                        copyViews.add(view);
                    }
                }

                copyCollectionBatch(copyCollections, copyViews, targetDb, true, taskStarter);
            });
        });
    }

    void copySelectedCollection() {
        TreeItem[] items = navigator.getResourceView().getSelectedItems();
        if (items == null || items.length == 0)
            return;

        Object data = items[0].getData();

        if (data instanceof t3.utils.tree.CollectionNode) {
            // System collections are not copied; the copy goes into the collection's own database
            // with no source folder and no progress task.
            if (((t3.utils.tree.CollectionNode) data).isSystem()) {
                return;
            }
            t3.utils.tree.CollectionNode collection = ((t3.utils.tree.CollectionNode) data);
            List<t3.utils.tree.CollectionNode> collections = new ArrayList<>();
            collections.add(collection);
            copyCollectionBatch(collections, null, collection.getDatabase(), false, LazyHolder.absent());
        }
    }



	void copyCollections(final List<t3.utils.tree.CollectionNode> documentFacade, final t3.utils.tree.ConnectionNode connectionFacade) {
		if (documentFacade == null || connectionFacade == null || documentFacade.isEmpty()) {
			return;
		}

		final List<String> n = connectionFacade.getDatabases().stream()
				.map(t3.utils.tree.DatabaseNode::getName)
				.collect(Collectors.toList());

		documentFacade.stream()
				.map(t3.utils.tree.CollectionNode::getDatabaseName)
				.collect(Collectors.toSet())
				.forEach(dbName -> {
					// Missing target databases are created first, so findDatabase below can
					// resolve the first source's database name on the target connection. n is
					// updated so that a name is created only once.
					if (!n.contains(dbName)) {
						createDatabase(connectionFacade, dbName);
						n.add(dbName);
					}
				});

		// The target database is chosen from the first source collection's database name only.
		final t3.utils.tree.DatabaseNode databaseFacade = connectionFacade.findDatabase(documentFacade.get(0).getDatabaseName());
		startCopyCollections(documentFacade, null, databaseFacade);
	}

	boolean startCopyCollections(final List<t3.utils.tree.CollectionNode> documentFacade, final List<TableDataSource> viewsFacade, final t3.utils.tree.DatabaseNode databaseFacade) {
		return copyCollectionBatch(documentFacade, viewsFacade, databaseFacade, true, LazyHolder.absent());
	}

	boolean copyCollectionBatch(final List<t3.utils.tree.CollectionNode> documentFacade, final List<TableDataSource> viewsFacade, final t3.utils.tree.DatabaseNode databaseFacade, final boolean overwrite, final LazyHolder waitHandler) {
		if (databaseFacade == null || databaseFacade.isReadOnly()) {
			return false;
		}

		if (documentFacade != null) {
			for (final t3.utils.tree.CollectionNode collectionFacade : documentFacade) {
				if (collectionFacade.getConnection() == null || !collectionFacade.getConnection().isConnected()) {
					Dialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
					return false;
				}
			}

			boolean existsTargetCollection = false;
			try {
				// Looking up validators talks to the source server. Any failure aborts the copy
				// with an error dialog instead of copying without the validator check.
				existsTargetCollection = documentFacade.stream().anyMatch(srcCollection -> hasDocumentValidator(srcCollection));
			} catch (Exception e) {
				Dialogs.showErrorWithDetails(getShell(), "Copy Collections / Views", "Failed to access source collections", e);
				return false;
			}
			// The warning appears only when some source has a validator and the target database
			// check returns false (or the check fails, which counts as false). Declining the
			// confirmation aborts the copy.
			if (existsTargetCollection
					&& ValidatorSupport.getOrDefault(() -> !ValidatorSupport.checkDatabaseValidation(databaseFacade.getConnection(), databaseFacade.getName()), false)
					&& !Dialogs.confirmWithToggle(getShell(), "Copy Collection",
					"Please note that document validator will not be copied.",
					"CopyCollectionsWithoutDocumentValidator")) {
				return false;
			}
		}

		final List<t3.utils.tree.CollectionNode> collectionFacades = new ArrayList<>();
		final List<TableDataSource> viewFacades = new ArrayList<>();
		if (documentFacade != null) collectionFacades.addAll(documentFacade);
		if (viewsFacade != null) viewFacades.addAll(viewsFacade);
		// The target's collection names are reloaded before copying, so clash detection in
		// copyCollectionsToTarget and copyViews sees the current state. The real work runs later
		// on the UI thread, so this method's true result only means the copy was started, not that
		// it finished.
		databaseFacade.getConnection().refreshDatabase(databaseFacade.getName(), error -> {
			// The callback may arrive after the window has closed. In that case nothing is shown.
			if (getShell().isDisposed()) {
				return;
			}
			if (error != null) {
				getShell().getDisplay().asyncExec(() -> {
					Dialogs.showErrorWithDetails(getShell(), "Copy Collections / Views", "Failed to read target collection/view names", error);
				});
				return;
			}
			getShell().getDisplay().asyncExec(() -> {
				final ConnectionTreeView viewer = navigator.getResourceView();
				databaseFacade.forEachChild(node -> {
					if (!WidgetUtils.isDisposed(viewer.getViewer().getTree())) {
						viewer.getViewer().refresh(node, true);
					}
				});
				// A failed tree refresh is only logged, so it never stops the copy.
				try {
					viewer.getViewer().refresh(databaseFacade, true);
				} catch (Exception e) {
					Logger.error(e);
				}

				// Views are copied only after the collection step returns true. A cancelled dialog
				// therefore skips them as well.
				if (copyCollectionsToTarget(collectionFacades, databaseFacade, overwrite, waitHandler)) {
					copyViews(viewFacades, databaseFacade, waitHandler);
				}
			});
		});
		return true;
	}

	public void copyIndexes(List<IndexCopy> indexNodes, ServerContext db) {
		if (indexNodes == null || indexNodes.isEmpty() || db == null) {
			return;
		}

		final Set<Document> allIndexes = new HashSet<>();
		try {
			for (IndexCopy indexNode : indexNodes) {
				Connection2 srcConnection = indexNode.getConnection();
				if (srcConnection.isClosed()) {
					throw new IllegalStateException("Source connection was closed.");
				}
				String srcDbName = indexNode.getDatabaseName();
				String srcColName = indexNode.getCollectionName();
				srcConnection.getMongoClient().getDatabase(srcDbName).getCollection(srcColName).listIndexes().into(allIndexes);
			}
		} catch (Exception ex) {
			Dialogs.showExceptionMessage(getShell(), "Failed to acquire index info.", ex);
			return;
		}

		// copy indexes
		IndexImporter importAction = new IndexImporter(db.getConnection(), db.getDatabaseName(), db.getCollectionName(), DocumentInsertionMode.ABORT);
		IndexConflictChecker checker = importAction.getConflictChecker();
		// Conflicts with the target's existing indexes stop the whole paste before anything is
		// imported.
		if (!checker.checkPasteConflicts(indexNodes, db.getIndexes(), msg -> Dialogs.showWarning(getShell(), "Process failed.", msg))) {
			return;
		}

		// Only the selected index names are kept. Every index of each source collection was
		// listed, and a set removes duplicates when several selected indexes share a collection.
		List<Document> allIndexesFiltered = allIndexes.stream()
				.filter(index -> indexNodes.stream().anyMatch(indexNode -> index.getString("name").equals(indexNode.getIndexName())))
				.toList();

		if (CollectionUtils.isEmpty(allIndexesFiltered)) {
			Dialogs.showWarning(getShell(), "Process failed.", "The source indexes do not exist anymore.");
			return;
		}

		// Indexes whose partial filter fails the check are dropped, with a warning. The rest are
		// still copied.
		List<Document> allIndexesFilteredFiltered = allIndexesFiltered.stream()
				.filter(index -> checker.checkPartialFilter(index, db, msg -> Dialogs.showWarning(getShell(), "Process failed.", msg))).collect(Collectors.toList());

		// This is deferred so the status and job start after the current UI event. The index
		// manager tab, if one is open for the target, shows an in-progress status.
		WidgetUtils.runDeferred(() -> {
			final Pair viewBundle = findExistingView(db.getConnection(), db.getDatabaseName(), db.getCollectionName());
			IndexManagerTab indexManagerTab = viewBundle != null ? (IndexManagerTab) viewBundle.getSecond() : null;
			if (null != indexManagerTab && CollectionUtils.isNotEmpty(indexNodes)) {
				indexManagerTab.getStatusBar().setStatus(indexNodes.size() > 1 ? "Copying indexes are in progress" :
								"Copying index is in progress",
						StatusType.IN_PROGRESS);
			}

			JobRunner.run(new CopyIndexesTask(this, importAction, allIndexesFilteredFiltered), null,
					new CopyIndexesCallback(this, indexManagerTab, indexNodes, db));
		});
	}

	/**
	 * Indexes are read straight from the server when the node has not loaded them yet. Otherwise
	 * the cached node list is used. Either way, the order of the names is not defined.
	 */
	public List<String> listIndexNames(t3.utils.tree.CollectionNode collectionFacade) {
		if (!collectionFacade.hasIndexesLoaded()) {
			final Set<Document> n = new HashSet<>();
			collectionFacade.getConnection().getMongoClient().getDatabase(collectionFacade.getDatabaseName()).getCollection(collectionFacade.getName()).listIndexes().into(n);
			return n.stream().map(document -> document.getString("name")).collect(Collectors.toList());
		} else {
			return collectionFacade.getIndexes().stream().map(index -> index.getName()).collect(Collectors.toList());
		}
	}

	public void copyCollectionWithChecks(List<t3.utils.tree.CollectionNode> collectionFacades, t3.utils.tree.CollectionNode collectionFacade) {
		//Check if source clients are alive
		for (final t3.utils.tree.CollectionNode collectionFacade2 : collectionFacades) {
			if (collectionFacade2.getConnection() == null || !collectionFacade2.getConnection().isConnected()) {
				Dialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
				return;
			}
		}

		boolean existsTargetCollection = collectionFacades.stream().anyMatch(srcCollection -> hasDocumentValidator(srcCollection));
		if (existsTargetCollection
				&& ValidatorSupport.getOrDefault(() -> !ValidatorSupport.checkCollectionValidation(collectionFacade.getConnection(), collectionFacade.getDatabase().getName(), collectionFacade.getName()), false)
				&& !Dialogs.confirmWithToggle(getShell(), "Copy Collection", "Please note that document validator will not be copied.",
				"CopyCollectionsWithoutDocumentValidator")) {
			return;
		}

		CollectionCopier copyService = new CollectionCopier(getCodeFacade(), getViewTree(), getMongoService(), getShell(), getSessionFacade());
		boolean changed = copyService.copyCollections(collectionFacades, collectionFacade);
		if (changed) {
			refreshView();
		}
	}

	/**
	 * Any failure while looking up the validator counts as "no validator".
	 */
	private boolean hasDocumentValidator(final t3.utils.tree.CollectionNode documentFacade) {
		final MongoDatabase database = documentFacade.getConnection().getDatabase(documentFacade.getDatabaseName());
		final String name = documentFacade.getName();
		Optional<?> result = ValidatorSupport.getOrDefault(() -> ValidatorSupport.findValidator(database, name), Optional.empty());
		return result.isPresent();
	}

	private boolean copyCollectionsToTarget(final List<t3.utils.tree.CollectionNode> rows, final t3.utils.tree.DatabaseNode to, final boolean overwriteTarget, final LazyHolder parentTask) {
		if (rows == null) {
			return true;
		}
		if (to == null) {
			return true;
		}
		if (to.getConnection() == null) {
			return true;
		}
		final List<ExportOptions> copySetting = new ArrayList<>();
		final Connection2 targetConnection = to.getConnection();
		// When listCollectionNames returns null, no row is treated as clashing and every
		// collection keeps its own name.
		final List<String> otherNames = targetConnection.listCollectionNames(to.getName(), true);

		boolean oneForEach = false;
		boolean allWithData = true;
		boolean allWithIndexes = true;
		DocumentInsertionMode allInsertMode = DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
		CopyMode allCopyMode = CopyMode.APPEND;

		for (int i = 0; i < rows.size(); i++) {
			final t3.utils.tree.CollectionNode row = rows.get(i);

			CopyMode copyMode = CopyMode.APPEND;
			DocumentInsertionMode insertMode = DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;

			boolean withData = true;
			boolean withIndexes = true;

			String newName = row.getName();
			if (otherNames != null && otherNames.contains(row.getName())) {
				// Once the user ticks "apply to all", later clashing rows skip the dialog and
				// reuse the stored choices. Rows that do not clash always keep the APPEND and
				// INSERT_WITH_NEW_ID_ON_CLASH defaults.
				if (!oneForEach) {
					final t3.utils.tree.DatabaseNode sourceDatabase = row.getDatabase();
					final Connection2 sourceConnection = sourceDatabase.getConnection();

					final String proposedName = uniqueCollectionCopyName(copySetting, otherNames, row);

					CopyOperation copyOperation = CopyOperation.DEFAULT;

					if ((Object) row instanceof ViewNode) {
						copyOperation = CopyOperation.REPLACE_ONLY;
					} else if (row.getDatabaseName().equals(to.getName()) && targetConnection.isSameServer(row.getConnection())) {
						copyOperation = overwriteTarget ? CopyOperation.COPY_INTO_SELF : CopyOperation.DUPLICATE;
					}

					boolean targetExists = ValidatorSupport.getOrDefault(() -> ValidatorSupport.checkCollectionValidation(targetConnection, to.getName(), proposedName), false) && hasDocumentValidator(row);
					// The third argument is true for every row except the last, so "apply to all"
					// is only offered while more rows follow.
					CopyCollectionDialog dialog = new CopyCollectionDialog(getShell(), proposedName, i < rows.size() - 1, true, targetExists, copyOperation);
					dialog.setSourceAndTarget(sourceConnection, sourceDatabase.getName(), row.getName(), targetConnection, to.getName(), row.getName());
					// This suggests creating a new target only for a single collection copied
					// within its own database node.
					if (rows.size() == 1 && sourceDatabase == to) {
						dialog.setCopyMode(CopyMode.CREATE_NEW_TARGET);
					}
					// Cancelling any dialog aborts the whole batch, including rows already
					// planned. The caller then skips copying views.
					if (dialog.open() != Dialog.OK) {
						return false;
					}

					copyMode = dialog.getCopyMode();
					insertMode = dialog.getInsertMode();
					withData = dialog.isCopyData();
					withIndexes = dialog.isCopyIndexes();
					// A new target collection cannot clash, so the insert mode is reset. Replacing
					// the target always overwrites existing documents, whatever the dialog
					// returned.
					if (copyMode == CopyMode.CREATE_NEW_TARGET) {
						newName = dialog.getNewName();
						insertMode = DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
					} else if (copyMode == CopyMode.REPLACE_TARGET) {
						insertMode = DocumentInsertionMode.OVERWRITE_EXISTING;
					}
					if (dialog.isApplyToAll()) {
						oneForEach = true;
						allCopyMode = copyMode;
						allInsertMode = insertMode;
						allWithData = withData;
						allWithIndexes = withIndexes;
					}
				} else {
					copyMode = allCopyMode;
					insertMode = allInsertMode;
					withData = allWithData;
					withIndexes = allWithIndexes;
					if (copyMode == CopyMode.CREATE_NEW_TARGET) {
						// With "apply to all" and a new target, each later row gets its own unique
						// name, because the name typed in the dialog belonged to only one row.
						newName = uniqueCollectionCopyName(copySetting, otherNames, row);
					}
				}
			}
			copySetting.add(new ExportOptions(row, copyMode, insertMode, newName, withData, withIndexes, false));
		}

		if (copySetting.isEmpty()) {
			return true;
		}

		//Show progress
		final t3.utils.tree.DatabaseNode firstSourceDb = copySetting.get(0).source.getDatabase();
		final Connection2 from = firstSourceDb.getConnection();
		// The parent task is resolved at most once and reused, so collections and views sharing a
		// LazyHolder attach under the same parent.
		Optional parent = parentTask.isResolved() ?
				parentTask.getResolved() : parentTask.resolve();
		TaskManager progress = navigator.getOperationsState();
		ProgressTask taskHandle = progress.newTask().parent((ProgressTask) parent.orElse(null))
				.titlePrefix("Copy Collections - ").flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.ADD_PROGRESS_AT_END).descriptions(
						new StyledString("Source DB: ").append(firstSourceDb.getStyledName()).append(" @ ").append(from.getProfile().getName()),
						new StyledString("Target DB: ").append(to.getStyledName()).append(" @ ").append(targetConnection.getProfile().getName()))
				.build();
		// Element 0 counts finished copies and element 1 holds the total. An array is used because
		// the lambdas below must change the count, and they cannot reassign a captured local. For
		// example, with 3 copies the task shows 0/3, then 1/3 and 2/3, and the third callback
		// completes it, which shows 3/3.
		final int[] progress2 = new int[]{0, copySetting.size()};
		taskHandle.update(progress2[0], progress2[1]);
		for (final ExportOptions row : copySetting) {
			// This runs for both success and failure, because errorHandler forwards to it, so
			// every sub-task advances the shared count exactly once. The counter is only touched
			// on the UI thread, so callbacks finishing concurrently cannot race on it.
			Function<String, Void> fxCompleted = errorText -> {
				WidgetUtils.runOnUiThread(() -> {
					progress2[0]++;
					if (progress2[0] >= progress2[1]) {
						taskHandle.complete();
					} else {
						taskHandle.update(progress2[0], progress2[1]);
					}
					navigator.getResourceView().refreshNode(to);
					navigator.getResourceView().refreshDatabase(to);
				});
				return null;
			};
			Consumer<Throwable> errorHandler = error -> {
				fxCompleted.apply(ErrorTextFormatter.format("", error));
			};
			ProgressTask subTask = progress.newTask()
					.parent(taskHandle)
					.onCompleted(fxCompleted)
					.onError(errorHandler)
					.label(row.source.getStyledName().append(" → ").append(row.target))
					.flags(ProgressFlag.ADD_PROGRESS_AT_END)
					.build();
			// Each copy reads from its own source collection's connection and database.
			DocsViewEvent docsViewEvent = appService.getDocsView().copyCollection(
					row.source.getConnection(), row.source.getDatabaseName(), row.source.getName(), subTask,
					targetConnection, to.getName(), row.target, row.insertMode,
					row.clashPolicy == CopyMode.REPLACE_TARGET, row.includeData, row.includeIndexes
			);
			subTask.attach(docsViewEvent);
			taskHandle.attach(docsViewEvent);
		}
		navigator.getOperationsView().addTask(taskHandle);
		navigator.refreshView();
		return true;
	}

	private String uniqueCollectionCopyName(final List<ExportOptions> copySetting, List<String> otherNames, final t3.utils.tree.CollectionNode row) {
		String newName = "";
		// The first candidate is "Copy_of_<name>", then "Copy(1)_of_<name>", "Copy(2)_of_<name>"
		// and so on. A candidate is rejected if it already exists on the target or is already
		// planned as a target earlier in this batch. For example, if "Copy_of_a" exists,
		// "Copy(1)_of_a" is returned.
		for (int copyNo = 0; copyNo < Integer.MAX_VALUE; copyNo++) {
			if (copyNo == 0) {
				newName = "Copy_of_" + row.getName();
			} else {
				newName = String.format("Copy(%d)_of_%s", copyNo, row.getName());
			}

			// Checking copySetting matters as well as otherNames. Two sources in one batch could
			// otherwise both be given the same new name, since neither exists on the target yet.
			boolean clash = otherNames.contains(newName);
			if (!clash) {
				for (ExportOptions exportOption : copySetting) {
					if (newName.equals(exportOption.target)) {
						clash = true;
						break;
					}
				}
			}
			if (!clash) {
				return newName;
			}
		}
		return newName;
	}

	private void copyViews(final List<TableDataSource> views, final t3.utils.tree.DatabaseNode to, final LazyHolder parentTask) {
		if (views == null) {
			return;
		}

		final List<ViewCopy> copySetting = new ArrayList<>();
		final Connection2 targetConnection = to.getConnection();
		for (final TableDataSource row : views) {
			String newName = row.getName();
			// For views, clashes are checked against names already in the target database node,
			// not against a fresh server listing.
			if (to.containsName(row.getName())) {
				//Determine a name for new copy
				for (int copyNo = 0; copyNo < Integer.MAX_VALUE; copyNo++) {
					if (copyNo == 0) {
						newName = "Copy_of_" + row.getName();
					} else {
						newName = String.format("Copy(%d)_of_%s", copyNo, row.getName());
					}
					boolean clash = to.containsName(newName);
					if (!clash) {
						for (final ViewCopy cp : copySetting) {
							if (newName.equals(cp.target)) {
								clash = true;
								break;
							}
						}
					}
					if (!clash) {
						break;
					}
				}
			}
			copySetting.add(new ViewCopy(row, newName));
		}

		if (copySetting.isEmpty()) {
			return;
		}

		final t3.utils.tree.DatabaseNode firstSourceDb = copySetting.get(0).source.getDatabase();
		final Connection2 from = firstSourceDb.getConnection();
		// Show progress
		Optional parent = parentTask.isResolved() ?
				parentTask.getResolved() : parentTask.resolve();
		TaskManager progress = navigator.getOperationsState();
		ProgressTask taskHandle = progress.newTask().parent((ProgressTask) parent.orElse(null))
				.titlePrefix("Copy Views - ")
				.flags(ProgressFlag.PROGRESS_IN_TITLE)
				.descriptions(new StyledString("Source DB: ").append(firstSourceDb.getStyledName()).append(" @ ").append(from.getProfile().getName()),
						new StyledString("Target DB: ").append(to.getStyledName()).append(" @ ").append(targetConnection.getProfile().getName()))
				.build();
		final int[] progress2 = new int[]{0, copySetting.size()};
		taskHandle.update(progress2[0], progress2[1]);
		for (final ViewCopy row : copySetting) {
			Function<String, Void> fxCompleted = errorText -> {
				WidgetUtils.runOnUiThread(() -> {
					progress2[0]++;
					if (progress2[0] >= progress2[1]) {
						taskHandle.complete();
					} else {
						taskHandle.update(progress2[0], progress2[1]);
					}
					navigator.getResourceView().refreshNode(to);
					navigator.getResourceView().refreshDatabase(to);
				});
				return null;
			};
			Consumer<Throwable> errorHandler = error -> {
				fxCompleted.apply(ErrorTextFormatter.format("", error));
			};
			ProgressTask subTask = progress.newTask()
					.parent(taskHandle)
					.onCompleted(fxCompleted)
					.onError(errorHandler)
					.label(row.source.getStyledName().append(" → ").append(row.target))
					.flags(ProgressFlag.INDETERMINATE_PROGRESS, ProgressFlag.ADD_PROGRESS_AT_END)
					.build();
			DocsViewEvent docsViewEvent = appService.getDocsView().copyViews(
					row.source.getViewInfo(), subTask,
					targetConnection, to.getName(), row.target
			);
			subTask.attach(docsViewEvent);
			taskHandle.attach(docsViewEvent);
		}
		navigator.getOperationsView().addTask(taskHandle);
		refreshView();
	}

	void addView() {
		ConnectionTreeView viewFacade = navigator.getResourceView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}

		final Object data = selectedElements[0].getData();
		final t3.utils.tree.DatabaseNode databaseFacade;
		if (data instanceof t3.utils.tree.DatabaseNode) {
			databaseFacade = (t3.utils.tree.DatabaseNode) data;
		} else if (data instanceof DatabaseContainer) {
			databaseFacade = ((DatabaseContainer) data).getDatabase();
		} else if (data instanceof t3.utils.tree.CollectionNode) {
			databaseFacade = ((t3.utils.tree.CollectionNode) data).getDatabase();
		} else {
			return;
		}

		final CollectionSelectionDialog dialog = new CollectionSelectionDialog(getShell(), databaseFacade.getConnection(), databaseFacade.getName(), "Add View",
				"Please enter the collection you want to create a view on:", false);
		if (dialog.open() != IDialogConstants.OK_ID) return;

		//Fetch result
		List<String> srcCollections = dialog.getSelectedCollections();
		if (srcCollections.size() != 1) {
			return;
		}

		openCreateView(databaseFacade.getConnection(), databaseFacade.getName(), srcCollections.get(0));
	}

	void editCollection() {
		ConnectionTreeView viewFacade = navigator.getResourceView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}
		final t3.utils.tree.DatabaseNode databaseFacade;
		final Object data = selectedElements[0].getData();

		if (data instanceof t3.utils.tree.DatabaseNode) {
			databaseFacade = (t3.utils.tree.DatabaseNode) data;
		} else if (data instanceof CollectionsFolder) {
			databaseFacade = ((CollectionsFolder) data).getDatabase();
		} else {
			return;
		}

		final CollectionOptionsDialog dialog = new CollectionOptionsDialog(getShell(), databaseFacade.getConnection(), databaseFacade.getName());
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}

		appService.saveCollection(
				databaseFacade, dialog.getCollectionName(),
				dialog.isCapped(),
				dialog.getMaxSize(),
				dialog.getMaxDocuments(),
				dialog.getValidator(),
				dialog.getValidationLevel(),
				dialog.getValidationAction(),
				dialog.getCollation(),
				dialog.getTimeField(),
				dialog.getMetaField(),
				dialog.getGranularity());
	}

	public void selectNode(Connection2 connectionFacade, t3.utils.tree.DatabaseNode n, NamedDataSource h, String type) {
		ConnectionTreeView codeViewNavigator = navigator.getResourceView();
		if (codeViewNavigator == null) {
			return;
		}
		codeViewNavigator.selectNode(connectionFacade, n, h, type);
	}

	public void selectDatabase(Connection2 connectionFacade, String database) {
		ConnectionTreeView codeViewNavigator = navigator.getResourceView();
		if (codeViewNavigator == null) {
			return;
		}
		codeViewNavigator.selectDatabase(connectionFacade, database);
	}

	void deleteCollection() {
		ConnectionTreeView viewFacade = navigator.getResourceView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}
		final t3.utils.tree.DatabaseNode databaseFacade;
		final Object data = selectedElements[0].getData();
		if (data instanceof t3.utils.tree.DatabaseNode) {
			databaseFacade = (t3.utils.tree.DatabaseNode) data;
		} else if (data instanceof DatabaseContainer) {
			databaseFacade = ((DatabaseContainer) data).getDatabase();
		} else {
			databaseFacade = null;
		}

		if (databaseFacade == null) {
			return;
		}

		// Read-only databases are skipped without any message.
		if (!databaseFacade.isReadOnly()) {
			appService.addGridFsBucket(databaseFacade);
		}
	}

	void deleteDatabase() {
		ConnectionTreeView viewFacade = navigator.getResourceView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}
		final t3.utils.tree.ConnectionNode connectionFacade;
		final Object data = selectedElements[0].getData();
		if (data instanceof t3.utils.tree.ConnectionNode) {
			connectionFacade = (t3.utils.tree.ConnectionNode) data;
		} else {
			return;
		}

		appService.createDatabase(connectionFacade);
	}

	void deleteSelected() {
		List<IndexNode> selected = navigator.getResourceView().getSelectedIndexes();
		if (selected.isEmpty() || ConnectionTreeView.isInvalidSelection(selected)) {
			return;
		}

		appService.dropIndexes(selected);
	}

	void setIndexHidden(boolean hidden) {
		List<IndexNode> selected = navigator.getResourceView().getSelectedIndexes();
		if (selected.isEmpty() || ConnectionTreeView.isInvalidSelection(selected)) {
			return;
		}

		if (hidden) {
			Telemetry.INSTANCE.logIndexHide();
		} else {
			Telemetry.INSTANCE.logIndexUnHide();
		}
		appService.updateIndexState(selected, hidden);
	}

	/**
	 * When a page is active and the window is not busy, the getter results are unused and the
	 * compare tab opens with no connection. Only tree selections of connection, database or
	 * collection nodes open it with a connection.
	 */
	void addIndex() {
		t3.utils.widgets.tabs.CollectionHandler activePageViewBundle = findActiveTab(workbench);
		if (activePageViewBundle != null && !busy) {
			activePageViewBundle.getConnection();
			activePageViewBundle.getDatabaseName();
			activePageViewBundle.getCollectionName();
		} else {
			ConnectionTreeView tree = navigator.getResourceView();
			TreeItem[] selectedConnections = tree.getSelectedItems();
			if (selectedConnections != null && selectedConnections.length != 0) {
				final Object data = selectedConnections[0].getData();
				if (data instanceof t3.utils.tree.ConnectionNode ||
						data instanceof t3.utils.tree.DatabaseNode ||
						data instanceof t3.utils.tree.CollectionNode) {
					// This cast assumes each of the three accepted node types is a
					// ConnectionNode2.
					t3.utils.tree.ConnectionNode2 n = (t3.utils.tree.ConnectionNode2) data;
					openCompareTab(n.getConnection(), n, workbench.getFocusedControl());
					return;
				}
			}
		}

		openCompareTab((Connection2) null, (t3.utils.tree.ConnectionNode2) null, workbench.getFocusedControl());
	}

	/**
	 * A name counts as invalid when it is null, empty or whitespace, or contains "<" or ">".
	 */
	private boolean isInvalidName(String v) {
		return StringUtils.isBlank(v) || v.contains("<") || v.contains(">");
	}



   /**
    * Opens a schema explorer tab. When the active collection tab can supply a valid name and
    * connection, the report is built from that tab. Otherwise it falls back to the selected item in
    * the navigator tree, and then to an empty untitled report.
    */
   void openSchemaTab()
   {
      if (!AppInfo.checkFeature(this.shell, EditionFeature.SCHEMA_EXPLORER))
         return;
      Report report;
      var activeHandler = findActiveTab(workbench);
      var treeItems = navigator.getResourceView().getSelectedItems();
      // Only the first selected tree item is looked at. An empty selection yields null, which leads
      // to the empty "Schema" report further down.
      Object selectedNode = ((treeItems == null || treeItems.length == 0) ? null : treeItems[0].getData());
      t3.utils.tree.NamedDataSource dataSource = null;

      if (selectedNode instanceof CollectionNode || selectedNode instanceof t3.utils.tree.TableDataSource)
      {
         dataSource = (t3.utils.tree.NamedDataSource) selectedNode;
      }

      // A busy opener, a null handler, an invalid collection name or a handler without a
      // connection all mean the active tab is ignored in favour of the tree item.
      if (activeHandler == null || busy || isInvalidName(activeHandler.getCollectionName()) || activeHandler.getConnection() == null)
      {
         if (selectedNode instanceof CollectionNode || selectedNode instanceof t3.utils.tree.TableDataSource)
         {
            // Table sources go through createForTable and collection nodes through create. Both
            // pass the same connection, database and name.
            if (dataSource instanceof t3.utils.tree.TableDataSource)
               report = Report.createForTable(dataSource.getConnection(), true, dataSource.getDatabaseName(), dataSource.getName());
            else
               report = Report.create(dataSource.getConnection(), true, dataSource.getDatabaseName(), dataSource.getName());
         }
         else
         {
            // No usable tab or tree item is available, so a blank report opens under the bare
            // title "Schema" and the qualified-title step is skipped.
            report = new Report();
            openSchemaExplorer(new StyledString("Schema"), report).setFocus();
            return;
         }
      }
      else
      {
         report = Report.create(activeHandler.getConnection(), true, activeHandler.getDatabaseName(), activeHandler.getCollectionName());

         // Only handlers that are report sources give their current query text and projection to
         // the report. Other handlers get just connection, database and collection.
         if (activeHandler instanceof ReportSource)
         {
            report.setQuery(((ReportSource) activeHandler).getQueryText());
            report.setProjection(((ReportSource) activeHandler).getProjectionText());
         }
      }
      var title = new StyledString("Schema: ");

      // A tree-derived report gets a title qualified by connection and database. A report built
      // from the active tab shows only the collection name.
      if (dataSource != null)
         title.append(Connection2.buildTitle(dataSource.getConnection(), dataSource.getDatabaseName(), report.getCollectionName()));
      else
         title.append(report.getCollectionName());

      openSchemaExplorer(title, report).setFocus();
   }

   /**
    * Makes sure the report's view or collection is loaded before the report opens. When loading is
    * deferred, the callback reopens the report on the UI thread.
    */
   private void connectAndOpenReport(ReportBinding binding, String reportName, Editor tabs)
   {
      var report = binding.getReport();
      Connection2 connection = report.getConnectionRef().get();

      if (report.isView())
      {
         // The callback can run off the UI thread, so asyncExec brings the tab work back onto the
         // display thread.
         var collection = connection.ensureViewLoaded(report.getDatabaseName(), (error) -> {
            Display.getDefault().asyncExec(() -> {
               openReportInView(binding, reportName, tabs);
            });
         });

         // A non-null result means the data is already loaded, so the report opens right away. A
         // null result leaves the opening to the callback.
         if (collection != null)
            openReportInView(binding, reportName, tabs);
      }
      else
      {
         var collection = connection.ensureCollectionLoaded(report.getDatabaseName(), true, (error) -> {
            Display.getDefault().asyncExec(() -> {
               openReportInView(binding, reportName, tabs);
            });
         });

         if (collection != null)
            openReportInView(binding, reportName, tabs);
      }
   }

   /**
    * Opens a report's binding in a view tab or a collection tab. It applies the bound filter,
    * names the tab after the report and loads the first page. If the target no longer exists, it
    * shows a message and opens nothing.
    */
   private void openReportInView(ReportBinding binding, String reportName, Editor tabs)
   {
      if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB))
         return;

      var report = binding.getReport();
      Connection2 connection = report.getConnectionRef().get();

      if (report.isView())
      {
         // The view is matched by exact name within the report's database. If nothing matches, the
         // result is null.
         var view = connection.listViews(report.getDatabaseName()).stream().filter((i) -> Objects.equals(i.name, report.getCollectionName())).findFirst().orElse(null);

         if (view == null)
         {
            Dialogs.showInfo(getShell(), "View could not be found.", "The view '" + report.getDatabaseName() + "." + report.getCollectionName() + "' on which this report is based, does no longer exist.");
            return;
         }
         var tab = openViewTab(tabs, binding.getDatabaseName(), view, report.getConnectionRef().get());
         tab.setDatabaseName(binding.getDatabaseName());
         tab.setCollectionName(binding.getCollectionName());
         tab.setReportName(reportName);

         // Document filters are turned to JSON text, and any other non-null filter uses its
         // toString. A missing filter becomes the empty query "{}".
         if (binding.getFilter() instanceof Document)
            tab.setQueryText(CollationConverter.toJsonText((Document) binding.getFilter()));
         else if (binding.getFilter() != null)
            tab.setQueryText(binding.getFilter().toString());
         else
            tab.setQueryText("{}");

         int pageSize;

         // The connection's own page size takes precedence, and the application-wide setting
         // applies only without a connection. The page loads from offset 0.
         if (connection != null)
         {
            pageSize = connection.getConnection().getPageSize();
         }
         else
         {
            pageSize = AppSettings.getInstance().getInitNumDocsInDocsView();
         }
         tab.runQueryPage(pageSize, 0);
      }
      else
      {
         // The collection list is matched by exact name. An empty Optional means the collection
         // was dropped after the report was saved.
         var collection = connection.listCollectionNames(report.getDatabaseName(), true).stream().filter((i) -> Objects.equals(i, report.getCollectionName())).findFirst();

         if (!collection.isPresent())
         {
            Dialogs.showInfo(getShell(), "Collection could not be found.", "The collection '" + report.getDatabaseName() + "." + report.getCollectionName() + "' on which this report is based, does no longer exist.");
            return;
         }
         var tab = openCollectionTabIn(tabs, binding.getDatabaseName(), binding.getCollectionName(), report.getConnectionRef().get());
         tab.setDatabaseName(binding.getDatabaseName());
         tab.setCollectionName(binding.getCollectionName());
         tab.setReportName(reportName);

         if (binding.getFilter() instanceof Document)
            tab.setFilterText(CollationConverter.toJsonText((Document) binding.getFilter()));
         else if (binding.getFilter() != null)
            tab.setFilterText(binding.getFilter().toString());
         else
            tab.setFilterText("{}");

         int pageSize;

         if (connection != null)
         {
            pageSize = connection.getConnection().getPageSize();
         }
         else
         {
            pageSize = AppSettings.getInstance().getInitNumDocsInDocsView();
         }
         tab.requery(pageSize, 0);
      }
   }

   /**
    * Each lookup returns the editor's tab of the given class, cast to that type. A null result
    * means no such tab is present.
    */
   ComparisonTab lookupComparisonTab(Editor tabs)
   {
      return (ComparisonTab) tabs.getTab(ComparisonTab.class);
   }

   ComparisonTab lookupComparisonManager(Editor tabs)
   {
      return (ComparisonTab) tabs.getTab(ComparisonTab.class);
   }

   StatsTab lookupStatsTab(Editor tabs)
   {
      return (StatsTab) tabs.getTab(StatsTab.class);
   }

   ContentTab lookupContentTab(Editor tabs)
   {
      return (ContentTab) tabs.getTab(ContentTab.class);
   }

   CollectionTab2 lookupCollectionTab2(Editor tabs)
   {
      return (CollectionTab2) tabs.getTab(CollectionTab2.class);
   }

   CollectionTab lookupCollectionTab(Editor tabs)
   {
      return (CollectionTab) tabs.getTab(CollectionTab.class);
   }

   CollectionEditor lookupCollectionEditor(Editor tabs)
   {
      return (CollectionEditor) tabs.getTab(CollectionEditor.class);
   }

   DocumentsTab lookupDocumentsTab(Editor tabs)
   {
      return (DocumentsTab) tabs.getTab(DocumentsTab.class);
   }

   BaseTab lookupBaseTab(Editor tabs)
   {
      return (BaseTab) tabs.getTab(BaseTab.class);
   }

   AggregationComposite lookupAggregation(Editor tabs)
   {
      return (AggregationComposite) tabs.getTab(AggregationComposite.class);
   }

   SearchTab lookupSearchTab(Editor tabs)
   {
      return (SearchTab) tabs.getTab(SearchTab.class);
   }

   ImportPage lookupImportPage(Editor tabs)
   {
      return (ImportPage) tabs.getTab(ImportPage.class);
   }

   ExportDialog lookupExportDialog(Editor tabs)
   {
      return (ExportDialog) tabs.getTab(ExportDialog.class);
   }

   /** The active tab folder of the tab area, whose top right holds the tab controls. */
   private static FocusableControl getTabControls(TabArea area)
   {
      return area.getFocusedControl();
   }

   /** The open export tab of the prototype's kind in this window, or the prototype itself where none is open. */
   ExportSourceView lookupExportSource(ExportSourceView prototype)
   {
      ExportSourceView open = workbench.getTab(prototype.getClass());
      return open != null ? open : prototype;
   }

   SqlImportPage lookupSqlImportPage(Editor tabs)
   {
      return (SqlImportPage) tabs.getTab(SqlImportPage.class);
   }

   ExportPanel lookupExportPanel(Editor tabs)
   {
      return (ExportPanel) tabs.getTab(ExportPanel.class);
   }

   ExportSession lookupExportSession(Editor tabs)
   {
      return (ExportSession) tabs.getTab(ExportSession.class);
   }

   ExportPage lookupExportPage(Editor tabs)
   {
      return (ExportPage) tabs.getTab(ExportPage.class);
   }

   ExportSettings lookupExportSettings(Editor tabs)
   {
      return (ExportSettings) tabs.getTab(ExportSettings.class);
   }

   EditorTab lookupEditorTab(Editor tabs)
   {
      return (EditorTab) tabs.getTab(EditorTab.class);
   }

   SqlTab lookupSqlTab(Editor tabs)
   {
      return (SqlTab) tabs.getTab(SqlTab.class);
   }

   QueryEditor lookupQueryEditor(Editor tabs)
   {
      return (QueryEditor) tabs.getTab(QueryEditor.class);
   }

   IndexManagerTab lookupIndexManagerTab(Editor tabs)
   {
      return (IndexManagerTab) tabs.getTab(IndexManagerTab.class);
   }

   ServerTab lookupServerTab(Editor tabs)
   {
      return (ServerTab) tabs.getTab(ServerTab.class);
   }

   ServerStatusTab lookupServerStatusTab(Editor tabs)
   {
      return (ServerStatusTab) tabs.getTab(ServerStatusTab.class);
   }

   ReportTab lookupReportTab(Editor editor)
   {
      return (ReportTab) editor.getTab(ReportTab.class);
   }

   ConsoleTab lookupConsoleTab(Editor tabs)
   {
      return (ConsoleTab) tabs.getTab(ConsoleTab.class);
   }

   ViewProvider lookupViewProvider(Editor tabs)
   {
      return (ViewProvider) tabs.getTab(ViewProvider.class);
   }

   ReschemaView lookupReschemaView(Editor tabs)
   {
      return (ReschemaView) tabs.getTab(ReschemaView.class);
   }

   DataMaskingTab lookupDataMaskingTab(Editor tabs)
   {
      return (DataMaskingTab) tabs.getTab(DataMaskingTab.class);
   }

   SqlMappingTab lookupSqlMappingTab(Editor tabs)
   {
      return (SqlMappingTab) tabs.getTab(SqlMappingTab.class);
   }

   FieldEditorTab lookupFieldEditorTab(Editor tabs)
   {
      return (FieldEditorTab) tabs.getTab(FieldEditorTab.class);
   }

   CollectionHandler lookupCollectionHandler(Editor tabs)
   {
      return (CollectionHandler) tabs.getTab(CollectionHandler.class);
   }

   TipsTab lookupTipsTab(Editor tabs)
   {
      return (TipsTab) tabs.getTab(TipsTab.class);
   }

   ScriptTab lookupScriptTab(Editor tabs)
   {
      return (ScriptTab) tabs.getTab(ScriptTab.class);
   }

   ResourceOwner lookupResourceOwner(Editor tabs)
   {
      return (ResourceOwner) tabs.getTab(ResourceOwner.class);
   }

   BookmarkTab lookupBookmarkTab(Editor tabs)
   {
      return (BookmarkTab) tabs.getTab(BookmarkTab.class);
   }

   AuditPanel lookupAuditPanel(Editor tabs)
   {
      return (AuditPanel) tabs.getTab(AuditPanel.class);
   }

   /**
    * Picks the documents view for the current context in a fixed order, each kind taken as soon
    * as it exists (a collection tab's whichever of its parts has the focus). The file editor is
    * checked after the content tab even though it is looked up before it. Returns null when none
    * is present.
    */
   protected DocsViewBase findActiveTabProvider(Editor tabs)
   {
      var collectionTab = lookupCollectionTab2(tabs);
      var inAppEditor = lookupDocumentsTab(tabs);
      var mongoViewer = lookupBaseTab(tabs);
      var aggregation = lookupAggregation(tabs);
      var sqlTab = lookupSqlTab(tabs);
      var fileEditor = lookupEditorTab(tabs);
      var blobManager = lookupContentTab(tabs);

      if (collectionTab != null)
      {
         return collectionTab;
      }
      else if (inAppEditor != null)
      {
         return inAppEditor;
      }
      else if (mongoViewer != null)
      {
         return mongoViewer;
      }
      else if (aggregation != null)
      {
         return aggregation.getActiveDocsView();
      }
      else if (sqlTab != null)
      {
         return sqlTab.getResultsView();
      }
      else if (blobManager != null)
      {
         return blobManager.getResultsView();
      }
      else if (fileEditor != null)
      {
         return fileEditor.getResultsView();
      }
      return null;
   }

   public ConnectionTreeView getViewTree()
   {
      return navigator.getResourceView();
   }

   public TaskManager getCodeFacade()
   {
      return navigator.getOperationsState();
   }

   public ResourceViewer getSessionFacade()
   {
      return navigator.getOperationsView();
   }

   public void refreshView()
   {
      navigator.refreshView();
   }

   public void collapseView()
   {
      navigator.collapseView();
   }

   public Optional findSelection()
   {
      return navigator.findSelection();
   }

   public String getLastSelectedLanguage()
   {
      return app.utils.uuid.AppContext.getInstance().getStore("CodeGeneration").get("lastSelectedLanguage");
   }

   /**
    * Registering the registry also installs this opener as its report handler. A report request
    * then arrives as binding, name and editor, and those arguments are cast accordingly.
    */
   public void setReportRegistry(t3.reports.view.ReportRegistry reportRegistry)
   {
      this.reportRegistry = reportRegistry;
      this.reportRegistry.setHandler((a, b, c) -> connectAndOpenReport((ReportBinding) a, (String) b, (Editor) c));
   }

   public t3.reports.view.ReportRegistry getReportRegistry()
   {
      return reportRegistry;
   }

   public void setMongoSession(AppController relationalSession)
   {
      this.appService = relationalSession;
   }

   public void setInput2(List list)
   {
      navigator.getResourceView().getViewer().setInput(list);
   }

   public void setEditable(boolean editable)
   {
      navigator.getResourceView().setEditable(editable);
   }

   private void openCsvImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);
      item.setText("CSV Import");
      tabs.showTab(item);

      ExportDialog dialog = ExportDialog.create(control, item, null, source, databaseName, collectionName);
      item.setControl(dialog);
      onImportTabFocused(getShell());
   }

   private void openCollectionImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);
      item.setText("Collection Import");
      tabs.showTab(item);

      ExportPage importWizard = ExportPage.create(control, item, source, databaseName, collectionName);
      item.setControl(importWizard);

      onImportTabFocused(getShell());
   }

   public ExportPanel openImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl origin)
   {
      Editor sash = origin.getEditor();
      // Position -1 is passed to createItem here, the same value openExportSession uses for its
      // position.
      ComboField item = sash.createItem(origin, -1, false);
      item.setShowClose(true);
      sash.showTab(item);

      ExportPanel fileImport = ExportPanel.create(origin, item, source, databaseName, collectionName);
      item.setControl(fileImport);

      onImportTabFocused(getShell());

      return fileImport;
   }

   public ExportSession openExportSession(ExportTarget target, FocusableControl control)
   {
      return openExportSessionAt(-1, target, control);
   }

   public ExportSession openExportSessionAt(int position, ExportTarget target, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, position, false);
      item.setShowClose(true);
      tabs.showTab(item);

      ExportSession panel = ExportSession.create(control, item, target.getSource().getConnectionName(), target, target.getOptions());
      item.setControl(panel);

      onImportTabFocused(getShell());

      return panel;
   }

   public void openExportTab(List selection, ExportFormat mode, String currentCollection)
   {
      FocusableControl control = workbench.getFocusedControl();
      openExportTabIn(selection, mode, currentCollection, control);
   }

   /**
    * Does nothing if the shell is disposed, or if the active editor is missing or disposed. For
    * mongodump exports, it first needs a session for every selected source.
    */
   public void openExportTabIn(List selection, ExportFormat mode, String currentCollection, FocusableControl control)
   {
      if (getShell().isDisposed())
         return;

      // A session is requested for each source only in mongodump mode. Other formats open without
      // that check.
      if (ExportFormat.MONGODUMP.equals(mode))
      {
         if (hasUnlicensedItems(selection))
            return;
      }
      Telemetry.INSTANCE.logOpenExportTab(selection, mode, currentCollection);

      Editor tabs = control.getEditor();

      if (tabs == null || tabs.isDisposed())
         return;

      // The item is added to the editor only after its settings are configured and its control is
      // set.
      ComboField item = tabs.createExportItem(control);
      item.setShowClose(true);
      ExportSettings fileExport = ExportSettings.create(control, item);
      fileExport.configure(selection, mode);
      item.setText("Export");
      item.setControl(fileExport);
      tabs.showTab(item);
      onImportTabFocused(getShell());
   }

   // True as soon as no session could be obtained for one of the selected sources
   private boolean hasUnlicensedItems(List selection)
   {
      var found = false;

      for (var n : selection)
      {
         SerializableExportSource expSource = (SerializableExportSource) n;

         var prompt = new ConnectionPrompt(AppSettings.getInstance());
         var createSession = prompt.requestSession(getShell(), expSource.getConnection());
         Object session = createSession.get();

         if (session == null)
         {
            found = true;
            break;
         }
      }
      return found;
   }

   public void openJsonImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);

      ImportPage importWizard = ImportPage.create(control, item, source, databaseName, collectionName);
      item.setText("JSON Import");
      item.setControl(importWizard);
      tabs.showTab(item);

      onImportTabFocused(getShell());
   }

   /** Opens a restore tab for a mongodump archive that restores into the given connection. */
   private void importBsonArchive(Connection2 target, String databaseName, String collectionName, FocusableControl control)
   {
      openRestoreTab(new BsonArchiveImportTab(), target, "BSON Archive Import", control);
   }

   /** Opens a restore tab for a mongodump folder that restores into the export's connection. */
   private void importBsonFolder(BSONMultiExport export, FocusableControl control)
   {
      BsonFolderImportTab state = new BsonFolderImportTab();
      if (StringUtils.isNotBlank(export.getFolder()))
         state.put("folder", export.getFolder());
      Connection2 target = export.getConnectionId() == null ? null : appService.findConnection(export.getConnectionId());
      openRestoreTab(state, target, "BSON Folder Import", control);
   }

   private void openRestoreTab(t3.utils.session.DocumentNode state, Connection2 target, String title, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);
      item.setText(title);
      tabs.showTab(item);

      TabPage page = state.createTabPage(new ArgumentMap("parent", control, "connection", target,
            "tabItem", new ContentTabItem(item)));
      item.setControl((Control) page);
      onImportTabFocused(getShell());
   }

   /**
    * Returns false, without logging telemetry or opening a tab, when SQL import is not enabled for
    * this edition.
    */
   private boolean openSqlImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      if (!AppInfo.checkFeature(shell, EditionFeature.SQL_IMPORT))
         return false;
      Telemetry.INSTANCE.logOpenedSqlImportTab();

      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);

      SqlImportPage importWizard = SqlImportPage.create(control, item, source, databaseName, collectionName);
      item.setControl(importWizard);
      tabs.showTab(item);

      onImportTabFocused(getShell());

      return true;
   }

   /**
    * Returns false when reschema is not enabled. Otherwise it always opens the tab and returns
    * true, whether or not a unit is added.
    */
   private boolean openReschemaTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      if (!AppInfo.checkFeature(shell, EditionFeature.RESCHEMA))
         return false;

      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);
      item.setText("Reschema");

      ReschemaView view = ReschemaView.create(control, item);
      item.setControl(view);
      tabs.showTab(item);

      // An initial unit is offered only for a concrete user collection. A missing source, an empty
      // database or collection name, or a "system." collection opens the view without a unit.
      if (source != null && !Strings.isNullOrEmpty(databaseName) && !Strings.isNullOrEmpty(collectionName) && !collectionName.startsWith("system."))
      {
         var dialogInput = new UnitDialogInput("Add new reschema unit", false, true, true, new ScanConfig());

         // The unit is added only when the dialog returns 0. It is keyed by the connection's id
         // together with the database and collection names.
         if (new ExportWizardDialog(getShell(), dialogInput).open() == Window.OK)
            view.addUnit(dialogInput.getResult(), new CollectionRef(source.getId(), databaseName, collectionName));
      }
      return true;
   }



    public MapReduceTab openMapReduceTab(final FocusableControl pane, final Connection2 connection, final String database, final String collection, final String query, final String sort, final String limit) {
        // Returns null without opening a tab when the edition lacks map-reduce.
        if (!AppInfo.checkFeature(this.getShell(), EditionFeature.MAP_REDUCE)) {
            return null;
        }
        Telemetry.INSTANCE.logOpenedMapReduceScreen();
        final Editor editor = pane.getEditor();
        final ComboField tabItem = editor.addTab(pane);
        final MapReduceTab mapReduceTab = MapReduceTab.create(pane, this, connection, database, collection, query, sort, limit, tabItem);
        editor.showTab(tabItem);
        return mapReduceTab;
    }
    
    public boolean openMigrationToSql(final Connection2 migrationT, final List list, final FocusableControl focusableControl) {
        if (!AppInfo.checkFeature(this.shell, EditionFeature.SQL_MIGRATION)) {
            return false;
        }
        Telemetry.INSTANCE.logOpenedMigrationToSqlTab();
        final Editor editor = focusableControl.getEditor();
        final ComboField tabItem = editor.createTab(focusableControl, false);
        tabItem.setShowClose(true);
        tabItem.setText("Migration To SQL");
        final MigrationToSqlTab migrationTabToSql = MigrationToSqlTab.create(focusableControl, tabItem, migrationT, list);
        tabItem.setControl(migrationTabToSql);
        editor.showTab(tabItem);
        // Initialization waits until the tab widget is ready, so it runs after the tab is shown,
        // not during create.
        WidgetUtils.runWhenReady(migrationTabToSql, (Runnable)migrationTabToSql::initialize);
        this.resetActions(this.getShell());
        return true;
    }
    
    private boolean openMigrationFromSql(final UUID connectionId, final String database, final FocusableControl pane) {
        if (!AppInfo.checkFeature(this.shell, EditionFeature.SQL_MIGRATION)) {
            return false;
        }
        Telemetry.INSTANCE.logOpenedMigrationFromSqlTab();
        final Editor editor = pane.getEditor();
        final ComboField tabItem = editor.createTab(pane, false);
        tabItem.setShowClose(true);
        tabItem.setText("Migration From SQL");
        tabItem.setControl(MigrationFromSqlTab.create(pane, tabItem, connectionId, database));
        editor.showTab(tabItem);
        this.resetActions(this.getShell());
        return true;
    }
    
    public boolean openIntelliShell(final List list, final FocusableControl focusableControl) {
        Telemetry.INSTANCE.logIntelliShellScriptTabOpened();

        final Editor editor = focusableControl.getEditor();
        // A missing or disposed editor returns false before any tab is created, though telemetry
        // is already logged.
        if (editor == null || editor.isDisposed()) {
            return false;
        }
        final ComboField tabItem = editor.createTab(focusableControl, false);
        tabItem.setShowClose(true);
        tabItem.setText("IntelliShell Script");
        final IntelliShellTab intelliShell2 = IntelliShellTab.create(focusableControl, tabItem);
        // A null or empty list opens the shell with no data sources.
        if (CollectionUtils.isNotEmpty(list)) {
            for (final ExportDataSource exportDataSource : (List<ExportDataSource>) list) {
                intelliShell2.addDataSource(exportDataSource);
            }
        }
        tabItem.setControl(intelliShell2);
        editor.showTab(tabItem);
        return true;
    }
    
    public StoredFunctionsTab getSelectedNode() {
        final TreeItem[] selection = this.navigator.getResourceView().getSelectedItems();
        // Only the first selected tree item is used; with nothing selected, null is returned.
        if (selection != null && selection.length != 0) {
            return this.openStoredFunctions((Object) selection[0].getData());
        }
        return null;
    }
    
    public CollectionView openCollectionTab(final String s, final String s2, final Connection2 collectionViewT) {
        if (!AppInfo.checkFeature(this.getShell(), EditionFeature.COLLECTION_TAB)) {
            return null;
        }
        return this.openCollectionTabIn(this.workbench, s, s2, collectionViewT);
    }
    
    public StoredFunctionsTab openStoredFunctions(final Object obj) {
        if (obj == null) {
            return null;
        }
        final DatabaseNode databaseNode;
        // Any of these node types resolves to its database; other types return null and log
        // nothing.
        if (obj instanceof DatabaseNode) {
            databaseNode = (DatabaseNode)obj;
        }
        else if (obj instanceof ChildNode) {
            databaseNode = ((ChildNode)obj).getDatabaseNode();
        }
        else if (obj instanceof CollectionNode) {
            databaseNode = ((CollectionNode)obj).getDatabaseNode();
        }
        else if (obj instanceof IndexesNode) {
            databaseNode = ((IndexesNode)obj).getDatabaseNode();
        }
        else {
            if (!(obj instanceof IndexEntryNode)) {
                return null;
            }
            databaseNode = ((IndexEntryNode)obj).getDatabaseNode();
        }
        Telemetry.INSTANCE.logOpenedStoredJsManager();
        final Connection2 connection = databaseNode.getConnectionNode().getConnection();
        final FocusableControl pane = this.workbench.getFocusedControl();
        final ComboField comboField = this.workbench.addTab(pane);
        comboField.setShowClose(true);
        comboField.setText("Stored Functions: " + databaseNode.getName());
        final StoredFunctionsTab storedFunctionsTab = StoredFunctionsTab.create(pane, this, connection, databaseNode.getName());
        comboField.setControl(storedFunctionsTab);
        this.workbench.showTab(comboField);
        return storedFunctionsTab;
    }
    
    public CollectionTab openViewTab(final Editor editor, final String s, final IndexSpec indexSpec, final Connection2 collectionViewT) {
        final FocusableControl pane = editor.getFocusedControl();
        final ComboField tabItem = editor.addTab(pane);
        tabItem.setShowClose(true);
        final CollectionTab tab = CollectionTab.create(pane, this, collectionViewT, tabItem, s, indexSpec);
        editor.showTab(tabItem);
        return tab;
    }
    
    public TabManager getTabManager() {
        return this.notificationArea;
    }
    
    private DetailTab openDetailTab(final String s, final Connection2 detailTabT, final String s2, final String s3, final String s4) {
        final FocusableControl pane = this.workbench.getFocusedControl();
        final ComboField tabItem = this.workbench.createTab(pane, false);
        final DetailTab detailTab = DetailTab.create(pane, this, detailTabT, s2, s3, s4, tabItem);
        tabItem.setShowClose(true);
        tabItem.setText(s);
        this.workbench.showTab(tabItem);
        return detailTab;
    }
    
    private ComboField openControlTab(final String text, final t3.utils.widgets.tabs.ItemHandler control) {
        final ComboField tabItem = this.workbench.addTab(this.workbench.getFocusedControl());
        tabItem.setShowClose(true);
        tabItem.setText(text);
        tabItem.setControl(control);
        this.workbench.showTab(tabItem);
        return tabItem;
    }
    
    void openSearchTab(final FocusableControl pane, final Connection2 connection, final String database, final String collection) {
        if (!AppInfo.checkFeature(this.getShell(), EditionFeature.VALUE_SEARCH)) {
            return;
        }
        final Editor editor = pane.getEditor();
        if (editor == null || editor.isDisposed()) {
            return;
        }
        // Without a known server version, the user is asked for one; declining cancels the tab.
        if (!connection.hasServerVersion()) {
            if (!this.promptServerVersion(pane.getEditor().getShell(), connection, "Search Screen")) {
                return;
            }
        }
        Telemetry.INSTANCE.logOpenedSearchTab();
        this.openSearchTab(pane, database, collection, connection);
    }
    
    t3.eldanex.gui.gridfs.CollectionEditor openBucketTab(final String database, final String bucket, final Connection2 connection) {
        final FocusableControl pane = this.workbench.getFocusedControl();
        final ComboField tabItem = this.workbench.addTab(pane);
        tabItem.setShowClose(true);
        tabItem.setText(Connection2.buildTitle(connection, database, bucket));
        final t3.eldanex.gui.gridfs.CollectionEditor editor = t3.eldanex.gui.gridfs.CollectionEditor.create(pane, this, connection, database, bucket, tabItem);
        this.workbench.showTab(tabItem);
        return editor;
    }
    
    public void refreshActiveTab() {
        final FocusableControl pane = this.workbench.getFocusedControl();
        this.refreshTab(pane);
    }
    
    public void reloadActiveTab() {
        final FocusableControl pane = this.workbench.getFocusedControl();
        this.reloadTab(pane);
    }
    
    public void reloadTab(final FocusableControl focusableControl) {
        final ConnectionTreeView viewTree = this.navigator.getResourceView();
        viewTree.reload(focusableControl);
    }
    
    public void refreshTab(final FocusableControl pane) {
        final Editor editor = pane.getEditor();
        if (editor == null || editor.isDisposed()) {
            return;
        }
        final DataSourceTab activeTab = this.findActiveTab(editor);
        final ConnectionTreeView viewTree = this.navigator.getResourceView();
        // While the tree is locked or this opener is busy, the active tab is ignored and the tree
        // handles the request.
        if (viewTree.isFocused() || this.busy) {
            viewTree.openMapReduce();
            return;
        }
        // Map-reduce opens from the active tab only when it names both a database and a
        // collection; otherwise the tree's own map-reduce action runs.
        if (activeTab != null && !this.isInvalidName(activeTab.getDatabaseName()) && !this.isInvalidName(activeTab.getCollectionName())) {
            if (activeTab instanceof MapReduceHandler) {
                // A tab can implement MapReduceHandler and still be a CollectionTab; those are
                // views and get an info dialog instead.
                if (activeTab instanceof CollectionTab) {
                    Dialogs.showInfo(this.getShell(), "Map-Reduce Tab", "Views do not support Map-Reduce operations");
                }
                else {
                    // The limit is turned into text by string concatenation, so a numeric limit of
                    // 50 becomes "50".
                    this.openMapReduceTab(pane, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(), ((MapReduceHandler)activeTab).getQueryText(), ((MapReduceHandler)activeTab).getSortText(), ((MapReduceHandler)activeTab).getLimit() + "");
                }
            }
            else {
                this.openMapReduceTab(pane, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(), null, null, null);
            }
        }
        else {
            viewTree.openMapReduce();
        }
    }
    
    public void removeFunctions(final Connection2 connection, final String database, final List functionNames) {
        // An empty list returns before any open tab is touched.
        if (this.shell.isDisposed() || functionNames.isEmpty()) {
            return;
        }
        // Open stored-function tabs are updated before the tree, and still are when the database
        // node is later missing.
        this.tabsFor(StoredFunctionsTab.class, connection, database).forEach(storedFunctionsTab -> storedFunctionsTab.removeFunctions(functionNames));
        final ConnectionTreeView viewTree = this.navigator.getResourceView();
        final DatabaseNode databaseNode = viewTree.findDatabaseNode(connection, database);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + database + "@" + connection.getDisplayName());
            return;
        }
        final t3.utils.tree.ConnectionNode2 functionsFolder = databaseNode.findChild("Functions");
        // Names with no matching tree entry are dropped, so only entries that exist are removed
        // and the tree refreshes only if any were found.
        final List list = (List) ((List<String>) functionNames).stream().map(functionsFolder::findChild).filter(Objects::nonNull).collect(Collectors.toList());
        if (!list.isEmpty()) {
            list.forEach((Consumer<t3.utils.tree.ConnectionNode2>) t3.utils.tree.ConnectionNode2::remove);
            viewTree.getViewer().refresh(functionsFolder);
        }
    }
    
    public void removeNodes(final List nodes) {
        if (this.shell.isDisposed()) {
            return;
        }
        final Set set = new HashSet();
        final Set set2 = new HashSet();
        for (final t3.utils.tree.NamedDataSource namedDataSource : (List<t3.utils.tree.NamedDataSource>) nodes) {
            final DatabaseNode databaseNode = namedDataSource.getDatabaseNode();
            if (databaseNode == null) {
                // An early return here leaves every later node unprocessed and skips the tree
                // refresh below, though tabs and nodes already handled stay removed.
                return;
            }
            final ConnectionNode connectionNode = databaseNode.getConnectionNode();
            if (connectionNode == null) {
                return;
            }
            final Connection2 connection = connectionNode.getConnection();
            if (connection == null) {
                return;
            }
            MongoConnectionInfo mongo = connection.getConnectionInfo();
            if (mongo == null) {
                return;
            }
            // Each touched database is collected once, so the viewer refresh below runs once per
            // database however many nodes share it.
            set.add(databaseNode);
            if (namedDataSource instanceof CollectionNode) {
                connection.removeCollection(databaseNode.getName(), namedDataSource.getName());
                // Time-series collections pair with a bucket collection, so their databases also
                // need a full refreshDatabase, not just a viewer refresh.
                if (((CollectionNode)namedDataSource).isTimeSeries()) {
                    set2.add(namedDataSource.getDatabaseNode());
                }
            } else if (namedDataSource instanceof t3.utils.tree.TableDataSource) {
                connection.removeCollection(databaseNode.getName(), namedDataSource.getName());
            }
            // Connection info is read again after the removal calls, so the tab match below
            // compares against the connection's current state.
            mongo = connection.getConnectionInfo();
            for (final Editor editor : (Collection<Editor>) Editor.getAll()) {
                if (editor != null) {
                    if (editor.isDisposed()) {
                        continue;
                    }
                    final ComboField[] tabItems = editor.getTabItems();
                    for (int length2 = tabItems.length, j = 0; j < length2; ++j) {
                        final ComboField comboField = tabItems[j];
                        final t3.utils.widgets.tabs.ItemHandler itemHandler = comboField.getHandler();
                        // isTabOf also accepts every CollectionViewer and IndexManagerTab whatever
                        // the node type, so those tabs close whenever their connection, database
                        // and name match.
                        if (this.isTabOf(namedDataSource, itemHandler)) {
                            final DataSourceTab availableInterface2 = (DataSourceTab)itemHandler;
                            // Tabs with no connection are skipped; the rest must share equal
                            // connection info, not just the same Connection2 instance.
                            if (availableInterface2.getConnection() != null && mongo.equals(availableInterface2.getConnection().getConnectionInfo())) {
                                if (databaseNode.getName().equals(availableInterface2.getDatabaseName())) {
                                    String substring;
                                    // Bucket editors are keyed by bucket name, other tabs by the
                                    // node's own name.
                                    if (availableInterface2 instanceof t3.eldanex.gui.gridfs.CollectionEditor) {
                                        substring = namedDataSource.getBucketName();
                                    }
                                    else {
                                        substring = namedDataSource.getName();
                                    }
                                    if (substring == null) {
                                        // A null name becomes empty so the equals calls below
                                        // cannot throw; such a tab can still close if its compared
                                        // name is also empty.
                                        substring = "";
                                    }
                                    // A view closes an aggregation tab only when that tab edits
                                    // this very view; other aggregation tabs are left open.
                                    if (namedDataSource instanceof t3.utils.tree.TableDataSource && itemHandler instanceof AggregationComposite) {
                                        final AggregationComposite aggregationComposite = (AggregationComposite)availableInterface2;
                                        if (aggregationComposite.isViewEditor() && substring.equals(aggregationComposite.getViewName())) {
                                            comboField.dispose();
                                        }
                                    }
                                    else if (substring.equals(availableInterface2.getCollectionName())) {
                                        comboField.dispose();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A bucket-backed collection also drops its matching child node, so no orphan entry is
            // left in the tree.
            if (namedDataSource.isBucketCollection()) {
                final BucketNode childNode = databaseNode.findBucket(namedDataSource.getBucketName());
                if (childNode != null) {
                    childNode.remove();
                }
            }
            // The node is removed only after its tabs are closed, since the matching above reads
            // the node's name and bucket name.
            namedDataSource.remove();
        }
        final TreeViewer viewer = this.navigator.getResourceView().getViewer();
        // The refresh is deferred to after the loop so each database is redrawn once, including
        // its label via update.
        for (final DatabaseNode databaseNode : (Set<DatabaseNode>) set) {
            viewer.refresh(databaseNode, true);
            viewer.update(databaseNode, (String[])null);
        }
        for (final DatabaseNode databaseNode : (Set<DatabaseNode>) set2) {
            this.getViewTree().refreshDatabase(databaseNode);
        }
    }
    
    public void updateBuckets(final List indexNodes) {
        if (this.shell.isDisposed()) {
            return;
        }
        final Set set = new HashSet();
        for (final t3.utils.tree.IndexNode indexNode : (List<t3.utils.tree.IndexNode>) indexNodes) {
            // A node whose parent has no collection is skipped without affecting the rest of the
            // batch.
            final CollectionNode collectionNode = indexNode.getParent().getCollectionNode();
            if (collectionNode == null) {
                continue;
            }
            collectionNode.addIndex(indexNode);
            final ConnectionTreeView viewTree = this.navigator.getResourceView();
            final Pair selectDatabase = this.findExistingView(indexNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName());
            // Clearing the selection in a matching index manager tab keeps it from holding an
            // index that has just changed.
            if (null != selectDatabase) {
                ((IndexManagerTab)selectDatabase.getSecond()).setSelectedIndex(null);
            }
            viewTree.getViewer().refresh(collectionNode, true);
            viewTree.getViewer().update(collectionNode, (String[])null);
            // Only time-series collections and their system.buckets. counterparts are kept; the
            // pair is revealed once each after the loop.
            if (!collectionNode.isTimeSeries() && !collectionNode.getName().startsWith("system.buckets.")) {
                continue;
            }
            set.add(collectionNode);
        }
        if (CollectionUtils.isNotEmpty((Collection)set)) {
            set.forEach((Consumer<CollectionNode>)(changedNode -> {
                // For a bucket named system.buckets.weather the paired collection is weather; in
                // the other branch, weather maps to system.buckets.weather.
                if (changedNode.getName().startsWith("system.buckets.")) {
                    final CollectionNode bucketNode = changedNode;
                    final CollectionNode collectionNode = bucketNode.getDatabaseNode().findCollection(bucketNode.getName().replace("system.buckets.", ""));
                    this.getViewTree().revealNode(collectionNode);
                }
                else {
                    final t3.utils.tree.BucketNode bucketNode = changedNode.getDatabaseNode().findBucket("system.buckets." + changedNode.getName());
                    this.getViewTree().revealNode(bucketNode);
                }
            }));
            // One event is posted per batch, and only when at least one time-series side changed.
            EventBus.getInstance().post(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }
    
    private boolean isTabOf(final t3.utils.tree.NamedDataSource obj, final t3.utils.widgets.tabs.ItemHandler obj2) {
        return (obj instanceof CollectionNode && ((obj2 instanceof CollectionView) || (obj2 instanceof t3.eldanex.gui.gridfs.CollectionEditor))) || (obj instanceof t3.utils.tree.TableDataSource && (obj2 instanceof CollectionTab || obj2 instanceof AggregationComposite)) || obj2 instanceof CollectionViewer || obj2 instanceof IndexManagerTab;
    }
    
    public void onBucketChanged(final t3.utils.tree.IndexNode indexNode) {
        if (this.shell.isDisposed()) {
            return;
        }
        final CollectionNode collectionNode = indexNode.getParent().getCollectionNode();
        collectionNode.updateIndex(indexNode);
        final ConnectionTreeView viewTree = this.navigator.getResourceView();
        final Pair selectDatabase = this.findExistingView(indexNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName());
        if (null != selectDatabase) {
            ((IndexManagerTab)selectDatabase.getSecond()).setSelectedIndex(null);
        }
        // The whole database is refreshed, not just the collection, since a paired bucket or
        // collection node may also need redrawing.
        viewTree.getViewer().refresh(collectionNode.getDatabaseNode(), true);
        viewTree.getViewer().update(collectionNode, (String[])null);
        // A time-series collection and its bucket are checked separately so the partner node on
        // the other side is revealed.
        if (collectionNode.isTimeSeries()) {
            viewTree.revealNode(collectionNode.getDatabaseNode().findBucket("system.buckets." + collectionNode.getName()));
            EventBus.getInstance().post(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
        else if (collectionNode.getName().startsWith("system.buckets.")) {
            viewTree.revealNode(collectionNode.getDatabaseNode().findCollection(collectionNode.getName().replace("system.buckets.", "")));
            EventBus.getInstance().post(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }
    
    public void openConnection(final UUID uuid, final Consumer consumer, final Consumer consumer2) {
        if (uuid == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            // The failure callback gets null, not an exception, when the UUID is null or unknown.
            consumer2.accept(null);
            return;
        }
        final SqlConnectionItem connectionItem = (SqlConnectionItem) SqlConnectionHandler.getInstance().getItem(uuid);
        if (connectionItem == null) {
            Logger.warn("Tried to open SQL connection with an unknown UUID.");
            consumer2.accept(null);
            return;
        }
        // connectAsync can return null when the handler gives no future; that value goes straight
        // to addCallbacks.
        FutureCallbacks.addCallback(this.connectAsync(connectionItem), consumer, consumer2);
    }
    
    /**
     * Wraps the handler's future so a null connection result fails with a NullPointerException
     * instead of succeeding with null.
     */
    ListenableFuture connectAsync(final SqlConnectionItem connectionItem) {
        final SqlConnectionHandler handler = SqlConnectionHandler.getInstance();
        final ConnectionRequest connectionRequest = new ConnectionRequest(this.getShell());
        connectionRequest.addCancelCallback(handler::cancelConnect);
        connectionRequest.setConnectionItem(connectionItem);
        final ListenableFuture future = handler.connectAsync(connectionItem, ConnectionOrigin.CONNECT, connectionRequest);
        if (future == null) {
            return null;
        }
        // Callers only ever see this future, so a success always carries a non-null connection.
        final SettableFuture create = SettableFuture.create();
        FutureCallbacks.addCallback(future, (Consumer<SqlConnection>)(sqlConnection -> {
            if (sqlConnection != null) {
                create.set(sqlConnection);
            }
            else {
                create.setException(new NullPointerException("Connection is null"));
            }
        }), (Consumer<Throwable>)(err -> create.setException(err)));
        return create;
    }
    
    public void addFunction(final Connection2 connection, final String database, final String functionName) {
        if (this.shell.isDisposed() || StringUtils.isEmpty(functionName)) {
            return;
        }
        this.tabsFor(StoredFunctionsTab.class, connection, database).forEach(storedFunctionsTab -> storedFunctionsTab.addFunction(functionName));
        final ConnectionTreeView viewTree = this.navigator.getResourceView();
        final DatabaseNode databaseNode = viewTree.findDatabaseNode(connection, database);
        if (databaseNode == null) {
            return;
        }
        final t3.utils.tree.ConnectionNode2 functionsFolder = databaseNode.findChild("Functions");
        // An existing entry with the same name stops here, so adding a name twice leaves a single
        // tree entry.
        if (functionsFolder.findChild(functionName) != null) {
            return;
        }
        new t3.utils.tree.StoredFunctionNode(functionName, functionsFolder);
        viewTree.getViewer().refresh(functionsFolder);
    }
    
    public void renameFunction(final Connection2 connection, final String database, final String oldName, final String newName) {
        if (this.shell.isDisposed() || StringUtils.isEmpty(oldName) || StringUtils.isEmpty(newName)) {
            return;
        }
        this.tabsFor(StoredFunctionsTab.class, connection, database).forEach(storedFunctionsTab -> storedFunctionsTab.renameFunction(oldName, newName));
        final ConnectionTreeView viewTree = this.navigator.getResourceView();
        final DatabaseNode databaseNode = viewTree.findDatabaseNode(connection, database);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + database + "@" + connection.getDisplayName());
            return;
        }
        // If the old name is not in the tree, the new name is added as a fresh entry, so the tree
        // still ends up showing it.
        final t3.utils.tree.ConnectionNode2 functionsFolder = databaseNode.findChild("Functions");
        final t3.utils.tree.ConnectionNode2 functionNode = functionsFolder.findChild(oldName);
        if (functionNode != null) {
            functionNode.setName(newName);
            viewTree.getViewer().refresh(functionNode);
        }
        else {
            new t3.utils.tree.StoredFunctionNode(newName, functionsFolder);
            viewTree.getViewer().refresh(functionsFolder);
        }
    }
    
    /**
     * Matches open tabs of the given type on equal connection info and the same database name.
     */
    private <T extends DataSourceTab> Stream<T> tabsFor(final Class<T> clazz, final Connection2 connection2, final String s) {
        return this.openTabs().filter(clazz::isInstance).map(clazz::cast).filter(availableInterface2 -> this.isTabFor(availableInterface2, connection2, s));
    }
    
    private boolean isTabFor(final DataSourceTab availableInterface2, final Connection2 connection2, final String s) {
        // Tabs with no connection never match; the given connection and database must be non-null.
        return availableInterface2.getConnection() != null && connection2.getConnectionInfo().equals(availableInterface2.getConnection().getConnectionInfo()) && s.equals(availableInterface2.getDatabaseName());
    }
    
    public Stream<t3.utils.widgets.tabs.ItemHandler> openTabs() {
        // Null and disposed editors are skipped, so handlers only come from live tab folders.
        return ((Collection<Editor>) Editor.getAll()).stream().filter(editor -> editor != null && !editor.isDisposed()).flatMap(editor -> Arrays.stream(editor.getTabItems())).map(ComboField::getHandler);
    }
    
    public CollectionViewTab openCollectionViewTab(final Connection2 connection, final String database, final String collection) {
        return openCollectionViewTab(database, collection, connection);
    }

    private CollectionViewTab openCollectionViewTab(final String database, final String collection, final Connection2 connection) {
        final FocusableControl pane = workbench.getFocusedControl();
        final ComboField tabItem = workbench.addTab(pane);
        tabItem.setShowClose(true);
        final CollectionViewTab tab = new CollectionViewTab(pane, this, connection, tabItem, database, collection);
        workbench.showTab(tabItem);
        return tab;
    }

    private FindTab openFindTab(final String database, final String collection, final Connection2 connection) {
        final FocusableControl pane = workbench.getFocusedControl();
        final ComboField tabItem = workbench.addTab(pane);
        tabItem.setShowClose(true);
        final FindTab tab = FindTab.create(pane, this, connection, tabItem, database, collection);
        workbench.showTab(tabItem);
        return tab;
    }

    private CollectionView openCollectionTabIn(final Editor cTabFolder2, final String s, final String s2, final Connection2 collectionViewT) {
        final FocusableControl pane = cTabFolder2.getFocusedControl();
        final ComboField tabItem = cTabFolder2.addTab(pane);
        tabItem.setShowClose(true);
        final CollectionView view = CollectionView.create(pane, this, collectionViewT, tabItem, s, s2);
        cTabFolder2.showTab(tabItem);
        return view;
    }
    
    public void refreshBucket(final CollectionNode collectionNode) {
        final Connection2 connection;
        if ((connection = collectionNode.getConnection()) == null) {
            return;
        }
        final DatabaseNode databaseNode;
        if ((databaseNode = collectionNode.getDatabaseNode()) == null) {
            return;
        }
        final Iterator<Editor> iterator = ((Collection<Editor>) Editor.getAll()).iterator();
        while (iterator.hasNext()) {
            final Editor editor = iterator.next();
            if (editor != null) {
                if (editor.isDisposed()) {
                    continue;
                }
                for (final ComboField comboField : editor.getTabItems()) {
                    final t3.utils.widgets.tabs.ItemHandler itemHandler = comboField.getHandler();
                    if (itemHandler instanceof CollectionTab2) {
                        final CollectionTab2 collectionTab2 = (CollectionTab2)itemHandler;
                        // Only a tab on the same connection info, database and collection is
                        // refreshed; all others are skipped.
                        if (collectionTab2.getConnection() == null || !connection.getConnectionInfo().equals(collectionTab2.getConnection().getConnectionInfo()) || !databaseNode.getName().equals(collectionTab2.getDatabaseName()) || !collectionNode.getName().equals(collectionTab2.getCollectionName())) {
                            continue;
                        }
                        collectionTab2.refresh();
                    }
                }
            }
        }
        // The schema cache entry is dropped after the tabs refresh, so later reads fetch the
        // collection's schema again.
        connection.getSchemaCache().invalidate(databaseNode.getName(), collectionNode.getName());
    }


    
    public void addEntry( final Connection2 connection, final String databaseName, final DbUser newUser )
    {
        if( shell.isDisposed() || newUser == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( UserListener.class, connection, databaseName )
            .forEach( l -> l.userAdded( newUser ) );
        
        ConnectionTreeView navi = navigator.getResourceView();
        t3.utils.tree.DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        CollectionContainer usersFolder = dbm.getUsersFolder();
        // Names are compared exactly; an existing node with the same name blocks a duplicate,
        // while the listener tabs above have already been told about the user.
        if( usersFolder.getChildren().stream()
                .anyMatch( c -> c.getName().equals( newUser.getName() ) ) )
        {
            // a user with that name is already shown
            return;
        }
        
        new UserNode( newUser, usersFolder );
        navi.getViewer().refresh( usersFolder );
    }

    public void updateEntry( final Connection2 connection, final String databaseName, final String oldName, final DbUser user )
    {
        if( shell.isDisposed() || 
                StringUtils.isEmpty( oldName ) ||
                user == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( UserListener.class, connection, databaseName )
            .forEach( l -> l.userUpdated( oldName, user ) );
        
        // refresh node
        ConnectionTreeView navi = navigator.getResourceView();
        t3.utils.tree.DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        CollectionContainer usersFolder = dbm.getUsersFolder();
        
        // The lookup uses the old name, so a renamed user keeps its node; the cast assumes every
        // child of the users folder is a UserNode.
        UserNode oldUserNode = (UserNode) usersFolder.findChild( oldName );
        if( oldUserNode != null )
        {
            // put new data into old node
            oldUserNode.getModel().update( user );
            // Updating the model alone does not change the shown text, so the label is rebuilt
            // before the refresh.
            oldUserNode.updateLabel();
            
            navi.getViewer().refresh( oldUserNode );
        }
        else
        {
            // create new one
            new UserNode( user, usersFolder );
            navi.getViewer().refresh( usersFolder );            
        }
    }

    public void removeEntries( final Connection2 connection, final String databaseName, final List users )
    {
        // An empty list returns before listeners are notified; a null list would throw here.
        if( shell.isDisposed() || users.isEmpty() )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( UserListener.class, connection, databaseName )
            .forEach( l -> l.usersRemoved( users ) );
        
        ConnectionTreeView navi = navigator.getResourceView();
        t3.utils.tree.DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        CollectionContainer usersFolder = dbm.getUsersFolder();
        
        // Each entry is taken as a user name; names with no matching node are dropped, and the
        // tree is refreshed only when something was removed.
        List<UserNode> toDelete = (List<UserNode>) users.stream()
                .map( li -> usersFolder.findChild( (String) li ) )
                .filter( Objects::nonNull )
                .collect( Collectors.toList() );
        
        if( !toDelete.isEmpty() )
        {
            toDelete.forEach( UserNode::remove );
            navi.getViewer().refresh( usersFolder );
        }
    }

    public void addDocument( final Connection2 connection, final String databaseName, final DbRole newRole )
    {
        if( shell.isDisposed() || newRole == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( DocumentListener.class, connection, databaseName )
                .forEach( l -> l.roleAdded( newRole ) );
        
        ConnectionTreeView navi = navigator.getResourceView();
        t3.utils.tree.DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        DocumentContainer rolesFolder = dbm.getRolesFolder();
        if( rolesFolder.getChildren().stream()
                .anyMatch( role -> role.getName().equals( newRole.getName() ) ) )
        {
            // a role with that name is already shown
            return;            
        }
        
        new RoleNode( newRole, rolesFolder );        
        navi.getViewer().refresh( rolesFolder );
    }

    public void updateDocument( final Connection2 connection, final String databaseName, final DbRole role )
    {
        if( shell.isDisposed() || role == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( DocumentListener.class, connection, databaseName )
                .forEach( l -> l.roleUpdated( role ) );
        
        ConnectionTreeView navi = navigator.getResourceView();
        t3.utils.tree.DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        DocumentContainer rolesFolder = dbm.getRolesFolder();
        
        // Roles are looked up by their current name, since no old name is passed; a role missing
        // from the tree is added as a new node.
        RoleNode roleNode = (RoleNode) rolesFolder.findChild( role.getName() );
        if( roleNode != null )
        {
            // put new data into old node
            roleNode.setRole( role );
            
            navi.getViewer().refresh( roleNode );
        }
        else
        {
            // create new one
            new RoleNode( role, rolesFolder );
            navi.getViewer().refresh( rolesFolder );            
        }
    }

    public void removeDocuments( final Connection2 connection, final String databaseName, final List roles )
    {
        // As with users, an empty role list notifies nobody.
        if( shell.isDisposed() ||
                roles.isEmpty() )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( DocumentListener.class, connection, databaseName )
            .forEach( l -> l.rolesRemoved( roles ) );
        
        ConnectionTreeView navi = navigator.getResourceView();
        t3.utils.tree.DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        DocumentContainer rolesFolder = dbm.getRolesFolder();
        
        // Each entry must be a String role name; unmatched names are ignored.
        List<RoleNode> toDelete = (List<RoleNode>) roles.stream()
                .map( r -> rolesFolder.findChild( (String) r ) )
                .filter( Objects::nonNull )
                .collect( Collectors.toList() );
        
        if( !toDelete.isEmpty() )
        {
            toDelete.forEach( RoleNode::remove );
            navi.getViewer().refresh( rolesFolder );
        }
    }

    private void refreshAllTabs()
    {
        // Null or disposed editors are skipped; only items whose handler is a CollectionTab are
        // refreshed.
        for( Editor composite : (Collection<Editor>) Editor.getAll() )
        {
            if( composite == null || composite.isDisposed() ) continue;
            
            ComboField[] tf = composite.getTabs().toArray(new ComboField[0]);
            for( ComboField key : tf )
            {
                t3.utils.widgets.tabs.ItemHandler item = key.getHandler();
                if( item instanceof CollectionTab )
                {
                    CollectionTab tab = (CollectionTab) item;
                    tab.refresh();
                }
            }
        }
    }
    
    public void renameNode( NamedDataSource node, String newName )
    {
        if( shell.isDisposed() ) return;
        
        t3.utils.tree.DatabaseNode parent = node.getDatabaseNode();
        if( parent == null )
        {
            return;
        }
        
        // This holds the database name, not the node's name.
        String oldName = parent.getName();
        
        // make sure the connection is available
        t3.utils.tree.ConnectionNode cm = parent.getConnectionNode();
        if( cm == null )
        {
            return;
        }
        Connection2 conn = cm.getConnection();
        if( conn == null || conn.getConnectionInfo() == null )
        {
            return;
        }
        
        // collections are renamed on the server as well
        if( node instanceof t3.utils.tree.CollectionNode )
        {
            // Only collection nodes are renamed on the server, and that happens before the local
            // name changes; other node types are renamed in the tree alone.
            conn.renameCollection( parent.getName(), node.getName(), newName );
        }
        
        node.setName( newName );
        
        ConnectionTreeView cnt = navigator.getResourceView();
        // refresh updates the node's children and update redraws its label, so both are needed
        // after a rename.
        cnt.getViewer().refresh( node, true );
        cnt.getViewer().update( node, null );
    }
    
    public void showCollectionError( Throwable exi )
    {
        if( shell.isDisposed() ) return;
        
        Dialogs.showError( shell, "Collection operation failed", exi );
    }
    
    public void createCollection(
            t3.utils.tree.DatabaseNode databaseNode, String name, Boolean capped, List indexes )
    {
        if( shell.isDisposed() ) return;
        
        t3.utils.tree.CollectionNode cn;
        
        // Tree nodes are only created when the collections folder was already loaded; otherwise cn
        // stays null and only the tab below is opened, with the database colour used instead of
        // the collection's.
        if( databaseNode.isCollectionsLoaded() )
        {
            // A collection just created is not sharded yet; the server's index list tells nothing of it.
            cn = new t3.utils.tree.CollectionNode( name, capped, databaseNode.getCollectionsFolder(), false );
            
            indexes.forEach( idx -> new IndexNode( new Document( "name", ( (IndexInfo) idx ).name() ), cn.getIndexesFolder() ) );
            
            final Connection2 connection = databaseNode.getConnection();
            
            ConnectionTreeView tv = navigator.getResourceView();
            tv.getViewer().refresh( databaseNode, true );
            tv.getViewer().update( databaseNode, null );
            // The node is added and selected before the server call, so the tree shows the
            // collection even if createCollection on the connection later fails.
            tv.select( cn, true );
    
            if( connection != null )
            {
                connection.createCollection( databaseNode.getName(), name, capped, indexes );
            }
            
            // Capped collections trigger a full database refresh after creation.
            if( capped )
            {
                tv.refreshDatabase( databaseNode );
            }
        }
        else
        {
            cn = null;
        }
        
        if( AppInfo.hasFeature( EditionFeature.COLLECTION_TAB ) )
        {
            openCollectionTab(
                databaseNode.getName(),
                name,
                databaseNode.getConnection() );
        }
        else
        {
            // Without the collection tab feature a shell is opened instead, using the active
            // control of the tab group, with empty success and error callbacks.
            launchShell(
                getTabGroup().getFocusedControl(),
                databaseNode.getConnection(),
                databaseNode.getName(),
                ShellOrigin.COLLECTION_FIND,
                name,
                null,
                cn == null ? databaseNode::getColor : cn::getColor,
                field -> { },
                exi -> { },
                null,
                null);
        }
    }
    
    public void addIndex( Editor editor, Connection2 connection, String databaseName,
            IndexSpec index, boolean openTabs )
    {
        if( shell.isDisposed() ) return;
        
        ConnectionTreeView tv = navigator.getResourceView();
        t3.utils.tree.DatabaseNode dbm = tv.findDatabaseNode( connection, databaseName );
        if( dbm == null )
        {
            return;
        }
        
        // As with collections, the tree node and the server index are created only when the
        // indexes folder is loaded; refreshIndexes below runs in both cases.
        if( dbm.isIndexesLoaded() )
        {
            TableDataSource vm = new ViewNode( index.name, dbm.getViewsFolder() );
            
            tv.getViewer().refresh( dbm, true );
            tv.getViewer().update( dbm, null );
            tv.select( vm, true );    
        
            // connection is dereferenced by findDatabaseNode above only through the tree view, so
            // the null check here guards just the server call.
            if( connection != null )
            {
                connection.createIndex( dbm.getName(), index );
            }
        }
        
        tv.refreshIndexes( connection, databaseName );
        
        if( openTabs )
        {
            openCollectionTabIn( editor, connection, databaseName, index );
        }
    }
    
    public void removeIndex( Editor editor, Connection2 connection, String databaseName,
            IndexSpec index, boolean openTabs )
    {
        if( shell.isDisposed() ) return;
        
        final ConnectionTreeView tv = navigator.getResourceView();
        
        final t3.utils.tree.DatabaseNode dbm = tv.findDatabaseNode( connection, databaseName );
        if( dbm == null )
        {
            return;
        }
        
        // Shared body for both paths below; validate is true only after indexes were loaded
        // asynchronously, and then every node of the database is refreshed first, skipping trees
        // already disposed.
        Consumer<Boolean> ccl = ( Boolean validate ) ->
        {
            if( validate )
            {
                dbm.forEachNode(
                    vm -> 
                    {
                        if( ! WidgetUtils.isDisposed( tv.getViewer().getTree() ) )
                        {
                            tv.getViewer().refresh( vm, true );
                        }
                    } );
            }
            
            // When no index node with that name exists the lambda returns before touching the
            // server, so neither drop nor create runs and no tab is opened.
            TableDataSource indexNode = dbm.findView( index.name );
            if( indexNode == null )
            {
                return;
            }
            
            // update GUI
            indexNode.remove();
            
            // drop and recreate on the server
            connection.dropIndex( databaseName, index.name );
            // The index is dropped and created again under the same name on the server, then a
            // fresh node is added, so the tree shows the new spec.
            connection.createIndex( databaseName, index );
            
            new ViewNode( index.name, dbm.getViewsFolder() );
    
            tv.getViewer().refresh( dbm, true );
            tv.getViewer().update( dbm, null );
            
            if( openTabs )
            {
                openCollectionTabIn( editor, connection, databaseName, index );
            }
        };
        
        Consumer<Throwable> cce = ( Throwable exi ) ->
        {
            Dialogs.showError(
                getShell(),
                "Update Operation Failed",
                "Failed to retrieve the view" );
        };
        
        // Indexes already loaded are handled synchronously; otherwise loadIndexes runs first and
        // its callback gets either an error (shown as a dialog) or null, which continues with
        // validation.
        if( dbm.isIndexesLoaded() )
        {
            ccl.accept( false );
        }
        else
        {
            connection.refreshDatabase(
                databaseName,
                (Consumer<Throwable>) exi ->
                {
                    if( exi != null )
                        cce.accept( exi );
                    else
                        ccl.accept( true );
                } );
        }
    }
    
    public void createGridFsBucket( t3.utils.tree.DatabaseNode dbm, String bucketName )
    {
        if( shell.isDisposed() ) return;
        
        // The bucket is created on the server only when buckets are loaded; the two collection
        // nodes use the names bucketName + ".chunks" and bucketName + ".files", e.g.
        // "photos.chunks" and "photos.files".
        if( dbm.isBucketsLoaded() )
        {
            final Connection2 connection = dbm.getConnection();
            connection.createBucket( dbm.getName(), bucketName );
            
            t3.utils.tree.CollectionNode chunksCm = new t3.utils.tree.CollectionNode(
                    bucketName + ".chunks", dbm.getCollectionsFolder() );
            t3.utils.tree.CollectionNode fileCm = new t3.utils.tree.CollectionNode(
                    bucketName + ".files", dbm.getCollectionsFolder() );
            
            final BucketNode bm =
                new BucketNode( bucketName, dbm.getBucketsFolder() );
            
            final ConnectionTreeView tv = navigator.getResourceView();
            tv.getViewer().refresh( dbm, true );
            tv.getViewer().update( dbm, null );
            tv.select( bm, true );
        }
        
        // The GridFS tab is opened whether or not the bucket nodes were created above.
        if( AppInfo.hasFeature( EditionFeature.GRIDFS_TAB ) )
        {
            openGridFsBucket(
                dbm.getConnection(),
                dbm.getName(),
                bucketName );
        }
    }

    public void createDatabase( t3.utils.tree.ConnectionNode manager, String name )
    {
        if( shell.isDisposed() ) return;
        
        if( manager.getConnection() != null )
        {
            manager.getConnection().addDatabase( name );
        }
        
        // The node is added even without a server connection, so the tree always shows the new
        // database.
        new t3.utils.tree.DatabaseNode( name, manager );
        
        final ConnectionTreeView tv = navigator.getResourceView();
        tv.getViewer().refresh( manager, true );
        tv.getViewer().update( manager, null );
    }
    
    public void showAddDatabaseError( Throwable exi )
    {
        if( shell.isDisposed() ) return;

        Dialogs.showError(
            shell, "Failed to add database", exi );
    }
    
    public void dropDatabases( List dbms )
    {
        if( shell.isDisposed() ) return;
        
        // Connection nodes are gathered in a set so that each one is refreshed once, even when
        // several of its databases are dropped.
        Set<t3.utils.tree.ConnectionNode> affected = new HashSet();
        
        for( Object dobj : dbms )
        {
            t3.utils.tree.DatabaseNode dbm = (t3.utils.tree.DatabaseNode) dobj;
            
            final t3.utils.tree.ConnectionNode manager = dbm.getConnectionNode();
            if( manager == null )
            {
                // A database without a connection node or usable connection ends the whole loop,
                // so later databases in the list are not dropped and the tree is not refreshed.
                return;
            }
            
            final Connection2 connection = manager.getConnection();
            if( connection == null || connection.getConnectionInfo() == null )
            {
                return;
            }
        
            final MongoConnectionInfo mci = connection.getConnectionInfo();
            
            // close all tabs showing the dropped database
            for( Editor container : (Collection<Editor>) Editor.getAll() )
            {
                if( container == null || container.isDisposed() )
                {
                    continue;
                }
                
                final ComboField[] items = container.getTabs().toArray(new ComboField[0]);
                
                for( ComboField item : items )
                {
                    final t3.utils.widgets.tabs.ItemHandler obj = item.getHandler();
                    if( obj instanceof CollectionTab )
                    {
                        final CollectionTab dt = (CollectionTab)obj;
                        if( dt.getConnection() != null && mci.equals( dt.getConnection().getConnectionInfo() )
                                && dbm.getName().equals( dt.getDatabaseName() ) )
                        {
                            item.dispose();
                        }
                    }
                    
                    if( obj instanceof CollectionViewer )
                    {
                        final CollectionViewer dt = (CollectionViewer)obj;
                        if( dt.getConnection() != null && mci.equals( dt.getConnection().getConnectionInfo() )
                                && dbm.getName().equals( dt.getDatabaseName() ) )
                        {
                            item.dispose();
                        }
                    }
                    
                    if( obj instanceof IndexManagerTab )
                    {
                        final IndexManagerTab dt = (IndexManagerTab)obj;
                        if( dt.getConnection() != null && mci.equals( dt.getConnection().getConnectionInfo() )
                                && dbm.getName().equals( dt.getDatabaseName() ) )
                        {
                            item.dispose();
                        }
                    }
                }
            }
            
            if( manager.getConnection() != null )
            {
                manager.getConnection().removeDatabase( dbm.getName() );
            }
            
            // The node is removed from its connection node after the server call; refreshing
            // happens once per connection after the loop.
            manager.removeDatabase( dbm );
            affected.add( manager );
        }
        
        // refresh GUI
        TreeViewer dmvt = navigator.getResourceView().getViewer();
        for( t3.utils.tree.ConnectionNode node : affected )
        {
            dmvt.refresh( node, true );
            dmvt.update( node, null );
        }
    }
    
    public void showDropDatabaseError( Throwable exi )
    {
        if( shell.isDisposed() ) return;
        
        Dialogs.showError(
            shell, "Failed to drop database", exi );
    }
    
    public void openSelection()
    {
       openNode( workbench.getFocusedControl() );
    }
    
    void openNode( FocusableControl control )
    {
        final Editor container = control.getEditor();
        if( container == null || container.isDisposed() )
        {
            return;
        }
        
        final ConnectionTreeView navi = navigator.getResourceView();
        
        // While busy, or when the tree has focus, the navigator opens its own selection and the
        // tab items are not consulted.
        if( navi.isFocused() || busy )
        {
            navi.openSelected2();
            return;
        }
        
        final CollectionHandler item = lookupCollectionHandler( container );
        // A collection view is opened only for an item with a valid database name and a
        // connection; anything else goes to the navigator.
        if( item != null &&
            ! isInvalidName( item.getDatabaseName() ) &&
            item.getConnection() != null )
        {
            openCollectionView(
                control,
                item.getConnection(),
                item.getDatabaseName(),
                item.getCollectionName() );
        }
        else
        {
            navi.openSelectedNode();
        }
    }

    /**
     * Opens an SQL tab for the given collection if the current edition supports it.
     * If it doesn't and the SQL tab is configured as default collection view, the
     * default view is reset and the user is informed.
     * 
     * @param control The control to create the tab for.
     * @param connection The connection of the selected collection.
     * @param databaseName The name of the database that owns the collection.
     * @param collectionName The name of the collection to open.
     * @return The opened {@link SqlTab} or <code>null</code>.
     */
    public SqlTab openCollectionView( FocusableControl control, Connection2 connection,
            String databaseName, String collectionName )
    {
        Editor container = control.getEditor();
        if( container == null || container.isDisposed() ) return null;

        // checkFeature takes the shell, so the check may involve the user; when the SQL feature is
        // missing, the SQL default view is switched to the collection view, saved and explained,
        // and null is returned.
        if( !AppInfo.checkFeature( shell, EditionFeature.SQL_QUERY ) )
        {
            if( AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.SQL )
            {
                AppSettings.getInstance().setDefaultCollectionViewType( DefaultView.COLLECTION_VIEW );
                AppSettings.getInstance().save();
                
                Dialogs.showInfo(
                    getShell(),
                    "Default View",
                    "You currently have the SQL tab configured as your default collection view.\n\n"
                            + "Unfortunately, the SQL tab is not available in your current edition of "
                            + AppInfo.getName()
                            + ".\n\nWe have activated the default collection view tab for you. You can "
                            + "change this setting at any time in the 'General' section of your preferences.");
            }
            return null;
        }
        else Telemetry.INSTANCE.logOpenedSqlTab();

        return createCollectionView( control, connection, databaseName, collectionName );
    }

    private SqlTab createCollectionView( FocusableControl control, Connection2 connection,
            String databaseName, String collectionName )
    {
        Editor container = control.getEditor();
        ComboField item = container.createItem( control );

        // The tab is built into a freshly created item, and that item is selected only after
        // creation succeeds.
        SqlTab tab = SqlTab.create( control, 0,
                connection, databaseName, collectionName, this, item );
        
        container.showTab( item );
        return tab;
    }
    
    public void openSelectionShell()
    {
       openShell( workbench.getFocusedControl() );
    }
    
    /**
     * Opens a shell for the selected tab item. The navigator handles the request
     * instead when its tree view has focus, while busy, or when the selected item
     * can't be opened.
     * 
     * @param control The control to create the shell tab for.
     */
    public void openShell( FocusableControl control )
    {
        ConnectionTreeView navi = navigator.getResourceView();
        if( navi.isFocused() || busy )
        {
            navi.openIntelliShell( control );
        }
        else if( ! tryOpenShell( control, cf -> { }, exi -> { } ) )
        {
            navi.openIntelliShell( control );
        }
    }
    
    /**
     * Opens a shell for the collection of the selected tab item. Items that don't
     * belong to a collection are handed to the navigator.
     * 
     * @param control The control to create the shell tab for.
     * @param cl the {@link Consumer} success callback.
     * @param ce the {@link Consumer} error callback.
     * @return <code>false</code> if no item is selected or the database name is invalid.
     */
    public boolean tryOpenShell( final FocusableControl control, final Consumer cl, final Consumer ce )
    {
        // A disposed or missing item returns false, so openShell falls back to the navigator.
        final ComboField item = control.getSelectedItem();
        if( WidgetUtils.isDisposed( item ) )
        {
            return false;
        }
        
        final t3.utils.widgets.tabs.ItemHandler obj = item.getHandler();
        if( obj instanceof CollectionHandler )
        {
            CollectionHandler dt = (CollectionHandler)obj;
            if( isInvalidName( dt.getDatabaseName() ) )
            {
                // An invalid database name is reported to the error callback and false is
                // returned, which also makes openShell fall back to the navigator.
                ce.accept( new IllegalArgumentException(
                    "Invalid database name: " + dt.getDatabaseName() ) );
                return false;
            }
            
            launchShell(
                control,
                dt.getConnection(), dt.getDatabaseName(),
                ShellOrigin.COLLECTION_FIND,
                dt.getCollectionName(),
                null,
                item::getColor,
                cl, ce, null, null );
        }
        else
        {
            final ConnectionTreeView navi = navigator.getResourceView();
            navi.openIntelliShell( control );
        }
        
        // True is also returned when the request was handed to the navigator, since that counts as
        // handled.
        return true;
    }
    
    /**
     * Launches the MongoDB shell for the given connection and database.
     * <p>
     * Success is reported to the supplied success callback, failures to the
     * supplied error callback.
     * 
     * @param control The control to create the shell tab for.
     * @param connection The connection information.
     * @param databaseName The name of the database to connect to.
     * @param collectionName The name of the collection.
     * @param provider Provides the colour of the tab.
     * @param onSuccess Consumer callback for the success scenario.
     * @param onError Consumer callback for the failure scenario.
     * @param parent The parent composite, or <code>null</code>.
     */
    public void launchShell( FocusableControl control, Connection2 connection, String databaseName,
            ShellOrigin origin, String collectionName, Supplier document, LaunchOptions provider,
            Consumer onSuccess, Consumer onError, Composite parent, Consumer onDone )
    {
        // Without a connection or its connection info nothing happens and neither callback is
        // called.
        if( connection == null || connection.getConnectionInfo() == null )
        {
            return;
        }
        
        Logger.debug( "Opening IntelliShell on " + connection.getConnectionInfo().getDisplayString() + "..." );
        MongoConnectionInfo mci = connection.getConnectionInfo();
        
        // The error dialog parent is the given composite's shell when one is passed, otherwise the
        // shell of the control's editor; with parent null the control must have an editor.
        Consumer exceptionHandler = wrapShellError( onError,
                parent != null ? parent.getShell() : control.getEditor().getShell() );
        
        // the bundled legacy shell doesn't support KERBEROS and LDAP
        ShellConfig sc = mci.getShellConfig();
        // The authentication check applies only when a shell config exists, its version is a
        // legacy shell and its source is BUNDLED; every other config skips the switch.
        if( sc != null && sc.getShellVersion().isLegacyShell()
                && sc.getSource().equals( ShellSource.BUNDLED ) )
        {
            switch( connection.getConnectionInfo().getAuthMechanism() )
            {
                case KERBEROS:
                case LDAP:
                    
                    new LinkMessageDialog(
                        this, 
                        parent != null ? parent.getShell() : control.getShell(),
                        "Unsupported Authentication Method", null,
                        "KERBEROS and LDAP authentication methods are not supported by "
                            + "the bundled 'mongo' shell executable.\n\n"
                            + "You can download the Enterprise 'mongo' shell from",
                        MessageDialog.INFORMATION, new String[]{ IDialogConstants.OK_LABEL },
                        0, "https://www.mongodb.com/download-center/enterprise" )
                        .open();
                    
                    // After the dialog the error is also reported through the wrapped handler, but
                    // the switch only breaks, so execution still reaches the telemetry call and
                    // launchShellTab below.
                    exceptionHandler.accept( new Exception(
                        "KERBEROS and LDAP authentication methods are not supported by "
                            + "the bundled 'mongo' shell executable.\n\n"
                            + "Please configure " + AppInfo.getName() + " to use the "
                            + "Enterprise 'mongo' shell." ) );
                    
                    break;
                    
                default: break;
            }
        }
        
        Telemetry.INSTANCE.logOpenedIntelliShell();
        
        launchShellTab(
            control,
            connection, databaseName,
            origin,
            collectionName, document,
            provider,
            onSuccess, exceptionHandler,
            parent, onDone );
    }

    public Consumer wrapShellError( Consumer consumer, Shell shell )
    {
        // The returned handler always forwards the exception to the wrapped consumer first, then
        // decides whether to show a dialog. ShellEditorException instances end there without a
        // dialog; the rethrow only sorts the exception into the catch blocks below.
        return (Consumer<Exception>) exi ->
        {
            consumer.accept( exi );
            
            String title = "Unable to open shell";
            String message = null;
            
            try
            {
                if( exi instanceof ShellEditorException )
                {
                    return;
                }
                throw exi;
            }
            catch( SshSessionException ssh )
            {
                message = "Unable to open SSH session.\n\n"
                    + ssh.getMessage()
                    + "\n\nPlease select review your connection settings.";
                Logger.error( ssh );
            }
            catch( Exception ex )
            {
                // An exception whose cause is an IllegalArgumentException with the exact message
                // "X509" gets an information box with the outer message instead of the generic
                // error dialog, and the method returns before the final dialog.
                if( ex.getCause() instanceof IllegalArgumentException &&
                        "X509".equals( ex.getCause().getMessage() ) )
                {
                    // special handling for X509 exception
                    this.shell.getDisplay().syncExec( () ->
                        MessageDialog.openInformation(
                            shell,
                            "IntelliShell",
                            ex.getMessage() ) );
                    Logger.error( ex );
                    return;
                }
                
                message = "The shell executable cannot be run due to the following reason:\n\n"
                    + ex.getMessage();
                
                Logger.error( ex );
            }
            
            // Reached only for SSH failures and other exceptions without the X509 cause; the
            // dialog is parented to this class's shell, not to the one given as argument.
            Dialogs.showError( this.shell, title, message );
        };
    }



    /**
     * Opens a script editor for the connection, either in a new tab or inside the given parent.
     */
    public void launchShellTab(FocusableControl control, Connection2 connection, String path, ShellOrigin context, String collName,
                            Supplier<String> webEndpoint, LaunchOptions tabColor,
                            Consumer<ComboField> editorInitializer, Consumer<Exception> errorHandler,
                            Composite parent, Consumer<ScriptEditor> replacementHandler) {
        Editor tabs;
        tabs = control.getEditor();
        Task.execute(() -> {
            // A new tab is created only when no parent is given; with a parent the editor is
            // embedded there and item stays null, so every item use below must stay inside the
            // parent == null branch.
            ComboField item = parent == null ? tabs.createItem(control) : null;
            // The last argument tells the editor whether it is embedded in a parent rather than
            // hosted in its own tab.
            // The tab takes its colour from the editor's connection, so tabColor is not handed on.
            ScriptEditor md = ScriptEditor.create(null != parent ? parent : control, item, connection, path, context,
                    collName, webEndpoint, null, null != parent);
            if (parent == null) {
                item.setShowClose(true);
                item.addTextListener("ScriptEditorRename", t -> md.setTitle(t.getText()));
                item.setControl(md);
                // The editor is initialised only after it is attached as the tab's control, and
                // before the tab is shown and handed to editorInitializer.
                md.init();
                tabs.showTab(item);
                editorInitializer.accept(item);
                // The connection is opened on the editor's runner, not on this task; if it fails,
                // the error is reported first and then the new tab is closed with close(true), so
                // no empty editor is left behind.
                md.getRunner().submit(() -> md.getService().connect(connection, path, collName), (Consumer<Exception>) e -> {
                    errorHandler.accept(e);
                    item.close(true);
                });
            } else {
                // In the embedded case the caller gets the new editor before connecting, so it can
                // swap out the old one; a failed connection only reports the error and leaves the
                // editor in place.
                replacementHandler.accept(md);
                md.getRunner().submit(() -> md.getService().connect(connection, path, collName),
                        (Consumer<Exception>) errorHandler::accept);
                // Forces a full layout of the embedded editor, because no tab show happens here to
                // trigger one.
                md.layout(true, true);
            }
        });
    }

    /**
     * Shows the given tab and executes the script generated from the query.
     *
     * @param tabs   the editor group holding the tab
     * @param item   the tab item containing a ScriptEditor
     * @param script the query to generate the script from
     */
    public void openScriptInTab(Editor tabs, ComboField item, DocsQuery script) {
        // The item must hold a ScriptEditor; any other control makes this cast throw before the
        // tab is shown.
        ScriptEditor editor = (ScriptEditor) item.getControl();
        tabs.showTab(item);
        // A failure to generate or run the script is only logged; the tab stays shown and nothing
        // is thrown to the caller.
        try {
            String content = new ScriptGenerator().generate(script);
            editor.getRunner().execute(content, true);
        } catch (Exception e) {
            Logger.error(e,
                    "Failed to open IntelliShell Tab. Possible reason is failure load script from string."); //$NON-NLS-1$
        }
    }

    /**
     * Shows the given tab and loads a script file into it.
     *
     * @param tabs     the editor group holding the tab
     * @param item     the tab item containing a ScriptEditor
     * @param fileDesc description of the file to load
     * @param callback passed on to the editor's runner together with the file
     */
    public void loadFileIntoTab(Editor tabs, ComboField item, ScriptFile fileDesc, Runnable callback) {
        ScriptEditor editor = (ScriptEditor) item.getControl();
        tabs.showTab(item);
        // A load failure is only logged; the tab has already been shown by then.
        try {
            editor.getRunner().load(fileDesc, callback);
        } catch (Exception e) {
            Logger.error(e,

                    "Failed to open IntelliShell Tab. Possible reason is failure in loading the file."); //$NON-NLS-1$
        }
    }

    /**
     * Loads a file into an existing ScriptEditor.
     */
    public void loadFileIntoEditor(ScriptEditor editor, ScriptFile fileDesc, Runnable callback) {
        // Same as loadFileIntoTab, but for an editor that is already visible, so no tab is shown
        // first.
        try {
            editor.getRunner().load(fileDesc, callback);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure in loading the file.");
        }
    }

    /**
     * Opens a fresh aggregation tab for the same database, collection and connection as the given
     * one. The new tab goes into the control that hosts the old one when its parent is an
     * FocusableControl, otherwise into the active control.
     */
    private AggregationComposite reopenAggregation(final AggregationComposite aggregationComposite) {
        final String databaseName = aggregationComposite.getDatabaseName();
        final String collectionName = aggregationComposite.getCollectionName();
        final Connection2 connection = aggregationComposite.getConnection();
        var workbench = this.workbench.getFocusedControl();
        final Composite parent = aggregationComposite.getParent();
        // Only a direct FocusableControl parent is used; any other parent falls back to the active
        // control.
        if (parent instanceof FocusableControl appControl) {
            workbench = appControl;
        }
        // Opened without focus; this returns null when the aggregation editor is not enabled for
        // this edition.
        return openAggregationTab(workbench, databaseName, collectionName, connection, false);
    }

    /**
     * Same placement rule as reopenAggregation; the last three tab arguments are passed as null.
     */
    private RuleFactory reopenRule(final RuleFactory ruleEditor) {
        final String databaseName = ruleEditor.getDatabaseName();
        final String collectionName = ruleEditor.getCollectionName();
        final Connection2 connection = ruleEditor.getConnection();
        var workbench = this.workbench.getFocusedControl();
        final var parent = ruleEditor.getParent();
        if (parent instanceof FocusableControl appControl) {
            workbench = appControl;
        }
        return openRuleTab(workbench, connection, databaseName, collectionName, null, null, null);
    }

    /** The rule tab's place: the folder, connection, database and collection it is reopened at; the remaining tab options are not kept. */
    private RuleFactory openRuleTab(FocusableControl control, Connection2 connection, String databaseName, String collectionName,
                                    Object filter, Object projection, Object sort) {
        return new RuleFactory(control, connection, databaseName, collectionName);
    }

    /**
     * Same placement rule as reopenAggregation, applied to an SQL tab.
     */
    private SqlTab reopenSql(final SqlTab aggregationComposite) {
        final String databaseName = aggregationComposite.getDatabaseName();
        final String collectionName = aggregationComposite.getCollectionName();
        final Connection2 connection = aggregationComposite.getConnection();
        var workbench = this.workbench.getFocusedControl();
        final var parent = aggregationComposite.getParent();
        if (parent instanceof FocusableControl appControl) {
            workbench = appControl;
        }
        return openCollectionView(workbench, connection, databaseName, collectionName);
    }

    /**
     * Opens a new aggregation tab for the given connection.
     */
    private AggregationComposite openAggregationTab(FocusableControl control, String dbName, String collName, Connection2 connection,
                                                    boolean setFocus) {
        // Returns null without creating a tab when the edition lacks the aggregation editor, so
        // callers must handle a null result.
        if (!AppInfo.checkFeature(this.workbench.getShell(), EditionFeature.AGGREGATION_EDITOR))
            return null;
        ComboField item = control.getEditor().createItem(control);
        // The composite receives this opener and the new item; setFocus is passed through, yet
        // focus is still requested explicitly after the tab is shown.
        AggregationComposite edit = AggregationComposite.create(control, 0, false, connection, dbName, collName, true, this, item, setFocus);
        control.getEditor().showTab(item);
        edit.setFocus();
        return edit;
    }

    private void openSearchTab(FocusableControl parentCompositeEx, String databaseName, String collectionName,
                               Connection2 connection) {
        SearchTab support = SearchTab.create(connection, databaseName, collectionName, parentCompositeEx);
        ComboField item = parentCompositeEx.getEditor().addItem(parentCompositeEx, false);
        item.setShowClose(true);
        item.setText("Search in: " + (collectionName == null ? "<all collections>" : collectionName));
        item.setControl(support);
        // Content is loaded only after the control is attached to the tab, and before the tab is
        // shown.
        support.load();
        parentCompositeEx.getEditor().showTab(item);
        support.setFocus();
    }

    public ComparisonRunner createCallbacks() {
        return new DataCompareRunner(this);
    }

    /**
     * Returns false only when the edition lacks Compare and Sync; telemetry is logged only once
     * the feature check has passed.
     */
    private boolean openCompareTab(Connection2 connection, ConnectionNode2 item, FocusableControl control) {
        if (!AppInfo.checkFeature(shell, EditionFeature.COMPARE_AND_SYNC))
            return false;

        Telemetry.INSTANCE.logOpenedDataCompareAndSync();

        Editor tabs = control.getEditor();
        ComboField tab2 = tabs.addItem(control, false);
        tab2.setShowClose(true);
        tab2.setText("Compare/Sync");

        // A null connection is allowed and opens the comparison with no source connection info.
        final MongoConnectionInfo info = connection != null ? connection.getConnectionInfo() : null;
        tab2.setControl(ComparisonTab.open(control, tab2, null, info, createCallbacks(), item));
        tabs.showTab(tab2);
        return true;
    }

    /** Opens Compare/Sync over the saved task, with its comparisons on the connections it was saved with. */
    public boolean openComparisonTask(SavedTask task, FocusableControl control) {
        if (!AppInfo.checkFeature(shell, EditionFeature.COMPARE_AND_SYNC))
            return false;

        Editor tabs = control.getEditor();
        ComboField tab2 = tabs.addItem(control, false);
        tab2.setShowClose(true);
        tab2.setText(task.getName());

        tab2.setControl(ComparisonTab.openTask(control, tab2, task, createCallbacks()));
        tabs.showTab(tab2);
        return true;
    }

    /**
     * Opens the schema explorer in the active control and returns it so the caller can drive it
     * further.
     */
    public SchemaExplorerTab openSchemaExplorer(final StyledString name, final SchemaTarget descriptor) {
        Telemetry.INSTANCE.logOpenedSchemaExplorer();
        FocusableControl control = workbench.getFocusedControl();
        SchemaExplorerTab parentComposite = SchemaExplorerTab.create(control, reportRegistry, descriptor);
        ComboField item = workbench.createItem(control);
        item.setShowClose(true);
        item.setStyledText(name);
        item.setControl(parentComposite);
        workbench.showTab(item);
        return parentComposite;

    }

    /**
     * Expands, reveals and selects the node in the connection tree, then activates the tree view.
     *
     * @return {@code false} if the node is not in the tree
     */
    public boolean importSqlScript(ConnectionNode node, boolean isOracle) {
        TabOpener am = this;
        ConnectionTreeView treeView = am.getNavigator().getResourceView();
        Tree tree = treeView.getViewer().getTree();

        // Returns false before touching the tree when the node has no matching item, so the
        // selection is left unchanged.
        TreeItem item = app.utils.WindowHost.findItem(tree.getItems(), node);
        if (item == null)
            return false;

        // The item is expanded before it is revealed, so that showItem scrolls to its final
        // position. The viewer fills the item's children, which expanding the item alone does not.
        treeView.getViewer().expandToLevel(node, 1);
        item.setExpanded(true);
        tree.showItem(item);
        tree.setSelection(item);

        treeView.activate(isOracle);

        return true;
    }

    /**
     * Closes all tabs related to the specified connection.
     * <p>
     * If any tab cannot be closed, this method returns {@code false}, allowing the caller
     * to handle such cases.
     *
     * @param connection the connection whose tabs are closed; nothing is done if it is null
     * @return {@code true} if all tabs were closed successfully, {@code false} if any tab
     * failed to close.
     */
    public boolean closeConnectionTabs(Connection2 connection) {
        // Once the shell is disposed, nothing is closed and true is returned, so a shutdown never
        // blocks on this.
        if (shell.isDisposed())
            return true;
        if (connection == null)
            return true;
        try {
            List<ComboField> tabsWithDirtyContent = new ArrayList<>();
            List<SchemaExplorerTab> closableTabs = new ArrayList<>();
            // Matching is by reference identity, so a different Connection2 object for the same
            // connection is not matched. Only modified tabs and clean schema explorer tabs are
            // gathered; other clean tabs stay open.
            for (ComboField tab : collectTabs()) {
                CollectionHandler control = (CollectionHandler) tab.getControl();
                if (control.getConnection() == connection) {
                    if (control.isModified()) {
                        tabsWithDirtyContent.add(tab);
                    } else {
                        if (control instanceof SchemaExplorerTab schemaTab) {
                            closableTabs.add(schemaTab);
                        }
                    }
                }
            }
            // Modified tabs are closed first, which may prompt the user. If any of them stays
            // open, false is returned before any clean schema tab is closed.
            boolean allClosed = TabUtils.closeAll(tabsWithDirtyContent);
            if (!allClosed) {
                return false;
            }
            for (SchemaExplorerTab closableTab : closableTabs) {
                closableTab.close();
            }
        } catch (Exception ignore) {
            Logger.error(ignore);
        }
        return true;
    }

    /**
     * Resets all tabs without a connection of their own that refer to the id of the specified connection.
     *
     * @param connection the connection whose id is matched
     */
    public void resetConnectionTabs(Connection2 connection) {
        // The service is reloaded before the tabs are scanned, so that the tabs reset below see
        // the reloaded state.
        getCurrent().getMongoService().reload();
        for (ComboField tab : collectTabs()) {
            // Resettability is checked before the cast to CollectionHandler.
            if (!tab.getHandler().isResettable()) {
                continue;
            }
            CollectionHandler control = (CollectionHandler) tab.getControl();
            // Only tabs with no live connection object but a stored id matching this connection
            // are reset; connection must be non-null, because its id is read here.
            if (control.getConnection() == null && Objects.equals(control.getConnectionId(), connection.getId())) {
                control.reset();
            }
        }
    }

    /**
     * Gathers, from every editor group that is neither null nor disposed, the tabs whose control
     * is a CollectionHandler. With no groups, reduce finds nothing and the result is an empty
     * list.
     */
    private List<ComboField> collectTabs() {
        return Editor.getAll().stream().filter(g -> g != null && !g.isDisposed())
                .map(group -> Arrays.stream(group.getTabItems())
                        .filter(item -> item.getControl() instanceof CollectionHandler))
                .reduce(Stream::concat)
                .orElse(Stream.empty())
                .collect(Collectors.toList());
    }

    public void openReplicaConnection() {
        TreeItem[] currentSelection = navigator.getResourceView().getSelectedItems();
        // Acts only when exactly one tree item is selected and its data is a ReplicaNode.
        if (currentSelection == null || currentSelection.length != 1)
            return;
        final Object data = currentSelection[0].getData();
        if (!(data instanceof ReplicaNode))
            return;
        ReplicaNode item = (ReplicaNode) data;
        // The new connection info is a copy of the replica set connection (colour, label and
        // settings included) under a new id, for the member's address alone and named after it.
        ConnectOptions options = new ConnectOptions(item.getAddress());
        MongoConnectionInfo info = item.getConnectionInfo().copyForServer(options);
        DirectConnectionDialog dialog = new DirectConnectionDialog(getShell());
        dialog.setMessages("Direct connection to Replica Member", item.getAddress().toString());
        // The read-only flag is kept only when the edition supports the read-only lock.
        dialog.setReadOnly(AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && info.isReadOnly());

        appService.connect(info, dialog, item.getAddress(), ConnectionOrigin.CONNECT);
    }

    private void showStartupPanel() {
        StartupPanel startupPanel = new StartupPanel(shell, notificationArea);
        startupPanel.open();
    }

    /**
     * Cancels any earlier timer first, so repeated calls keep only one schedule running.
     */
    public void scheduleLicenseNotifications() {
        if (licenseTimer != null) {
            licenseTimer.cancel();
        }

        if (notificationArea != null) {
            // The timer thread is a daemon, so it never keeps the JVM alive. The first run comes
            // after 1 second, then it repeats every 86,400,000 ms, which is one day.
            licenseTimer = new Timer("LegacyLicenseManager: Notifications", true);
            licenseTimer.scheduleAtFixedRate(
                    new LicenseNotificationTask(this),
                    Duration.of(1L, ChronoUnit.SECONDS).toMillis(),
                    Duration.of(1L, ChronoUnit.DAYS).toMillis());
        }

    }

    public void updateNotificationArea() {
        // Throwable is caught so that a failing promotion fetch never breaks the caller; the error
        // is only logged.
        try {
            PromotionBuilder builder = new PromotionBuilder(AppInfo.getAppName(), AppInfo.getBuild(), PlatformApplicationLauncher.getInstance().getClientId());
            builder.update(notificationArea);
        } catch (Throwable e) {
            Logger.error(e, "Failed to update the notification area.");
        }

    }

    public void exportResults(ResultsExport exportable, boolean showProgress) {
        appService.getQueryRunner().startExport(exportable, createExportSettings(), showProgress);
        navigator.refreshView();
    }

    public void exportMasked(MaskingJob progress, List descriptions, boolean isDatabase) {
        appService.getShellSupplier().start(progress, descriptions, isDatabase);
        navigator.refreshView();
    }

    public void exportUnitSet(UnitSet unitSet, boolean showProgress) {
        appService.getGridFsManager().reschema(unitSet, showProgress);
    }

    public void exportRecords(RecordsExport exportable, boolean showProgress) {
        // The completion notice reports the path of the first target only, and it runs through
        // Task.executeSync.
        Runnable notificationService = () -> Task.executeSync(() -> appService.notifyExported(((RecordsTarget) exportable.getTargets().get(0)).getTarget().getPath()));
        appService.getQueryRunner().startRecordsExport(exportable, createExportSettings(), notificationService, showProgress);
        navigator.refreshView();
    }

    public void exportSql(SqlExport exportable, boolean showProgress) {
        appService.getSqlExporter().startSqlExport(exportable, showProgress);
        navigator.refreshView();
    }

    public void exportJson(JsonExport exportable, boolean showProgress) throws Exception {
        appService.getSqlExporter().startJsonExport(exportable.getSource(), exportable, showProgress);
        navigator.refreshView();
    }

    public void applySetting(String contents, ScriptJob job, boolean showProgress) {
        appService.getScriptTasks().start(contents, job, showProgress);
        refreshView();
    }

    private t3.utils.settings.export.ExportSettings createExportSettings() {
        return new DefaultExportSettings();
    }

    public void refreshTabs() {
        workbench.refreshTabs();
    }

    public void refreshWorkspace() {
        workbench.refreshWorkspace();
    }

    public void applyTeamSharing(boolean pinnedOnly) {
        workbench.applyLayout();
        if (pinnedOnly)
            refreshTabs();
    }

    public void runShutdownTasks() {
        refreshTabs();
        // Runs the registered tasks in the order they were added; the set ignores a task that is
        // added twice.
        pendingListeners.forEach(Runnable::run);
    }

    public void addShutdownTask(Runnable l) {
        pendingListeners.add(l);
    }

    public void removeShutdownTask(Runnable l) {
        pendingListeners.remove(l);
    }

    public void selectItemByUuid(UUID uuid) {
        // Every select method does nothing while connection settings are disabled, or when the
        // target cannot be found.
        if (!ConnectionSettings.getInstance().isEnabled())
            return;
        if (uuid == null)
            return;
        ConnectionNode item = findConnectionItem(uuid);
        if (item == null)
            return;
        getNavigator().getResourceView().select(item, true);
    }

    public void selectConnection(Connection2 conn) {
        selectItemByUuid(conn == null ? null : conn.getId());
    }

    private ConnectionNode findConnectionItem(UUID uuid) {
        for (Object obj : appService.getConnectionNodes()) {
            if (!(obj instanceof ConnectionNode))
                continue;
            ConnectionNode node = (ConnectionNode) obj;
            // A node with no connection yields null, which never equals a non-null uuid, so such
            // nodes are skipped.
            if (uuid.equals(node.getConnection() == null ? null : node.getConnection().getId()))
                return node;
        }
        return null;
    }

    public void selectNamedItem(UUID cid, String name) {
        if (!ConnectionSettings.getInstance().isEnabled())
            return;
        if (cid == null)
            return;
        ConnectionNode item = findConnectionItem(cid);
        if (item == null)
            return;

        DatabaseNode namedItem = item.findDatabase(name);

        if (namedItem == null)
            return;
        getNavigator().getResourceView().select(namedItem, true);
    }

    public void selectDatabaseItem(Connection2 conn, String databaseName) {
        selectNamedItem(conn == null ? null : conn.getId(), databaseName);
    }

    public void selectObjectItem(Connection2 conn, String databaseName, String objectName) {
        selectItemPath(conn == null ? null : conn.getId(), databaseName, objectName);
    }

    /**
     * Selects the deepest level the given arguments allow: just the connection when the database
     * is null, the database when the object is null, and otherwise the object.
     */
    public void selectItemPath(UUID id, String databaseName, String objectName) {
        if (id == null || databaseName == null) {
            selectItemByUuid(id);
            return;
        }

        if (objectName == null) {
            selectNamedItem(id, databaseName);
            return;
        }

        selectLeafItem(id, databaseName, objectName);
    }

    public void selectObjectPath(Connection2 conn, String databaseName, String objectName) {
        selectLeafItem(conn == null ? null : conn.getId(), databaseName, objectName);
    }

    public void selectLeafItem(UUID id, String databaseName, String objectName) {
        if (!ConnectionSettings.getInstance().isEnabled())
            return;
        if (id == null || databaseName == null || objectName == null) {
            return;
        }

        final ConnectionNode item = findConnectionItem(id);
        if (item == null)
            return;

        final DatabaseNode namedItem = item.findDatabase(databaseName);
        if (namedItem == null)
            return;

        // Collections are searched first, then views. When neither matches, the database is
        // selected instead, and the last argument passed to select is then false.
        t3.utils.tree.NamedDataSource dataSource = namedItem.findCollection(objectName);

        if (dataSource == null)
            dataSource = namedItem.findView(objectName);

        if (dataSource == null)
            getNavigator().getResourceView().select(namedItem, false);
        else
            getNavigator().getResourceView().select(dataSource, true);
    }

    public void selectElementItem(Connection2 conn, String databaseName, String objectName) {
        if (!ConnectionSettings.getInstance().isEnabled())
            return;
        if (conn == null || databaseName == null || objectName == null)
            return;
        // conn is already known to be non-null here, so only a null id can end the method at this
        // point.
        final UUID id = conn == null ? null : conn.getId();
        if (id == null)
            return;

        final ConnectionNode connItem = findConnectionItem(id);
        if (connItem == null)
            return;

        final DatabaseNode dbItem = connItem.findDatabase(databaseName);
        // Selection falls back one level at a time, to the database or to the connection, when the
        // deeper node is missing.
        if (dbItem == null) {
            getNavigator().getResourceView().select(connItem, false);
            return;
        }

        final CollectionNode namedItem = dbItem.findCollection(objectName);
        if (namedItem == null) {
            getNavigator().getResourceView().select(dbItem, false);
            return;
        }

        FieldsNode item = namedItem.getFieldsNode();
        // When the collection has no fields node, the object name string itself is passed to
        // select.
        getNavigator().getResourceView().select(item != null ? item : objectName, true);
    }

    public void clearSelection() {
        getNavigator().getResourceView().select(null, false);
    }

    private void placeholder() {
    }

    private void showSummerSurvey() {
        // The survey banner is shown only before this fixed cutoff; from then on the method does
        // nothing.
        LocalDate expiredDate = LocalDate.of(2023, Month.AUGUST, 1);
        if (LocalDate.now().isBefore(expiredDate)) {
            Banner summerSurveyPromo = BannerFactory.createSummerSurvey();
            if (summerSurveyPromo != null) {
                notificationArea.show(summerSurveyPromo);
            } else {
                notificationArea.hide(Promotion.SUMMER_SURVEY_PROMOTION);
            }
        }
    }

    private void showOracleChangeNotice() {
        if (!ConnectionSettings.getInstance().getShownPromotions().containsKey(Promotion.ORACLE_CHANGE)) {
            List<t3.veltavio.connection.SqlConnectionItem> monitors = SqlConnectionHandler.getInstance().getConnections();
            Banner oracleDeprecationNotice = BannerFactory.createOracleChange();
            // When no Oracle connection exists, the notice is marked as shown, with the current
            // build number, and saved, so it is never offered again.
            if (monitors.stream().noneMatch(o -> o.getDatabaseType().isOracle())) {
                ConnectionSettings.getInstance().getShownPromotions().put(Promotion.ORACLE_CHANGE, AppInfo.getBuild().getNumber());
                ConnectionSettings.getInstance().save();
                return;
            }
            notificationArea.show(oracleDeprecationNotice);
        }
    }

    private void showTeamSharingVerification() {
        // The banner appears only when it has not been marked as shown, an account exists, and its
        // email is not yet verified.
        if (!ConnectionSettings.getInstance().getShownPromotions().containsKey(Promotion.TEAM_SHARING_EMAIL_VERIFICATION)) {
            final Account account = AccountManager.getInstance().getAccount();
            if (account == null) {
                return;
            }
            if (account.getEmailStatus() == EmailStatus.VERIFIED)
                return;
            Banner promotion = BannerFactory.createEmailVerification();
            notificationArea.show(promotion);
        }
    }

    public void reinitialize() {
        updateNotificationArea();
        placeholder();
        // Reinitialising runs the shutdown tasks too, so these tasks must tolerate running more
        // than once.
        runShutdownTasks();

        ((Collection<MainMenuBuilder>) getViews()).forEach(MainMenuBuilder::refreshMenus);
        getViewTree().getViewer().refresh();
        CollectionHistoryHelper.refreshHistoryState();

        navigator.refresh(true);

        setSidebarVisible(FeatureFlags.TEAM_SHARING.isEnabled());

        // The notification service is restarted off the UI thread, with a delay of 0.
        CompletableFuture.runAsync(() -> {
            NotificationService.INSTANCE.restart(0L);
        });
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            InvitationNotifier.INSTANCE.resetInvites();
            showTeamSharingVerification();
        }
    }

    public void setSidebarVisible(boolean visible) {
        Pair pair = getCurrent().findTabOfClass(BookmarkTab.class);
        if (pair != null) {
            ((BookmarkTab) pair.getSecond()).setSharingEnabled(visible);
        }
    }

    public NavigatorPanel getNavigator() {
        return navigator;
    }

    public t3.eldanex.gui.panes.SidebarComposite getSidebar() {
        return navigator;
    }

    public void setReadOnly(boolean state) {
        // The read-only state is only kept in the busy flag; nothing else is changed here.
        busy = state;
    }

    public boolean isReadOnly() {
        return busy;
    }

    @Override
    public boolean supportsTabs() {
        return true;
    }

    @Override
    public String getWindowName() {
        return "AppWindow";
    }

    public final WindowState saveWindowState() {
        WindowState node = new WindowState(this);
        final StateStore store = node.getStore();
        // The key names form the saved layout format; renaming any of them loses the stored state
        // on the next load.
        store.put("window.openConnectionsTree.weights", Arrays.stream(mainSash.getWeights()).boxed().collect(Collectors.toList()));
        store.put("window.openConnectionsTree.expandedWeights", Arrays.stream(expandedWeights).boxed().collect(Collectors.toList()));
        store.put("window.openConnectionsTree.treeViewWeights", navigator.getSplitWeights());
        store.put("window.openConnectionsTree.collapsed", navigator.isCollapsed());
        store.put("window.taskBar.minimized", navigator.isOperationsHidden());
        store.put("window.taskBar.poppedOut", navigator.isTaskBarPoppedOut());
        return node;
    }

    @Override
    public t3.utils.state.DocumentNode getLayoutState() {
        return saveWindowState();
    }

    /** Opens an SQL tab on the collection with the given query text, the way a saved SQL tab is restored. */
    private SqlTab openQueryTab(t3.schema.model.CollectionRef collection, String initialSql, Editor tabs) {
        if (!AppInfo.checkFeature(shell, EditionFeature.SQL_QUERY)) {
            return null;
        }
        FocusableControl control = tabs.getFocusedControl();
        ComboField item = tabs.createItem(control);
        t3.eldanex.gui.sqltab.SqlTabFeature settings = new t3.eldanex.gui.sqltab.SqlTabFeature();
        settings.put("style", 0);
        settings.put("connectionInfo.database", collection.database());
        settings.put("connectionInfo.collection", collection.collection());
        if (collection.connection() != null) {
            settings.put("connectionInfo.id", collection.connection().getId().toString());
        }
        settings.put("script.text", initialSql);
        SqlTab tab = settings.createTab(new ArgumentMap("parent", control, "appWindow", this, "tabItem", item));
        tabs.showTab(item);
        return tab;
    }

    public static TabOpener getInstance() {
        return instance;
    }

    /** Resolves the targets of DBRef fields that the documents views follow. */
    public ReferenceResolver getReferenceResolver() {
        return referenceResolver;
    }

    public void openSqlQuery() {
        navigator.getResourceView().openSqlQuery(workbench.getFocusedControl());
    }

    public void openValueSearch() {
        navigator.getResourceView().openSearchFor(workbench.getFocusedControl());
    }

    public void openCollection() {
        navigator.getResourceView().openCollectionOrView();
    }

    /**
     * Hides the indexes selected in the connection tree from the query planner, or unhides them.
     */
    public void setPanelVisible(boolean hide) {
        List<t3.utils.tree.IndexNode> nodes = navigator.getResourceView().getSelectedIndexes();
        if (!nodes.isEmpty()) {
            appService.updateIndexState(nodes, hide);
        }
    }

    public void closeWindow() {
        if (!shell.isDisposed()) {
            shell.close();
        }
    }

    public void activateWindow() {
        if (!shell.isDisposed()) {
            shell.setMinimized(false);
            shell.forceActive();
        }
    }

    public void refreshLayout() {
        if (!shell.isDisposed()) {
            shell.layout(true, true);
        }
    }

    /**
     * Rebuilds the menus and the global toolbar after the licence or edition has changed.
     */
    public void updateLicenseState() {
        actionBar.refreshMenus();
        GlobalToolbar.refreshToolbar();
        updateTitle();
    }

    public TabArea getEditorStack() {
        return workbench;
    }

    /**
     * Forgets the menu of a tab window that has closed, and refreshes the actions of the main window.
     */
    public void applyFullSelection(Shell closed) {
        shellMenus.remove(closed);
        if (!shell.isDisposed()) {
            refreshActions();
        }
    }

    public void applyLeafSelection(Shell s) {
        updateTabNavigation(s, true);
    }

    public LicenseGuard getLicenseGuard() {
        return licenseGuard;
    }

    /** Puts the current window layout into the state store, so that the next start restores it. */
    void stateChanged() {
        if (mainSash == null || navigator == null || expandedWeights == null || shell.isDisposed()) {
            return;
        }
        t3.utils.state.StateStore.getInstance().put(WINDOW_ID, getLayoutState());
    }

    /** Runs the registered shutdown tasks when the main shell goes away. */
    private void initListeners() {
        shell.addDisposeListener(e -> runShutdownTasks());
    }

    /** Starts the menus in the state of an empty selection. */
    private void initMenus() {
        onNothingSelected(shell);
    }

    /** Applies the saved icon size and label settings to the global toolbar. */
    private void initToolbar() {
        GlobalToolbar.reloadSettings();
        GlobalToolbar.refreshToolbar();
    }

    /** Shows the one-off notices once the window has settled after the start. */
    private void initTimers() {
        shell.getDisplay().timerExec(STARTUP_NOTICE_DELAY_MS, () -> {
            if (!shell.isDisposed()) {
                showOracleChangeNotice();
                showSummerSurvey();
            }
        });
    }

    /** Shows the dates of the open document views again in the new zone or format. */
    private void onDateFormatChanged() {
        shell.getDisplay().asyncExec(() -> {
            if (!shell.isDisposed()) {
                refreshAllTabs();
            }
        });
    }

    /** Brings the menus of the shell in line with the tab that is now selected there. */
    public void resetActions(Shell target) {
        Editor editor = Editor.forShell(target);
        if (editor == null) {
            onNothingSelected(target);
        } else {
            updateMenusFor(editor);
        }
    }

    /** The handler of the editor's current collection tab, or null where it shows none. */
    CollectionHandler findConnectionNodeOf(Editor editor) {
        return editor == null ? null : lookupCollectionHandler(editor);
    }

    /** Opens Compare/Sync, starting from the node when it is one of the connection tree's. */
    private boolean openDataCompare(Connection2 connection, NavigatorNode node, FocusableControl control) {
        return openCompareTab(connection, node instanceof ConnectionNode2 ? (ConnectionNode2) node : null, control);
    }

    /**
     * Opens an index properties tab under the given title in the active pane; the caller sets its
     * database and collection.
     */
    private IndexPropertiesTab openDetailTabFor(String title, Connection2 connection, String databaseName,
            String collectionName, String indexName) {
        FocusableControl pane = workbench.getFocusedControl();
        ComboField tabItem = workbench.addTab(pane);
        tabItem.setShowClose(true);
        tabItem.setText(title);
        IndexPropertiesTab tab = IndexPropertiesTab.create(pane, this, connection, indexName);
        tabItem.setControl(tab);
        workbench.showTab(tabItem);
        return tab;
    }

    /**
     * Opens a value search in the area's active pane: over the whole connection, or narrowed to
     * the database and collection where they are given.
     */
    void openInTabGroup(TabArea area, Connection2 connection, String databaseName, String collectionName) {
        openSearchTab(area.getFocusedControl(), connection, databaseName, collectionName);
    }

    /** Takes the welcome control; it is closed as soon as the user has a saved connection. */
    public void setWelcomeControl(t3.welcome.api.ArchiveSourcePage welcomeControl) {
        if (!ConnectionManager.getInstance().getConnections().isEmpty()) {
            welcomeControl.close();
        }
    }

    /**
     * The licence state that the launcher reads at startup: read-only while a required licence is
     * not held; once activated, the daily licence notifications run.
     */
    public final class LicenseGuard {
        public boolean isReadOnly() {
            return AppContext.getProduct().isLicenseRequired() && !getLicense().isValid();
        }
    }
}
