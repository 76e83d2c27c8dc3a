package eldanex.gui;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.common.cloud.PromotionBuilder;
import t3.common.cloud.account.Account;
import t3.common.cloud.account.AccountManager;
import t3.common.cloud.account.EmailStatus;
import t3.common.cloud.account.PlatformApplicationLauncher;
import t3.compare.sync.CompareSyncCallbacks;
import t3.compare2.ComparisonTab;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.actions.BookmarkTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.eldanex.gui.navigator.NavigatorPanel;
import t3.eldanex.gui.notifications.Banner;
import t3.eldanex.gui.notifications.BannerFactory;
import t3.eldanex.gui.notifications.NotificationArea;
import t3.eldanex.gui.notifications.Promotion;
import t3.eldanex.gui.onboarding.RuleFactory;
import t3.eldanex.gui.search.SearchTab;
import t3.eldanex.gui.shell.ScriptContext;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.eldanex.gui.shell.script.files.ScriptFile;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.reschema.UnitSet;
import eldanex.mongodb.app.MongodbService;
import t3.schema.SchemaTarget;
import t3.schema.explorer.ReportRegistry;
import t3.schema.explorer.SchemaExplorerTab;
import t3.schema.model.CollectionRef;
import t3.teamsharing.invites.InviteService;
import t3.h.notification.NotificationService;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.StateStore;
import app.utils.TabUtils;
import app.utils.TreeItems;
import app.utils.WindowFeatures;
import t3.utils.config.ConnectionSettings;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.DirectConnectionDialog;
import app.utils.connman.Flags;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.options.ConnectOptions;
import t3.utils.docs.query.DocsQuery;
import t3.utils.export.RecordsExport;
import t3.utils.export.ResultsExport;
import t3.utils.export.records.RecordsTarget;
import t3.utils.jsonexport.JsonExport;
import t3.utils.layout.DocumentNode;
import t3.utils.layout.LayoutHost;
import t3.utils.scripting.generators.ScriptGenerator;
import t3.utils.settings.export.DefaultExportSettings;
import t3.utils.settings.export.ExportSettings;
import t3.utils.sqlexport.SqlExport;
import t3.utils.telemetry.Telemetry;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FieldsNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.ReplicaNode;
import t3.utils.ui.EditorCallback;
import t3.utils.ui.SashPanel;
import t3.utils.ui.StartupPanel;
import t3.utils.ui.Task;
import t3.utils.ui.tabs.AppControl;
import t3.utils.ui.tabs.CollectionHandler;
import t3.utils.ui.tabs.ComboField;
import t3.utils.ui.tabs.EditorGroup;
import t3.utils.ui.tabs.WorkbenchImpl;

public final class TabOpener implements LayoutHost {

    final Shell shell;

    private MongodbService appService;
    private ReportRegistry reportRegistry;
    private NotificationArea notificationArea;
    private WorkbenchImpl workbench;
    private Timer licenseTimer;
    private SashPanel mainSash;
    NavigatorPanel navigator;
    private boolean busy;
    private int[] expandedWeights;
    private final Set<Runnable> pendingListeners = new LinkedHashSet<>();

