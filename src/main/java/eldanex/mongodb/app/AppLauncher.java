/*
 * Starts the desktop application on the calling thread, runs its SWT event loop and holds the
 * process-wide state that other classes read through static accessors. run() starts the pieces in
 * a fixed order. Saved state loads on a background future while the TypeScriptEngine and the
 * display are set up, and license state is settled before that future is joined. The shell and
 * window are created next, and activation is checked before telemetry and the license refresh.
 * Error handlers, the encryption upgrade, startup dialogs and task scheduling follow, and then
 * events are pumped until the main shell is disposed. After the loop, shutdown hooks run and the
 * display is disposed, and main() may then relaunch the process.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.errors.reporting.ErrorReporter;
import t3.common.license.LicenseChecker;
import t3.common.license.LicenseInfo;
import t3.utils.tasks.TaskRegistry;
import t3.common.license.source.LicenseSource;
import t3.common.license.evaluation.EvaluationLicense;
import t3.common.license.types.LicenseFileInfo;
import t3.utils.update.BundleCleaner;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.activationwizard.ActivationWizard;
import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import app.sync.HistoryPurger;
import t3.db.pool.SqliteDatabase;
import t3.sharing.TreePositioner;
import t3.h.cache.ResourceCache;
import t3.h.cache.SharedFolderCache;
import app.sharing.invite.InvitationNotifier;
import t3.h.notification.NotificationService;
import t3.tasks.MessageType;
import t3.tasks.TaskRunners;
import t3.tasks.TaskStore;
import t3.tasks.ui.ImportType;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.BackgroundTask;
import app.utils.DocUrls;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.analytics.UsageAnalytics;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry2;
import app.utils.connman.SharedResourcesManager;
import t3.utils.connman.version.SemanticVersion;
import t3.utils.connman.version.SimpleVersion;
import t3.utils.crypto.CipherMode;
import t3.utils.crypto.storage.SecureStorage;
import app.utils.gui.FontUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationEntry;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.preferences.PreferencesDialogs;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.collection.SecurityPage;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.wizard.BackgroundStyle;
import t3.utils.gui.wizard.ExportWizardDialog;
import app.utils.uuid.AppSettings;
import t3.utils.gui.collection.JdbcDriversPage;
import t3.utils.state.StateAutoSaver;
import t3.utils.state.StateStore;
import t3.utils.widgets.WidgetUtils;
import t3.utils.swt.monitor.ResourceMonitor;
import t3.utils.telemetry.Telemetry;
import t3.utils.telemetry.TelemetryFileWriter;
import t3.utils.telemetry.TelemetrySender;
import t3.utils.typescript.TypeScriptEngine;

public class AppLauncher {

    /** The time this process started, in milliseconds since the epoch. */
    public static final long startTimeMillis = ManagementFactory.getRuntimeMXBean().getStartTime();

    /**
     * Set by restart() and read by main() only after run() has returned, to decide whether to
     * start a new process.
     */
    private static boolean restartRequested;

    /**
     * True while the activation wizard is open; isActivationInProgress() exposes it to other code.
     */
    private static boolean activationInProgress;

    /**
     * Set by onWelcomeShown() and never cleared here, so it lasts for the rest of the launch.
     */
    private static boolean navigatorCollapsed;

    private static AppController mainController;
    /**
     * The thread that called run() and owns the display; the uncaught-exception handler and
     * runOffUiThread compare against it.
     */
    private static Thread uiThread;

    private static Display display;
    /**
     * Package-visible so ActivationWizardDialog can parent its confirmation dialog on it.
     */
    static Shell mainShell;
    private static TabOpener mainWindow;

    /**
     * Read from the license guard by refreshLicenseLock() until licenseChecked becomes true, and
     * frozen from then on.
     */
    private static boolean readOnlyMode;
    /**
     * Becomes true the first time refreshLicenseLock() finds the license not read-only. While the
     * license stays read-only, each call re-reads readOnlyMode.
     */
    private static boolean licenseChecked = false;

    private static final int DEFAULT_OFFSET = 0;
    private static final int DEFAULT_INSET = 25;

    /**
     * Priority that runOnUiThread gives to its worker thread.
     */
    private static final int BASE_PRIORITY = Thread.NORM_PRIORITY;

    static {
        // Registers the Bouncy Castle JCE provider once, when the class loads and before main
        // runs, so later Security lookups can resolve its algorithms.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Runs the whole application on the calling thread. run() returns only after the event loop
     * has ended and the display is disposed, which is when a requested restart is acted on.
     */
    public static void main(String[] args) {
        run();
        if (restartRequested) {
            // The new instance is started with this process's own command once this one has shut down.
            ProcessHandle.Info info = ProcessHandle.current().info();
            List<String> command = new ArrayList<>();
            // Falls back to "java" when the platform does not report this process's executable.
            // Arguments are copied only when they are reported; otherwise the command is started
            // without any.
            command.add(info.command().orElse("java"));
            info.arguments().ifPresent(arguments -> command.addAll(Arrays.asList(arguments)));
            try {
                // inheritIO makes the new process share this process's standard streams. A failure
                // to start is only logged, and this process then ends normally.
                new ProcessBuilder(command).inheritIO().start();
            } catch (IOException e) {
                Logger.error(e, "Could not restart the application");
            }
        }
    }

    /**
     * Ends this instance by closing the main window; main() then starts the application again with
     * the same command.
     */
    public static void restart() {
        restartRequested = true;
        mainShell.close();
    }

    /**
     * The calling thread becomes the UI thread: it creates the Display and runs the event loop, so
     * SWT calls from other code must reach this thread.
     */
    public static void run() {
        uiThread = Thread.currentThread();

        // Installed first so that failures during startup are caught as well. Every thread's
        // uncaught exception is logged, and only those on the UI thread are also passed to the
        // error reporter.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t == uiThread) {
                ErrorReporter.getInstance().handleCaughtException(e);
            }
            Logger.error(e, "Uncaught exception on thread {}", t.getName());
        });

        // AppInfo is initialized before the state future starts, because the future's debug-mode
        // check picks the state file name.
        AppInfo.initialize();

        // Init state
        CompletableFuture<Void> initStateFuture = CompletableFuture.runAsync(() -> {
            // Debug runs read and write "state.debug" instead of "state", keeping their session
            // state apart.
            Path stateFile = AppPaths.getRoamingDirectoryFile(AppInfo.isDebugMode() ? "state.debug" : "state");
            StopWatch timeMeasure = StopWatch.createStarted();
            StateStore.init(stateFile);
            if (StateStore.getInstance().hadReadError()) {
                // This runs on a pool thread, so the error dialog is posted with asyncExec and
                // shows once the UI thread processes it.
                WidgetUtils.asyncExec(() ->
                        MessageDialog.openError(
                                TabOpener.getCurrent().getShell(),
                                "Could not restore last session",
                                "Acme Workbench failed to read the saved state of your last session. " +
                                        "This has most probably been caused by Acme Workbench not terminating normally. " +
                                        "Please excuse the inconvenience."));
            }
            timeMeasure.stop();
            Logger.debug("Initializing state took {} ms", timeMeasure.getTime(TimeUnit.MILLISECONDS));
        });

        // The engine starts asynchronously, overlapping the rest of startup; its shutdown is
        // registered as a hook on the next step.
        startTypeScriptEngine();

        AppInfo.addShutdownHook(AppLauncher::shutdownTypeScriptEngine);

        if (Platform.isWindows()) {
            // The app name is set before the Display is created. Windows gets a fixed identifier,
            // and other platforms use the name from AppInfo.
            Display.setAppName("ExampleCorp.AcmeWorkbench");
        } else {
            Display.setAppName(AppInfo.getName());
        }

        // Set up theming before the display is created
        ThemeSettings.INSTANCE.setTheme(AppSettings.getInstance().getTheme());
        JdbcDriversPage.loadDrivers();

        ResourceMonitor resMon = null;
        // In debug mode the display comes from a ResourceMonitor that tracks native resources.
        // Otherwise resMon stays null, and each later use checks for that.
        if (AppInfo.isDebugMode()) {
            resMon = new ResourceMonitor();
            display = resMon.getDisplay();
        } else {
            display = new Display();
        }
        ThemeSettings.INSTANCE.initDisplay(display);

        logDpi(display);

        // When the system property "3t.force-crash" equals "true", startup throws here. The
        // exception escapes run() on the UI thread, so the default handler reports and logs it.
        if (StringUtils.isNotBlank(System.getProperty("3t.force-crash")) && System.getProperty("3t.force-crash").equals("true")) {
            throw new RuntimeException("Forced RuntimeException");
        }

        FontUtils.loadEditorFontFromSettings();

        // License state is settled before the saved state is joined and before any shell exists.
        checkLicenseState();

        // Blocks until the state store has loaded; code after this point may use
        // StateStore.getInstance(). If loading threw, join() rethrows the failure wrapped in a
        // CompletionException.
        initStateFuture.join();

        SharedFolderCache.INSTANCE.setupEventHandler();
        ResourceCache.INSTANCE.setupEventHandler();
        TreePositioner.INSTANCE.setupEventHandler();
        InvitationNotifier.INSTANCE.setupEventHandler();

        // The notification service starts on a pool thread in parallel with window creation, and
        // is joined only after the window is shown.
        CompletableFuture<Void> notificationServiceFuture = CompletableFuture.runAsync(NotificationService.INSTANCE::start);

        AppInfo.addShutdownHook(NotificationService.INSTANCE::onApplicationShutdown);

        // When saving application state is turned off, the loaded state is reset before
        // persistence starts.
        if (!AppSettings.getInstance().isSaveApplicationStateEnabled()) {
            StateStore.getInstance().reset();
        }

        // Start state persistence and stop it on shutdown
        StateStore.getInstance().start();
        AppInfo.addShutdownHook(StateStore.getInstance()::stop);

        // SWT.SHELL_TRIM gives a normal top-level window with title bar, close, minimize, maximize
        // and resize. Secure-storage prompts are parented on this shell.
        mainShell = new Shell(display, SWT.SHELL_TRIM);
        SecureStorage.setParentShell(mainShell);
        SharedResourcesManager.INSTANCE.loadSharedResourcesSettings();

        mainWindow = TabOpener.forShell(mainShell);
        // Runs after the window exists and before the controller is built, so the first-install
        // marker is written on every launch where it is still missing.
        storeInstallMarker();
        mainController = new AppController(mainWindow);
        mainController.eraseTempFiles();
        mainController.applyUpdatePreferences();

        mainWindow.show();
        // The notification service must have finished starting before the activation check below
        // can block in a modal wizard.
        notificationServiceFuture.join();

        // May open a modal wizard or end the process. Telemetry and the license-source refresh
        // come after it, so they see the license as activated.
        checkActivation();

        initTelemetry();

        // Refresh the license source after activation.
        LicenseSource.getInstance().refresh();

        ConnectionManager connectionManager = mainController.getConnectionManager();
        ConnectionRegistry2.register(connectionManager);

        t3.welcome.api.ArchiveSourcePage welcomeControl = new t3.welcome.impl.ArchiveSourcePage(connectionManager);
        // Closing the welcome control returns the window to its state with nothing selected.
        welcomeControl.setCloseAction(() -> mainWindow.onNothingSelected(mainWindow.getShell()));

        mainWindow.setWelcomeControl(welcomeControl);

        Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

        // Only WARNING and ERROR statuses from JFace reach the logger; statuses of any other
        // severity are dropped.
        Policy.setLog(status -> {
            switch (status.getSeverity()) {
                case IStatus.WARNING:
                    Logger.warn(status.getException(), status.getMessage());
                    break;
                case IStatus.ERROR:
                    Logger.error(status.getException(), status.getMessage());
                    break;
            }
        });

        // The native resource monitor window opens only in debug mode and only when the
        // showSwtNativeResourceMonitor property is set.
        if (AppInfo.isDebugMode() && resMon != null && System.getProperty("showSwtNativeResourceMonitor") != null) {

            final ResourceMonitor resourceMonitor = resMon;
            WidgetUtils.asyncExec(() -> resourceMonitor.open(mainWindow.getShell(), Collections.singleton("t3.")));
        }

        // For SWT errors, the query file bodies are disposed and the shutdown hooks run before the
        // error is reported. Disposing the main shell then ends the event loop, and the hooks run
        // again after it.
        display.setErrorHandler(e -> {
            mainWindow.getTabManager().getQueryFileManager().getFileBodies().dispose();
            AppInfo.runShutdownHooks();
            ErrorReporter.getInstance().handleCaughtException(e);
            mainWindow.getShell().dispose();
        });

        // For runtime exceptions during event dispatch, the error is reported and every registered
        // task is cancelled. Disposing the main shell then ends the event loop.
        display.setRuntimeExceptionHandler(e -> {
            ErrorReporter.getInstance().handleCaughtException(e);

            TaskRegistry.cancelAll();
            mainWindow.getShell().dispose();
        });

        try {
            // Any unexpected failure during the encryption upgrade ends the process with status
            // -1.
            checkEncryptionUpgrade(display);
        } catch (Exception e) {
            Logger.error(e, "Unexpected exception while updating the encryption.");
            System.exit(-1);
        }

        mainWindow.showStartupDialogs();

        checkLicenseExpiry();

        // The three runners are added before scheduling starts, so every scheduled comparison,
        // export or SQL-migration task finds its runner.
        TaskStore.getInstance().load();
        TaskStore.getInstance().addRunner(ImportType.DCS, task -> TaskRunners.runComparison(mainWindow, task));
        TaskStore.getInstance().addRunner(ImportType.EXPORT, task -> TaskRunners.openExport(mainWindow, task));
        TaskStore.getInstance().addRunner(ImportType.MIGRATION_TO_SQL, task -> TaskRunners.openMigrationToSql(mainWindow, task));
        TaskStore.getInstance().startScheduling();

        MessageType.INSTANCE.start();
        AppInfo.addShutdownHook(MessageType.INSTANCE::stop);

        StateAutoSaver.INSTANCE.start();
        // The auto-saver stops as soon as the main shell is disposed, which is before the shutdown
        // hooks run after the loop.
        mainShell.addListener(SWT.Dispose, e -> StateAutoSaver.INSTANCE.stop());

        System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");

        startOldBundleCleaner();

        // Measured from the JVM start time in startTimeMillis, so the figure includes JVM startup
        // as well as run().
        Logger.info("Application startup took " + (System.currentTimeMillis() - startTimeMillis) + "ms");

        // Only non-free editions get the history size check, the history purger and the three
        // key-change handlers registered with SecurityPage.
        if (!AppInfo.getActiveEdition().isFree()) {
            checkCollectionHistorySize();

            new HistoryPurger().start();

            SecurityPage.register(new SessionChangeHandler());
            SecurityPage.register(new ConnectionsKeyChangeHandler());
            SecurityPage.register(new TasksKeyChangeHandler());
        }

        // Main event loop
        try {
            // The loop ends once the main shell is disposed, whether by a normal close, by
            // restart() or by one of the error handlers. A Throwable thrown from event handling is
            // reported, and shutdown then proceeds as usual.
            while (!mainShell.isDisposed())
                pumpEvents();
        } catch (Throwable e) {
            ErrorReporter.getInstance().handleCaughtException(e);
        }

        if (AppInfo.isDebugMode() && resMon != null) {
            resMon.stop();
            resMon.dispose();
        }

        // Runs every hook registered above, including those for the TypeScriptEngine, the
        // notification service, the state store and MessageType, before the controller and display
        // are disposed.
        AppInfo.runShutdownHooks();

        mainController.dispose();
        display.dispose();
    }

    /**
     * Handles three exclusive cases for an unlicensed install: a pending license is applied;
     * otherwise an invalid license file is removed. In all remaining cases, the current license
     * file path is saved in the settings. The license-source refresh interval and a stale trial
     * extension are then adjusted.
     */
    private static void checkLicenseState() {
        if (AppInfo.hasPendingLicense() && !AppInfo.isLicensed()) {
            AppInfo.applyPendingLicense();
        }
        else if (AppInfo.hasLicenseFile() && !AppInfo.isLicensed()) {
            LicenseFileInfo licenseFileInfo = new LicenseFileInfo(AppInfo.getLicenseFilePath());

            if (licenseFileInfo.isInvalid()) {
                AppInfo.removeInvalidLicenseFile();
            }
        } else {
            AppSettings.getInstance().setLicenseFilePath(AppInfo.getLicenseFilePath());
            AppSettings.getInstance().save();
        }

        if (!AppInfo.isLicensed()) {
            // Unlicensed installs poll the license source with an interval of 10000, and licensed
            // ones with 4000.
            LicenseSource.getInstance().setRefreshInterval(10000);
        } else {
            LicenseSource.getInstance().setRefreshInterval(4000);
        }

        AppInfo.reloadLicense();

        // A trial extension left on an install that is still unlicensed after reload is cleared,
        // and the license is reloaded once more.
        if (!AppInfo.isLicensed() && AppInfo.isTrialExtended()) {
            AppInfo.setTrialExtended(false);
            AppInfo.reloadLicense();
        }
    }

    /**
     * Only settings still using AES_CBC are asked. The first button (index 0, also the default)
     * switches the stored mode to AES_GCM; any other result ends the process with status -1.
     */
    private static void checkEncryptionUpgrade(Display display) {
        if (AppSettings.getInstance().getEncryptionMode().equals(CipherMode.AES_CBC)) {
            int res = Dialogs.ask(display.getActiveShell(),
                    "Encryption",
                    "To ensure your passwords and incremental execution states are securely stored, we have " +
                            "updated our encryption algorithm. " +
                            "Once updated, you will not be able to use them if you install version 2023.2 of Acme Workbench or older.\n\n" +
                            "So that your data will be protected with our newest security encryption, you must update now to use Acme Workbench.",
                    MessageDialog.INFORMATION,
                    new String[]{" Update encryption and continue ", "Exit Acme Workbench"}, 0);

            if (res == 0) { // Update
                AppSettings.getInstance().setEncryptionMode(CipherMode.AES_GCM);
            } else {
                System.exit(-1);
            }
        }
    }

    /**
     * Checks collection history folder size.
     * If the folder is larger than 1 gigabyte, displays an information message,
     * unless one of the collection history clearing options is enabled.
     */
    private static void checkCollectionHistorySize() {
        // Any exception while measuring the folder or showing the dialogs is only logged, so this
        // check never stops startup.
        try {
            if (CollectionHistoryHelper.isHistoryAvailable() && Files.exists(SqliteDatabase.historyDir)) {
                long size = FileUtils.sizeOfDirectory(SqliteDatabase.historyDir.toFile());
                // 1024 × 1024 × 1024 = 1,073,741,824 bytes; the folder must be strictly larger
                // than this to trigger the message.
                long sizeOneGigabyte = 1024L * 1024L * 1024L;

                // The message is skipped when either clear-on-open or clear-on-close is enabled.
                if (!AppSettings.getInstance().isClearHistoryOnOpen() && !AppSettings.getInstance().isClearHistoryOnClose() && size > sizeOneGigabyte) {
                    final String sizeString = TextUtils.formatByteSize(size);
                    final int res = Dialogs.openRememberedChoice(getMainShell(),
                            "Collection History",
                            "Size of collection history is " + sizeString + ". " +
                                    "We recommend clearing this data or adjusting the clearing options in the Collection History preferences.",
                            MessageDialog.INFORMATION,
                            "CollectionHistoryInformationSizeOfFolderIsHuge",
                            new String[]{"Open Preferences", IDialogConstants.OK_LABEL},
                            0, 0);

                    // Button index 0 is "Open Preferences", which opens the Collection History
                    // preference page.
                    if (res == 0) { // Open Preferences
                        PreferencesDialogs.open(getMainShell(), PreferenceCategoryType.COLLECTION_HISTORY);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The cleaner runs on its own background thread and is never joined, so startup continues
     * immediately.
     */
    private static void startOldBundleCleaner() {
        final Runnable oldBundlesCleaner = BundleCleaner.createOldBundleCleaner();
        final Thread oldBundlesCleanerThread = new BackgroundTask(oldBundlesCleaner, "oldBundleCleaner");
        oldBundlesCleanerThread.start();
    }

    /**
     * Shows the activation wizard when no edition is licensed, or when the EULA has not been
     * accepted for this exact build string. A new build therefore asks again.
     */
    public static void checkActivation() {
        if (!AppInfo.isLicensed()) {
            AppInfo.reloadLicense();
        }

        if (AppInfo.getLicensedEdition().isNone() || !AppSettings.getInstance().hasAcceptedEula(AppInfo.getBuild().asString()))
            showActivationWizard();
    }

    private static void showActivationWizard() {
        activationInProgress = true;

        // Refreshes the license lock state on the main window before the wizard opens.
        refreshLicenseLock();

        ActivationWizard wizard = new ActivationWizard();
        // Rounded corners and a shadow are requested only on Windows; hints and icon zoom are off.
        ExportWizardDialog dialog = new ActivationWizardDialog(mainShell, wizard, BackgroundStyle.NONE, Platform.isWindows(), false, false);

        // The base size of 646 × 394 is scaled for the display's resolution.
        int width = WidgetUtils.scaleWidth(646);
        int height = WidgetUtils.scaleHeight(394);

        dialog.setInitialSize(width, height);

        // Place the dialog vertically at about 1/3 of the height of the main window's shell, keeping it within the
        // shell's bounds.
        Rectangle mainBounds = mainWindow.getShell().getBounds();
        Point mainCenter = Geometry.centerPoint(mainBounds);
        // Example: main bounds y = 0 and height = 900 with a dialog height of 394 give a center y
        // of 450. Then 450 − 788/3 (integer 262) = 188, min(188, 900 − 394 = 506) = 188, and
        // max(0, 188) = 188. The x value centers the dialog horizontally.
        dialog.setInitialLocation(
                mainCenter.x - width / 2,
                Math.max(mainBounds.y, Math.min(mainCenter.y - 2 * height / 3, mainBounds.y + mainBounds.height - height))
        );

        // Any result other than OK deletes the license file held by the wizard and ends the
        // process with status -1.
        if (dialog.open() != Window.OK) {
            wizard.deleteLicenseFile();
            System.exit(-1);
        }

        // Reached only after OK. The license is reloaded so the steps after checkActivation see
        // the activated edition.
        activationInProgress = false;
        AppInfo.reloadLicense();
    }

    public static boolean isActivationInProgress() {
        return activationInProgress;
    }

    /**
     * The welcome tab takes the window's width, so a launch that shows it starts with the
     * navigator collapsed.
     */
    public static void onWelcomeShown() {
        navigatorCollapsed = true;
    }

    /** Whether this launch asked for the navigator to be collapsed. */
    public static boolean isNavigatorCollapsed() {
        return navigatorCollapsed;
    }

    /**
     * On first use, and on every call while the license is still read-only, readOnlyMode is
     * re-read from the license guard. The window's license state is refreshed on every call.
     * License notifications are scheduled only once, at the first call that finds the license
     * writable.
     */
    public static void refreshLicenseLock() {
        if (!licenseChecked) {
            readOnlyMode = mainWindow.getLicenseGuard().isReadOnly();
        }

        mainWindow.updateLicenseState();

        if (!readOnlyMode && !licenseChecked) {
            licenseChecked = true;
            mainWindow.scheduleLicenseNotifications();
        }
    }

    public static boolean isReadOnly() {
        return readOnlyMode;
    }

    private static void checkLicenseExpiry() {
        // Installs first made with a version older than the one built by SimpleVersion.of here
        // skip the expiry notices entirely.
        if (AppSettings.getInstance().getFirstInstalledVersionNumber().isBefore((SemanticVersion) SimpleVersion.of(2023, 4, 0))) {
            return;
        }

        LicenseChecker checker = new LicenseChecker();
        AppSettings settings = AppSettings.getInstance();
        LocalDate now = LocalDate.now();
        LicenseInfo info = checker.getLicenseInfo();
        // Only evaluation licenses lead to a welcome or offer notice.
        if (info instanceof EvaluationLicense) {
            LocalDate licenseEvaluationExpirationDate = ((EvaluationLicense) info).getExpirationDate();
            // The welcome is shown at most until its date is recorded. It requires the free
            // edition to be active, no stored first-notice date, and an evaluation license that
            // has already expired.
            if (AppInfo.getActiveEdition().isFree() && Strings.isNullOrEmpty(settings.getDateShownFreeUserNotification1()) && licenseEvaluationExpirationDate.isBefore(now)) {
                showFreeEditionWelcome();
            }

            if (!Strings.isNullOrEmpty(settings.getDateShownFreeUserNotification1())) {
                // Stored as day-month-year
                String[] dateArr = settings.getDateShownFreeUserNotification1().split("-");
                // The stored text splits into day, month and year, which are passed to
                // LocalDate.of in the reverse order. Values without zero padding parse fine.
                LocalDate shownDate = LocalDate.of(Integer.parseInt(dateArr[2]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[0]));
                // The offer shows in two cases. One is when the licensed edition is free and more
                // than 24 days have passed since the welcome. The other is when the active edition
                // is free, no offer date is stored yet, and 24 days have passed since either the
                // welcome or the evaluation expiry.
                if ((AppInfo.getLicensedEdition().isFree() && shownDate.plusDays(24).isBefore(now)) || (AppInfo.getActiveEdition().isFree() && Strings.isNullOrEmpty(settings.getDateShownFreeUserNotification2()) && (shownDate.plusDays(24).isBefore(now) || licenseEvaluationExpirationDate.plusDays(24).isBefore(now)))) {
                    showLimitedOffer();
                }
            }
        }
    }

    /**
     * Shows the free-edition welcome with a link to a feedback form, then records today's date for
     * checkLicenseExpiry.
     */
    public static void showFreeEditionWelcome() {
        LocalDate now = LocalDate.now();
        NotificationManager.INSTANCE.showDialog(
                new NotificationEntry(
                        NotificationType.INFO,
                        "Welcome to Acme Workbench Free!",
                        "You have chosen the Free edition of Acme Workbench! Could you please complete this short form? It would really help us improve Acme Workbench. It will only take 1 minute.",
                        "Go to Form",
                        () -> Program.launch("https://share.hsforms.com/YOUR_FORM_ID"),
                        true
                )
        );
        // Written as day-month-year without zero padding; checkLicenseExpiry parses this exact
        // format.
        AppSettings.getInstance().setDateShownFreeUserNotification1(now.getDayOfMonth() + "-" + now.getMonthValue() + "-" + now.getYear());
        AppSettings.getInstance().save();
    }

    /**
     * Shows the discount notice and records today's date as the second notice date. This ends the
     * second offer condition in checkLicenseExpiry.
     */
    public static void showLimitedOffer() {
        LocalDate now = LocalDate.now();
        NotificationManager.INSTANCE.showDialog(
                new NotificationEntry(
                        NotificationType.INFO,
                        "Limited time offer",
                        "We have a special offer for you.\n" +
                                "15% off: S3T-15-0322\n" +
                                "Use this code at checkout to get 15% off on any of our 1, 2, or 3-year licenses.",
                        "Buy Page",
                        () -> Program.launch(DocUrls.BUY_PAGE.getUrl()),
                        false
                )
        );
        AppSettings.getInstance().setDateShownFreeUserNotification2(now.getDayOfMonth() + "-" + now.getMonthValue() + "-" + now.getYear());
        AppSettings.getInstance().save();
    }

    /**
     * Handles one pending event per call, or sleeps until the display is woken. Used by the main
     * loop and by runOffUiThread's wait loop.
     */
    private static void pumpEvents() {
        /*
         * Use non-blocking native event reading whenever possible. Only if no events are pending, sleep until the
         * display is woken up.
         */
        if (!display.readAndDispatch())
            display.sleep();
    }

    /**
     * Runs the given runnable like {@link #runOffUiThread(Runnable, AtomicBoolean, int)} with normal thread priority
     * and without a stop event.
     *
     * @param runnable the runnable to run.
     */
    public static void runOnUiThread(Runnable runnable) {
        // The fresh flag passed here is never set, so the wait ends only when the runnable
        // finishes or its thread dies.
        runOffUiThread(runnable, new AtomicBoolean(false), BASE_PRIORITY);
    }

    /**
     * Runs the given runnable in another thread and pumps SWT events in the UI thread while waiting for it. Pumps
     * until the runnable completed, the stop event is set or the thread died. If not called on the UI thread, the
     * runnable is run directly in the calling thread.
     *
     * @param runnable   the runnable to run in another thread.
     * @param stopEvent  an {@link AtomicBoolean} whose value makes the loop exit when identical to {@code true}.
     * @param threadPriority priority applied to the spawned thread.
     */
    public static void runOffUiThread(Runnable runnable, AtomicBoolean stopEvent, int threadPriority) {
        // Off the UI thread, the runnable runs synchronously on the caller, and stopEvent and
        // threadPriority are ignored.
        if (Thread.currentThread() != uiThread) {
            runnable.run();
        } else {
            AtomicBoolean finished = new AtomicBoolean(false);

            // finished is set in finally, so it is set even when the runnable throws. The wake
            // posted to the display returns a UI thread blocked in display.sleep(), so it rechecks
            // the loop condition.
            Runnable wrappedRunnable = () -> {
                try {
                    runnable.run();
                } finally {
                    finished.set(true);
                    WidgetUtils.runAsync(display, () -> display.wake());
                }
            };

            Thread workerThread = new BackgroundTask(wrappedRunnable, "offload");
            workerThread.setPriority(threadPriority);
            workerThread.start();

            while (!stopEvent.get() && !finished.get() &&
                    // Give up in case the background task dies as we are then waiting forever.
                    workerThread.isAlive()) {
                pumpEvents();
            }

            // The worker can still be alive after a stop request, or for a moment after setting
            // finished. Interrupting it only requests a stop, and the runnable keeps running
            // unless it checks for interruption.
            if (workerThread.isAlive())
                workerThread.interrupt();
        }
    }

    /**
     * Telemetry gets the build string and a license type name computed by LicenseTypeNameVisitor.
     * The telemetry file writer is set up only in debug mode with the 3t.logTelemetryToFile
     * property.
     */
    private static void initTelemetry() {
        String licenseString = (String) AppInfo.getLicense().accept(new LicenseTypeNameVisitor());
        Telemetry.INSTANCE.setAppVersion(AppInfo.getBuild().asString());
        Telemetry.INSTANCE.setLicenseType(licenseString);

        TelemetrySender.INSTANCE.initialize();

        if (AppInfo.isDebugMode() && System.getProperties().containsKey("3t.logTelemetryToFile"))
            TelemetryFileWriter.INSTANCE.initialize();

        UsageAnalytics.INSTANCE.initialize();
    }

    // Stores the full app name and version once, if no marker has been stored yet
    private static void storeInstallMarker() {
        // nullToEmpty treats a missing and an empty marker alike. The stored marker is the
        // edition's full app name, then "$", then the build string.
        if (Strings.nullToEmpty(AppSettings.getInstance().getFirstInstalledAppVersion()).isEmpty()) {
            AppSettings.getInstance().setFirstInstalledAppVersion(AppInfo.getLicense().getEdition().getFullAppName() + "$" + AppInfo.getBuild().asString());
            AppSettings.getInstance().save();
        }
    }

    /**
     * The start callback logs the elapsed time. On success, a background thread runs three warm-up
     * cycles and then calls completeWarmup(); on failure, the engine's last error is logged at
     * info level.
     */
    private static void startTypeScriptEngine() {
        long start = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.startAsync((success -> {
            long elapsed = System.currentTimeMillis() - start;
            if (success) {
                Logger.info("Startup of TypeScriptEngine succeeded after " + elapsed + "ms");

                // Warm-up of the engine happens in the background
                Thread warmupThread = new BackgroundTask(() -> {
                    for (int i = 1; i <= 3; i++) {
                        Logger.debug("Warming up the TypeScriptEngine, cycle {}.", i);
                        long startCycle = System.currentTimeMillis();
                        engine.warmUp();

                        Logger.debug("Warmup cycle {} completed, took {} ms.", i, System.currentTimeMillis() - startCycle);
                    }

                    engine.completeWarmup();
                }, "TypeScriptEngineWarmupThread");
                warmupThread.start();
            } else {
                Logger.info(engine.getLastError(), "Startup of TypeScriptEngine failed after " + elapsed + "ms");
            }
        }));
    }

    /**
     * Runs as a shutdown hook and does not wait: shutdown is requested asynchronously, and only
     * the callback logs whether it succeeded.
     */
    private static void shutdownTypeScriptEngine() {
        long start = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.shutdownAsync((success) -> {
            long elapsed = System.currentTimeMillis() - start;
            if (success) {
                Logger.info("Shutdown of TypeScriptEngine succeeded after " + elapsed + "ms");
            } else {
                Logger.info(engine.getLastError(), "Shutdown of TypeScriptEngine failed after " + elapsed + "ms");
            }
        });
    }

    private static void logDpi(Display display) {
        if (display == null) {
            return;
        }

        Point dpi = display.getDPI();
        Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
    }

    public static Shell getMainShell() {
        return mainShell;
    }

    public static TabOpener getMainWindow() {
        return mainWindow;
    }
}
