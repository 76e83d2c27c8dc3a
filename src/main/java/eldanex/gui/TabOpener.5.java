package eldanex.gui;
import com.mongodb.client.MongoDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import t3.eldanex.gui.gridfs.CollectionEditor;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.tabs2.BaseTab;
import t3.eldanex.gui.tabs2.CollectionStatsTab;
import t3.eldanex.gui.tabs.DatabaseStatsTab;
import t3.eldanex.gui.tabs.IndexPropertiesTab;
import t3.eldanex.gui.tabs2.ServerBuildInfoTab;
import t3.eldanex.gui.tabs.ServerStatusChartsTab;
import t3.eldanex.gui.tabs.ServerStatusTab;
import t3.eldanex.gui.views.ConnectionTreeViewWrapper;
import eldanex.mongodb.app.AppController;
import app.utils.AppException;
import app.utils.DatabaseNameValidator;
import app.utils.EditionCheck;
import app.utils.EditionFeature;
import app.utils.TextUtils;
import t3.utils.telemetry.Telemetry;
import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReplicaConnectException;
import t3.utils.connman.factory.MongoConnectionResolver;
import t3.utils.connman.options.ConnectOptions;
import t3.utils.export.CopyMode;
import t3.utils.export.CopyModeDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.nodes.BucketNode;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionNode2;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.IndexNode;
import t3.utils.nodes.TableDataSource;
import t3.utils.nodes.ViewNode;
import t3.utils.nodes.folders.DatabaseFolder;
import t3.utils.progress.ProgressMode;
import t3.utils.progress.ProgressTask;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.Workbench;
import t3.utils.windows.ShellOwner;

public final class TabOpener implements ShellOwner {

    ConnectionTreeViewWrapper navigator;
    private AppController appService;
    final Shell shell;
    private Workbench workbench;

    BaseTab openDatabaseStats() {
        TreeItem[] items = navigator.getTreeView().getSelectedItems();
        if (items == null || items.length == 0)
            return null;

        BaseTab statTab = null;
        Object data = items[0].getData();
        DatabaseNode dn;
        if (data instanceof DatabaseNode) {
            dn = (DatabaseNode)data;
        } else if (data instanceof DatabaseFolder) {
            DatabaseFolder folder = (DatabaseFolder)data;
            dn = folder.getDatabase();
        } else if (data instanceof CollectionNode) {
            CollectionNode cnd = (CollectionNode)data;
            dn = cnd.getDatabase();
        } else {
            return null;
        }
        // Unavailable databases open no tab, and null is returned as if nothing were selected.
        if (dn.isUnavailable()) {
            return null;
        }
        Connection2 connection = dn.getConnectionNode().getConnection();
        statTab = DatabaseStatsTab.create(workbench.getFocusableControl(), this, connection);
        addTab( "Stats: " + dn.getName(), statTab);
        // The tab is added before the database name is set and data is loaded.
        statTab.setDatabaseName(dn.getName());
        statTab.refresh();
        return statTab;
    }

    BaseTab openAllStats() {
        TreeItem[] items = navigator.getTreeView().getSelectedItems();
        if (items == null || items.length == 0)
            return null;

        BaseTab statTab = null;
        Object data = items[0].getData();
        if (data instanceof DatabaseNode) {
            DatabaseNode dn = (DatabaseNode)data;
            if (dn.isUnavailable()) {
                return null;
            }
            Connection2 connection = dn.getConnectionNode().getConnection();
            statTab = CollectionStatsTab.create(workbench.getFocusableControl(), this, connection);
            addTab( "All Stats: " + dn.getName(), statTab);
            statTab.setDatabaseName(dn.getName());
            statTab.refresh();
        }
        return statTab;
    }