    /**
     * Opens a script editor for the connection, either in a new tab or inside the given parent.
     */
    public void launchShell(AppControl control, Connection2 connection, String path, ScriptContext context, String collName,
                            Supplier<String> webEndpoint, EditorCallback callback,
                            Consumer<ComboField> editorInitializer, Consumer<Exception> errorHandler,
                            Composite parent, Consumer<ScriptEditor> replacementHandler) {
        EditorGroup tabs;
        tabs = control.getTabs();
        Task.execute(() -> {
            // A new tab is created only when no parent is given; with a parent the editor is
            // embedded there and item stays null, so every item use below must stay inside the
            // parent == null branch.
            ComboField item = parent == null ? tabs.createItem(control) : null;
            // The last argument tells the editor whether it is embedded in a parent rather than
            // hosted in its own tab.
            ScriptEditor md = ScriptEditor.create(null != parent ? parent : control, item, connection, path, context,
                    collName, webEndpoint, callback, null != parent);
            if (parent == null) {
                item.setShowClose(true);
                item.addTextListener("ScriptEditorRename", t -> md.setTitle(t.getText()));
                item.setControl(md);
                // The editor is initialised only after it is attached as the tab's control, and
                // before the tab is shown and handed to editorInitializer.
                md.init();
                tabs.show(item);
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
    public void openScriptInTab(EditorGroup tabs, ComboField item, DocsQuery script) {
        // The item must hold a ScriptEditor; any other control makes this cast throw before the
        // tab is shown.
        ScriptEditor editor = (ScriptEditor) item.getControl();
        tabs.show(item);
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
    public void loadFileIntoTab(EditorGroup tabs, ComboField item, ScriptFile fileDesc, Runnable callback) {
        ScriptEditor editor = (ScriptEditor) item.getControl();
        tabs.show(item);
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
     * AppControl, otherwise into the active control.
     */
    private AggregationComposite reopenAggregation(final AggregationComposite aggregationComposite) {
        final String databaseName = aggregationComposite.getDatabaseName();
        final String collectionName = aggregationComposite.getCollectionName();
        final Connection2 connection = aggregationComposite.getConnection();
        var workbench = this.workbench.getActiveControl();
        final Composite parent = aggregationComposite.getParent();
        // Only a direct AppControl parent is used; any other parent falls back to the active
        // control.
        if (parent instanceof AppControl appControl) {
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
        var workbench = this.workbench.getActiveControl();
        final var parent = ruleEditor.getParent();
        if (parent instanceof AppControl appControl) {
            workbench = appControl;
        }
        return openRuleTab(workbench, connection, databaseName, collectionName, null, null, null);
    }

    /**
     * Same placement rule as reopenAggregation, applied to an SQL tab.
     */
    private SqlTab reopenSql(final SqlTab aggregationComposite) {
        final String databaseName = aggregationComposite.getDatabaseName();
        final String collectionName = aggregationComposite.getCollectionName();
        final Connection2 connection = aggregationComposite.getConnection();
        var workbench = this.workbench.getActiveControl();
        final var parent = aggregationComposite.getParent();
        if (parent instanceof AppControl appControl) {
            workbench = appControl;
        }
        return openSqlTab(workbench, connection, databaseName, collectionName);
    }

    /**
     * Opens a new aggregation tab for the given connection.
     */
    private AggregationComposite openAggregationTab(AppControl control, String dbName, String collName, Connection2 connection,
                                                    boolean setFocus) {
        // Returns null without creating a tab when the edition lacks the aggregation editor, so
        // callers must handle a null result.
        if (!AppInfo.isFeatureEnabled(this.workbench.getShell(), EditionFeature.AGGREGATION_EDITOR))
            return null;
        ComboField item = control.getTabs().createItem(control);
        // The composite receives this opener and the new item; setFocus is passed through, yet
        // focus is still requested explicitly after the tab is shown.
        AggregationComposite edit = AggregationComposite.create(control, 0, false, connection, dbName, collName, true, this, item, setFocus);
        control.getTabs().show(item);
        edit.setFocus();
        return edit;
    }

    private void openSearchTab(AppControl parentCompositeEx, String databaseName, String collectionName,
                               Connection2 connection) {
        // The tab title always reads all collections, even when a collection name is passed.
        SearchTab support = SearchTab.create(connection, databaseName, collectionName, parentCompositeEx);
        ComboField item = parentCompositeEx.getTabs().addItem(parentCompositeEx, false);
        item.setShowClose(true);
        item.setText("Search in: <all collections>");
        item.setControl(support);
        // Content is loaded only after the control is attached to the tab, and before the tab is
        // shown.
        support.load();
        parentCompositeEx.getTabs().show(item);
        support.setFocus();
    }

    public CompareSyncCallbacks createCallbacks() {
        return new ComparisonRunner(this);
    }

    /**
     * Returns false only when the edition lacks Compare and Sync; telemetry is logged only once
     * the feature check has passed.
     */
    private boolean openCompareTab(Connection2 connection, ConnectionNode2 item, AppControl control) {
        if (!AppInfo.isFeatureEnabled(shell, EditionFeature.COMPARE_AND_SYNC))
            return false;

        Telemetry.INSTANCE.logOpenedDataCompareAndSync();

        EditorGroup tabs = control.getTabs();
        ComboField tab2 = tabs.addItem(control, false);
        tab2.setShowClose(true);
        tab2.setText("Compare/Sync");

        // A null connection is allowed and opens the comparison with no source connection info.
        final MongoConnectionInfo info = connection != null ? connection.getConnectionInfo() : null;
        tab2.setControl(ComparisonTab.create(control, tab2, null, info, createCallbacks(), item));
        tabs.show(tab2);
        return true;
    }

    /**
     * Opens the schema explorer in the active control and returns it so the caller can drive it
     * further.
     */
    public SchemaExplorerTab openSchemaExplorer(final StyledString name, final SchemaTarget descriptor) {
        Telemetry.INSTANCE.logOpenedSchemaExplorer();
        AppControl control = workbench.getActiveControl();
        SchemaExplorerTab parentComposite = SchemaExplorerTab.create(control, reportRegistry, descriptor);
        ComboField item = workbench.createItem(control);
        item.setShowClose(true);
        item.setStyledText(name);
        item.setControl(parentComposite);
        workbench.show(item);
        return parentComposite;

    }

    /**
     * Expands, reveals and selects the node in the connection tree, then activates the tree view.
     *
     * @return {@code false} if the node is not in the tree
     */
    public boolean importSqlScript(ConnectionNode node, boolean isOracle) {
        TabOpener am = this;
        WindowHost treeView = am.getNavigator().getTreeView();
        Tree tree = treeView.getViewer().getTree();

        // Returns false before touching the tree when the node has no matching item, so the
        // selection is left unchanged.
        TreeItem item = TreeItems.find(tree.getItems(), node);
        if (item == null)
            return false;

        // The item is expanded before it is revealed, so that showItem scrolls to its final
        // position.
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
            if (!tab.getControl().isResettable()) {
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
        return EditorGroup.getAll().stream().filter(g -> g != null && !g.isDisposed())
                .map(group -> Arrays.stream(group.getItems())
                        .filter(item -> item.getControl() instanceof CollectionHandler))
                .reduce(Stream::concat)
                .orElse(Stream.empty())
                .collect(Collectors.toList());
    }

    public void openReplicaConnection() {
        TreeItem[] currentSelection = navigator.getTreeView().getSelection();
        // Acts only when exactly one tree item is selected and its data is a ReplicaNode.
        if (currentSelection == null || currentSelection.length != 1)
            return;
        final Object data = currentSelection[0].getData();
        if (!(data instanceof ReplicaNode))
            return;
        ReplicaNode item = (ReplicaNode) data;
        // The new connection info targets the member's own address, and carries over color, label
        // and settings from the replica set connection.
        ConnectOptions options = new ConnectOptions(item.getAddress());
        MongoConnectionInfo info = item.getConnectionInfo().withOptions(options);
        info.getColorOption().set(item.getColor());
        info.setLabel(item.getConnectionInfo().getLabel());
        info.getSettings().copyFrom(item.getConnectionInfo().getSettings());
        DirectConnectionDialog dialog = new DirectConnectionDialog(getShell());
        dialog.setHeader("Direct connection to Replica Member", item.getAddress().toString());
        // The read-only flag is kept only when the edition supports the read-only lock.
        dialog.setStatus(Flags.of(AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && info.isReadOnlyLocked()));

        appService.connect(info, dialog, item.getAddress(), ConnectionOrigin.CONNECT);
    }

    private void showStartupPanel() {
        StartupPanel startupPanel = new StartupPanel(shell, notificationArea);
        startupPanel.open();
    }

    /**
     * Cancels any earlier timer first, so repeated calls keep only one schedule running.
     */
    private void scheduleLicenseNotifications() {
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
            PromotionBuilder builder = new PromotionBuilder(AppInfo.getAppName(), AppInfo.getAppVersion(), PlatformApplicationLauncher.getInstance().getClientId());
            builder.update(notificationArea);
        } catch (Throwable e) {
            Logger.error(e, "Failed to update the notification area.");
        }

    }

    public void exportResults(ResultsExport exportable, boolean showProgress) {
        appService.getExportTasks().startExport(exportable, createExportSettings(), showProgress);
        navigator.refreshView();
    }

    public void exportMasked(MaskingJob progress, List descriptions, boolean isDatabase) {
        appService.getMaskingTasks().start(progress, descriptions, isDatabase);
        navigator.refreshView();
    }

    public void exportUnitSet(UnitSet unitSet, boolean showProgress) {
        appService.getUnitTasks().start(unitSet, showProgress);
    }

    public void exportRecords(RecordsExport exportable, boolean showProgress) {
        // The completion notice reports the path of the first target only, and it runs through
        // Task.executeSync.
        Runnable notificationService = () -> Task.executeSync(() -> appService.notifyExported(((RecordsTarget) exportable.getTargets().get(0)).getTarget().getPath()));
        appService.getExportTasks().startRecordsExport(exportable, createExportSettings(), notificationService, showProgress);
        navigator.refreshView();
    }

    public void exportSql(SqlExport exportable, boolean showProgress) {
        appService.getSqlExportTasks().startSqlExport(exportable, showProgress);
        navigator.refreshView();
    }

    public void exportJson(JsonExport exportable, boolean showProgress) throws Exception {
        appService.getSqlExportTasks().startJsonExport(exportable.getSource(), exportable, showProgress);
        navigator.refreshView();
    }

    public void applySetting(String contents, ScriptJob job, boolean showProgress) {
        appService.getScriptTasks().start(contents, job, showProgress);
        refreshView();
    }

    private ExportSettings createExportSettings() {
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
        getNavigator().getTreeView().select(item, true);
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
        getNavigator().getTreeView().select(namedItem, true);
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
        NamedDataSource dataSource = namedItem.findCollection(objectName);

        if (dataSource == null)
            dataSource = namedItem.findView(objectName);

        if (dataSource == null)
            getNavigator().getTreeView().select(namedItem, false);
        else
            getNavigator().getTreeView().select(dataSource, true);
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
            getNavigator().getTreeView().select(connItem, false);
            return;
        }

        final CollectionNode namedItem = dbItem.findCollection(objectName);
        if (namedItem == null) {
            getNavigator().getTreeView().select(dbItem, false);
            return;
        }

        FieldsNode item = namedItem.getFieldsNode();
        // When the collection has no fields node, the object name string itself is passed to
        // select.
        getNavigator().getTreeView().select(item != null ? item : objectName, true);
    }

    public void clearSelection() {
        getNavigator().getTreeView().select(null, false);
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
            List<Connection2> monitors = ConnectionManager.getInstance().getConnections();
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

        getViews().forEach(FieldSearchListener::reinitialize);
        getViewTree().getViewer().refresh();
        CollectionHistoryHelper.reinitialize();

        navigator.refresh(true);

        setSidebarVisible(WindowFeatures.TEAM_SHARING.isEnabled());

        // The notification service is restarted off the UI thread, with a delay of 0.
        CompletableFuture.runAsync(() -> {
            NotificationService.INSTANCE.restart(0L);
        });
        if (WindowFeatures.TEAM_SHARING.isEnabled()) {
            InviteService.INSTANCE.resetInvites();
            showTeamSharingVerification();
        }
    }

    public void setSidebarVisible(boolean visible) {
        Pair pair = getCurrent().findControl(BookmarkTab.class);
        if (pair != null) {
            ((BookmarkTab) pair.getSecond()).setSharingEnabled(visible);
        }
    }

    public NavigatorPanel getNavigator() {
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
        store.put("window.openConnectionsTree.treeViewWeights", navigator.getTreeViewWeights());
        store.put("window.openConnectionsTree.collapsed", navigator.isCollapsed());
        store.put("window.taskBar.minimized", navigator.isTaskBarMinimized());
        store.put("window.taskBar.poppedOut", navigator.isTaskBarPoppedOut());
        return node;
    }

    @Override
    public DocumentNode getLayoutState() {
        return saveWindowState();
    }

    private void openTabFor(CollectionRef collection, String initialSql, EditorGroup tabs) {
        openQueryTab(collection, initialSql, tabs);
    }


}