    CurrentOpsTab openCurrentOps(Editor ntb, Connection2 connection,
                                                        String database, String collection) {
        FocusableControl focusableControl = ntb.getFocusableControl();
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

    BaseTab openServerInfo()
    {
        return openServerInfoFor((ConnectOptions)null);
    }

    BaseTab openServerInfoFor(ConnectOptions connOptions) {
        Connection2 connection = resolveConnection(connOptions);

        ServerBuildInfoTab serverInfoTab = ServerBuildInfoTab.create(workbench.getFocusableControl(), this, connection);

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
        if (!EditionCheck.checkAllowed(getShell(), EditionFeature.SERVER_STATUS_CHARTS))
        {
            return null;
        }

        Connection2 connection = resolveConnection(connOptions);

        ServerStatusChartsTab sgctab = ServerStatusChartsTab.create(workbench.getFocusableControl(), connection);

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

        ServerStatusTab serverInfoTab = ServerStatusTab.create(workbench.getFocusableControl(), this, connection);

        addTab( "Server Status", serverInfoTab);
        serverInfoTab.setDatabaseName("admin");
        serverInfoTab.refresh();

        serverInfoTab.addDisposeListener(new StatusCloseOnDisposeListener(this, connection, connOptions));

        return serverInfoTab;
    }

    private Connection2 resolveConnection(ConnectOptions connOptions)
    {
        TreeItem[] items = navigator.getTreeView().getSelectedItems();
        // Returns null when nothing is selected or the first item is not a server node, and tabs
        // are then built with a null connection.
        if (items == null || items.length == 0)
            return null;

        Object data = items[0].getData();
        Connection2 connection = null;
        if(data instanceof ConnectionNode2)
        {
            //for select server
            ConnectionNode2 selectedConn = (ConnectionNode2) data;

            connection = selectedConn.getConnection();
            // Options are given only for a single server; its host and port replace the server in
            // the connection info, and on ReplicaConnectException the original selected connection
            // is kept.
            if(connOptions != null)
            {
                //show server status charts for selected single server
                MongoConnectionInfo connInfo = connection.getConnectionInfo();
                Logger.info("Showing server status for single shard server: "+connection.getServerAddress());
                connInfo.setServer(connOptions.getHost(), connOptions.getPort());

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

        TreeItem[] items = navigator.getTreeView().getSelectedItems();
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
            CollectionNode collectionNode = node.getIndexesFolder().getCollection();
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
        TreeItem[] items = navigator.getTreeView().getSelectedItems();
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
        if (!EditionCheck.checkAllowed(getShell(), EditionFeature.COLLECTION_TAB))
            return null;

        int pageSize;
        if (connection != null) {
            pageSize = connection.getConnectionInfo().getPageSize();
        } else {
            pageSize = AppSettings.getInstance().getPageSize();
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
        tab.loadPage(pageSize, 0, false);
        return tab;
    }

    CollectionTab openViewWithPageSize(Connection2 connection, String collectionFullName, IndexSpec index) {
        if (!EditionCheck.checkAllowed(getShell(), EditionFeature.COLLECTION_TAB))
            return null;

        int pageSize;
        if (connection != null) {
            pageSize = connection.getConnectionInfo().getPageSize();
        } else {
            pageSize = AppSettings.getInstance().getPageSize();
        }
        InputDialog pageSizeDlg = new InputDialog(getShell(), "View Tab Page Size", "Initial Page Size:",
                String.valueOf(pageSize), new PositiveIntegerValidator2(this));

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
        collTab.loadPage(pageSize, 0, false);
        return collTab;

    }

    void openGridFsBucket(Connection2 connection, String databaseName, String bucketName) {
        if (!EditionCheck.checkAvailable(getShell(), EditionFeature.GRIDFS_TAB))
            return;

        Telemetry.INSTANCE.logOpenedGridFsTab();

        final CollectionEditor editor2 = openGridFsTab(databaseName, bucketName, connection);
        editor2.setDatabaseName(databaseName);
        editor2.setBucketName(bucketName);
        editor2.createContents();
        editor2.reload();
    }

    void copySelected() {
        List<DatabaseNode> list = navigator.getTreeView().getCopySelection();
        if (DatabaseNode.isInvalidSelection(list))
            return;

        appService.copy(list);
    }

    void pasteSelected() {
        List<CollectionNode> list = navigator.getTreeView().getSelectedCollections();
        appService.paste(list);
    }

    void deleteSelected2() {
        ConnectionTreeView viewTree = navigator.getTreeView();
        // Databases take precedence: collections are removed only when the database action is
        // disabled.
        if (viewTree.getRemoveDatabasesAction().enabled) {
            removeSelectedDatabases();
        } else if (viewTree.getRemoveCollectionsAction().enabled) {
            removeSelectedCollections();
        }
    }

    void removeSelectedCollections() {

        List<CollectionNode> list = navigator.getTreeView().getSelectedCollections();
        appService.remove(list);
    }

    void removeSelectedDatabases() {

        List<DatabaseNode> list = navigator.getTreeView().getSelectedDatabases();
        appService.remove(list);
    }

    void dropSelectedBuckets() {
        List<CollectionNode> list = new ArrayList<>();

        List<BucketNode> bucketList = navigator.getTreeView().getSelectedBuckets();

        for (BucketNode bucket : bucketList) {
            DatabaseNode parentDB = bucket.getDatabase();
            if (parentDB == null) {
                continue;
            }

            // A GridFS bucket is stored as two collections, name.files and name.chunks; either may
            // be missing and is then left out.
            CollectionNode fileCollection = parentDB.findCollection(bucket.getName() + ".files");
            CollectionNode chunkCollection = parentDB.findCollection(bucket.getName() + ".chunks");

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
            bucket.removeFromTree();
        }));

        // The listener receives the .files and .chunks collections that were found, not the bucket
        // nodes.
        appService.onCollectionsDropped(list);
    }

    void dropSelectedCollection()
    {
        TreeItem[] items = navigator.getTreeView().getSelectedItems();
        if (items == null || items.length == 0)
            return;

        Object data = items[0].getData();

        if (data instanceof CollectionNode) {
            // System collections are skipped; for any other selected collection the rename action
            // is called.
            if (((CollectionNode) data).isSystem()) {
                return;
            }
            appService.renameCollection((CollectionNode) data);
        }
    }

    void dropSelectedDatabase()
    {
        TreeItem[] items = navigator.getTreeView().getSelectedItems();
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

    void copyDatabases(ConnectionNode targetConnNode, List<DatabaseNode> sourceDbs) {
        // parameter validation
        if (targetConnNode == null || sourceDbs == null || sourceDbs.isEmpty()) {
            return;
        }

        // Copying stops before any dialog if even one source database is empty; all empty names
        // are listed in one warning.
        List<DatabaseNode> emptyDbs = sourceDbs.stream().filter(db -> db.isEmpty()).collect(Collectors.toList());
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

            List<DatabaseNode> notFoundSorceDbs = sourceDbs.stream()
                    .filter(db -> ! sourceDbNames.contains(db.getName())).collect(Collectors.toList());

            if (! notFoundSorceDbs.isEmpty()) {
                String notExistingSourceDbsS = notFoundSorceDbs.stream().map(DatabaseNode::getName)
                        .collect(Collectors.joining(", ", "[", "]"));
                Dialogs.showError(shell, "Copy Database",
                        "Database(s) not found on the source server:\n" + notExistingSourceDbsS);
                return;
            }

            try {
                Map<ExportItem, DatabaseNode> copyTargets = mapCopyTargetsOn(sourceDbs, targetConnNode.getConnection());
                for (Map.Entry<ExportItem, DatabaseNode> copyItemEnt : copyTargets.entrySet()) {
                    ExportItem copyParams = copyItemEnt.getKey();
                    DatabaseNode sourceDb = copyItemEnt.getValue();

                    String sourceServerName = sourceDb.getConnection().getConnectionInfo().getName();
                    // The progress task is created only when a copy actually starts, so databases
                    // that end up with nothing to copy start no task.
                    LazyHolder<ProgressTask> taskStarter = new LazyHolder<>(() ->
                            createCopyTask(copyItemEnt, targetConnNode.getConnection(), sourceServerName));

                    if (copyParams.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
                        createNewTargetDatabase(targetConnNode, copyParams, sourceDb, taskStarter);

                    } else if (copyParams.getCopyMode() == CopyMode.REPLACE_TARGET) {
                        replaceTargetDatabase(targetConnNode, copyParams, sourceDb, taskStarter);

                    } else if (copyParams.getCopyMode() == CopyMode.APPEND) {
                        DatabaseNode targetDb = targetConnNode.findDatabase(sourceDb.getName());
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
            getViewTree().getRefreshAction().run();
        }
    }

    private void replaceTargetDatabase(ConnectionNode targetConnNode, ExportItem copyParams,
                                       DatabaseNode sourceDb, LazyHolder<ProgressTask> taskStarter) throws Exception {
        String name = sourceDb.getName();
        DatabaseNode database2delete = targetConnNode.findDatabase(name);
        // Wrapped in a one-element list because dropDatabases takes a list; if findDatabase
        // returns null the list holds a single null.
        List<DatabaseNode> del = Arrays.asList(database2delete);

        // drop target database
        boolean deleted = CompletableFuture.runAsync(() -> {
            MongoDatabase db = targetConnNode.getConnection().getDatabase(name);
            db.drop();
        }).thenApply(v -> ! targetConnNode.getConnection().getDatabaseNames(true).contains(name)).join();

        if (deleted) {
            // The tree update must run on the UI thread, so it is wrapped in syncExec; the outer
            // join() makes the tree removal finish before the replacement database is created.
            CompletableFuture.runAsync(() -> WidgetUtils.syncExec(() -> dropDatabases(del))).join();

        } else {
            throw new Exception("The target database wasn't deleted.");
        }

        // The replacement database is created from the target name chosen in the dialog, which for
        // REPLACE_TARGET is the source database name, so the new node takes the place of the
        // dropped one.
        String newDbName = resolveDatabaseNameOn(targetConnNode.getConnection(), copyParams.getTargetName());
        DatabaseNode createdDb = new DatabaseNode(newDbName, targetConnNode);
        // add collections for pasted database
        copyCollections(sourceDb, createdDb, taskStarter);
    }

    private void createNewTargetDatabase(ConnectionNode targetConnNode, ExportItem copyParams,
                                         DatabaseNode sourceDb, LazyHolder<ProgressTask> taskStarter) throws Exception {
        String newDbName = resolveDatabaseNameOn(targetConnNode.getConnection(), copyParams.getTargetName());
        DatabaseNode createdDb = new DatabaseNode(newDbName, targetConnNode);
        // add collections for pasted database
        copyCollections(sourceDb, createdDb, taskStarter);
    }

    private void showEmptyDatabasesWarning(List<DatabaseNode> emptyDbs) {
        // Names are shown one per line, each in brackets, for example "[a]\n[b]".
        String emptyDbsS = emptyDbs.stream().map(db -> db.getName()).collect(Collectors.joining("]\n[", "[", "]"));

        String isAre = emptyDbs.size() == 1 ? " is" : " are";
        String dbNameStr = TextUtils.pluralize("database", emptyDbs.size() == 1);

        Dialogs.showWarning(shell,"Copy/Paste operation",
                "Operation can't be executed, as " + dbNameStr + isAre + " empty: \n" + emptyDbsS);
    }

    private ProgressTask createCopyTask(Map.Entry<ExportItem, DatabaseNode> copyItemEnt,
                                                 Connection2 targetConn, String sourceServerName) {
        ExportItem copyParams = copyItemEnt.getKey();
        DatabaseNode sourceDb = copyItemEnt.getValue();
        String targetServerName = targetConn.getConnectionInfo().getName();

        return navigator.getProgressManager().newTask().name("Copy Database")
                .mode(ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .labels(new StyledString("Source DB: ").append(sourceDb.getDisplayName()).append(" @ ")
                                .append(sourceServerName),
                        new StyledString("Target DB: ").append(copyParams.getTargetName()).append(" @ ")
                                .append(targetServerName))
                .onCompletion((param) -> {
                    // The refresh runs on the UI thread once the whole copy task has finished.
                    WidgetUtils.syncExec(() -> getMongoService().refreshConnection(targetConn, null));
                    return null;
                }).start();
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

    private Map<ExportItem, DatabaseNode> mapCopyTargetsOn(List<DatabaseNode> sourceDbs, Connection2 target) throws AppException {
        // System databases are offered in the copy dialog only when more than one database is
        // copied at once.
        boolean includeSystemDbs = sourceDbs.size() > 1;
        boolean isGlobalOverWrite = false;
        boolean hasShard = true;
        Map<ExportItem, DatabaseNode> copyItems = new HashMap<>();
        // Target names are read once before the loop, so a name created earlier in this loop is
        // not in this list; those are tracked through copyItems instead.
        List<String> targetDbNames = target.getDatabaseNames(hasShard);
        ExportItem prevTarget = null;
        for (DatabaseNode sourceDb : sourceDbs) {

            boolean dbNameInTargetExists = targetDbNames.contains(sourceDb.getName());

            // A name absent on the target is copied as a new database under the same name without
            // asking.
            if (!dbNameInTargetExists) {
                copyItems.put(new ExportItem(this, sourceDb.getName(), CopyMode.CREATE_NEW_TARGET, false), sourceDb);
                continue;
            }

            // After the user ticks "apply to all", later name clashes reuse the previous copy mode
            // without a dialog; the target name is still the source name, so a CREATE_NEW_TARGET
            // choice carries over with the original name rather than the edited one.
            if (isGlobalOverWrite && prevTarget != null) {
                copyItems.put(new ExportItem(this, sourceDb.getName(), prevTarget.getCopyMode(), prevTarget.isApplyToAll()), sourceDb);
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

    void copyCollections(DatabaseNode sourceDb, DatabaseNode targetDb, LazyHolder<ProgressTask> taskStarter) {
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
        sourceConn.loadCollectionNames(sourceDb.getName(), (exception) -> {
            if (getShell().isDisposed()) {
                return;
            }
            if (exception != null) {
                getShell().getDisplay().asyncExec(() ->
                        Dialogs.showError(getShell(), "Copy Database", "Failed to read source collection names", exception));
                return;
            }

            getShell().getDisplay().asyncExec(() -> {
                ConnectionTreeView navi = navigator.getTreeView();
                sourceDb.forEachFolder((folder) -> {
                    // Folders are refreshed only while the tree widget still exists; the database
                    // node refresh below has no such check.
                    if (!WidgetUtils.isDisposed(navi.getTreeViewer().getTree()))
                        navi.getTreeViewer().refresh(folder, true);
                });
                navi.getTreeViewer().refresh(sourceDb, true);

                List<CollectionNode> copyCollections = new ArrayList<>();
                copyCollections.addAll(sourceDb.getCollections());

                // Views are copied only when they report themselves copyable; all collections are
                // copied.
                for (ViewNode view : sourceDb.getViews()) {
                    if (view.isCopyable()) {
                        copyCollections.add(view);
                    }
                }

                copyCollectionBatch(copyCollections, sourceDb.getCollectionsFolder(), targetDb, true, taskStarter);
            });
        });
    }

    void copySelectedCollection() {
        TreeItem[] items = navigator.getTreeView().getSelectedItems();
        if (items == null || items.length == 0)
            return;

        Object data = items[0].getData();

        if (data instanceof CollectionNode) {
            // System collections are not copied; the copy goes into the collection's own database
            // with no source folder and no progress task.
            if (((CollectionNode) data).isSystem()) {
                return;
            }
            CollectionNode collection = ((CollectionNode) data);
            List<CollectionNode> collections = new ArrayList<>();
            collections.add(collection);
            copyCollectionBatch(collections, null, collection.getDatabase(), false, LazyHolder.absent());
        }
    }
}
