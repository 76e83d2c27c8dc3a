package eldanex.gui;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.collectionhistory.CollectionViewer;
import t3.eldanex.gui.detail.DetailTab;
import t3.eldanex.gui.fromsql.MigrationFromSqlTab;
import t3.eldanex.gui.gridfs.CollectionEditor;
import t3.eldanex.gui.indexmanager.IndexEvent;
import t3.eldanex.gui.indexes.IndexEventBus;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.onboarding.TabManager;
import t3.eldanex.gui.panes.NavigatorPane;
import t3.eldanex.gui.storedfunctions.StoredFunctionsTab;
import t3.eldanex.gui.tosql.MigrationToSqlTab;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.model.SqlConnectionItem;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.FutureCallbacks;
import t3.utils.actions.ServerActions;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ConnectionRequest;
import app.utils.connman.IndexSpec;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionHandler;
import t3.utils.export.core.ExportDataSource;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mapreduce.MapReduceHandler;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.IndexEntryNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.TableDataSource;
import t3.utils.tree.folders.ChildNode;
import t3.utils.tree.folders.IndexesNode;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.DataSourceTab;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.ItemHandler;
import t3.utils.widgets.tabs.TabPane;
import t3.utils.widgets.tabs.Workbench;

public final class TabOpener implements ServerActions
{
    private NavigatorPane navigator;

    private Workbench workbench;
    private TabManager notificationArea;
    final Shell shell;
    private boolean busy;

    public MapReduceTab openMapReduceTab(final TabPane pane, final Connection2 connection, final String database, final String collection, final String query, final String sort, final String limit) {
        // Returns null without opening a tab when the edition lacks map-reduce.
        if (!AppInfo.isFeatureAvailable(this.getShell(), EditionFeature.MAP_REDUCE)) {
            return null;
        }
        TelemetryLogger.INSTANCE.logOpenedMapReduceScreen();
        final Editor editor = pane.getEditor();
        final ComboField tabItem = editor.addTab(pane);
        final MapReduceTab mapReduceTab = MapReduceTab.create(pane, this, connection, database, collection, query, sort, limit, tabItem);
        editor.showTab(tabItem);
        return mapReduceTab;
    }
    
    private boolean openMigrationToSql(final Connection2 migrationT, final List list, final TabPane focusableControl) {
        if (!AppInfo.isFeatureAvailable(this.shell, EditionFeature.SQL_MIGRATION)) {
            return false;
        }
        TelemetryLogger.INSTANCE.logOpenedMigrationToSqlTab();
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
        this.updateMenuState(this.getShell());
        return true;
    }
    
    private boolean openMigrationFromSql(final UUID connectionId, final String database, final TabPane pane) {
        if (!AppInfo.isFeatureAvailable(this.shell, EditionFeature.SQL_MIGRATION)) {
            return false;
        }
        TelemetryLogger.INSTANCE.logOpenedMigrationFromSqlTab();
        final Editor editor = pane.getEditor();
        final ComboField tabItem = editor.createTab(pane, false);
        tabItem.setShowClose(true);
        tabItem.setText("Migration From SQL");
        tabItem.setControl(MigrationFromSqlTab.create(pane, tabItem, connectionId, database));
        editor.showTab(tabItem);
        this.updateMenuState(this.getShell());
        return true;
    }
    
    public boolean openIntelliShell(final List list, final TabPane focusableControl) {
        TelemetryLogger.INSTANCE.logIntelliShellScriptTabOpened();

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
        final TreeItem[] selection = this.navigator.getConnectionTree().getSelectedItems();
        // Only the first selected tree item is used; with nothing selected, null is returned.
        if (selection != null && selection.length != 0) {
            return this.openStoredFunctions((Object) selection[0].getData());
        }
        return null;
    }
    
    public CollectionView openCollectionTab(final String s, final String s2, final Connection2 collectionViewT) {
        if (!AppInfo.isFeatureAvailable(this.getShell(), EditionFeature.COLLECTION_TAB)) {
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
        TelemetryLogger.INSTANCE.logOpenedStoredJsManager();
        final Connection2 connection = databaseNode.getConnectionNode().getConnection();
        final TabPane pane = this.workbench.getActivePane();
        final ComboField comboField = this.workbench.addTab(pane);
        comboField.setShowClose(true);
        comboField.setText("Stored Functions: " + databaseNode.getName());
        final StoredFunctionsTab storedFunctionsTab = StoredFunctionsTab.create(pane, this, connection, databaseNode.getName());
        comboField.setControl(storedFunctionsTab);
        this.workbench.showTab(comboField);
        return storedFunctionsTab;
    }
    
    public CollectionTab openViewTab(final Editor editor, final String s, final IndexSpec indexSpec, final Connection2 collectionViewT) {
        final TabPane pane = editor.getActivePane();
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
        final TabPane pane = this.workbench.getActivePane();
        final ComboField tabItem = this.workbench.createTab(pane, false);
        final DetailTab detailTab = DetailTab.create(pane, this, detailTabT, s2, s3, s4, tabItem);
        tabItem.setShowClose(true);
        tabItem.setText(s);
        this.workbench.showTab(tabItem);
        return detailTab;
    }
    
    private ComboField openControlTab(final String text, final ItemHandler control) {
        final ComboField tabItem = this.workbench.addTab(this.workbench.getActivePane());
        tabItem.setShowClose(true);
        tabItem.setText(text);
        tabItem.setControl(control);
        this.workbench.showTab(tabItem);
        return tabItem;
    }
    
    void openSearchTab(final TabPane pane, final Connection2 connection, final String database, final String collection) {
        if (!AppInfo.isFeatureAvailable(this.getShell(), EditionFeature.VALUE_SEARCH)) {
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
        TelemetryLogger.INSTANCE.logOpenedSearchTab();
        this.createSearchTab(pane, database, collection, connection);
    }
    
    CollectionEditor openBucketTab(final String database, final String bucket, final Connection2 connection) {
        final TabPane pane = this.workbench.getActivePane();
        final ComboField tabItem = this.workbench.addTab(pane);
        tabItem.setShowClose(true);
        tabItem.setTabTitle(Connection2.getTabTitle(connection, database, bucket, ObjectType.BUCKET));
        final CollectionEditor editor = CollectionEditor.create(pane, this, connection, database, bucket, tabItem);
        this.workbench.showTab(tabItem);
        return editor;
    }
    
    public void refreshActiveTab() {
        final TabPane pane = this.workbench.getActivePane();
        this.refreshTab(pane);
    }
    
    public void reloadActiveTab() {
        final TabPane pane = this.workbench.getActivePane();
        this.reloadTab(pane);
    }
    
    public void reloadTab(final TabPane focusableControl) {
        final ConnectionTreeView viewTree = this.navigator.getConnectionTree();
        viewTree.reload(focusableControl);
    }
    
    public void refreshTab(final TabPane pane) {
        final Editor editor = pane.getEditor();
        if (editor == null || editor.isDisposed()) {
            return;
        }
        final DataSourceTab activeTab = this.findActiveTab(editor);
        final ConnectionTreeView viewTree = this.navigator.getConnectionTree();
        // While the tree is locked or this opener is busy, the active tab is ignored and the tree
        // handles the request.
        if (viewTree.isLocked() || this.busy) {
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
        final ConnectionTreeView viewTree = this.navigator.getConnectionTree();
        final DatabaseNode databaseNode = viewTree.findDatabaseNode(connection, database);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + database + "@" + connection.getDisplayName());
            return;
        }
        final IndexesNode indexesNode = databaseNode.getIndexesNode();
        // Names with no matching tree entry are dropped, so only entries that exist are removed
        // and the tree refreshes only if any were found.
        final List list = (List) ((List<String>) functionNames).stream().map(indexesNode::findByName).filter(Objects::nonNull).collect(Collectors.toList());
        if (!list.isEmpty()) {
            list.forEach((Consumer<IndexEntryNode>) NamedDataSource::remove);
            viewTree.getViewer().refresh(indexesNode);
        }
    }
    
    public void removeNodes(final List nodes) {
        if (this.shell.isDisposed()) {
            return;
        }
        final Set set = new HashSet();
        final Set set2 = new HashSet();
        for (final NamedDataSource namedDataSource : (List<NamedDataSource>) nodes) {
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
            } else if (namedDataSource instanceof TableDataSource) {
                connection.removeView(databaseNode.getName(), namedDataSource.getName());
            }
            // Connection info is read again after the removal calls, so the tab match below
            // compares against the connection's current state.
            mongo = connection.getConnectionInfo();
            for (final Editor editor : (Collection<Editor>) Editor.getEditors()) {
                if (editor != null) {
                    if (editor.isDisposed()) {
                        continue;
                    }
                    final ComboField[] tabItems = editor.getTabItems();
                    for (int length2 = tabItems.length, j = 0; j < length2; ++j) {
                        final ComboField comboField = tabItems[j];
                        final ItemHandler itemHandler = comboField.getItemHandler();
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
                                    if (availableInterface2 instanceof CollectionEditor) {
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
                                    if (namedDataSource instanceof TableDataSource && itemHandler instanceof AggregationComposite) {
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
                final FunctionNode childNode = databaseNode.findChildNode(namedDataSource.getBucketName());
                if (childNode != null) {
                    childNode.remove();
                }
            }
            // The node is removed only after its tabs are closed, since the matching above reads
            // the node's name and bucket name.
            namedDataSource.remove();
        }
        final TreeViewer viewer = this.navigator.getConnectionTree().getViewer();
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
        for (final IndexNode indexNode : (List<IndexNode>) indexNodes) {
            // A node whose parent has no collection is skipped without affecting the rest of the
            // batch.
            final CollectionNode collectionNode = indexNode.getParent().getCollectionNode();
            if (collectionNode == null) {
                continue;
            }
            collectionNode.addIndex(indexNode);
            final ConnectionTreeView viewTree = this.navigator.getConnectionTree();
            final Pair selectDatabase = this.selectDatabase(indexNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName());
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
                    final BucketNode bucketNode = (BucketNode)changedNode;
                    final CollectionNode collectionNode = bucketNode.getDatabaseNode().findCollection(bucketNode.getName().replace("system.buckets.", ""));
                    this.getViewTree().revealNode(collectionNode);
                }
                else {
                    final BucketNode bucketNode = changedNode.getDatabaseNode().findBucket("system.buckets." + changedNode.getName());
                    this.getViewTree().revealNode(bucketNode);
                }
            }));
            // One event is posted per batch, and only when at least one time-series side changed.
            IndexEventBus.getInstance().post(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }
    
    private boolean isTabOf(final NamedDataSource obj, final ItemHandler obj2) {
        return (obj instanceof CollectionNode && ((obj2 instanceof CollectionView) || (obj2 instanceof CollectionEditor))) || (obj instanceof TableDataSource && (obj2 instanceof CollectionTab || obj2 instanceof AggregationComposite)) || obj2 instanceof CollectionViewer || obj2 instanceof IndexManagerTab;
    }
    
    public void onBucketChanged(final IndexNode indexNode) {
        if (this.shell.isDisposed()) {
            return;
        }
        final CollectionNode collectionNode = indexNode.getParent().getCollectionNode();
        collectionNode.updateIndex(indexNode);
        final ConnectionTreeView viewTree = this.navigator.getConnectionTree();
        final Pair selectDatabase = this.selectDatabase(indexNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName());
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
            IndexEventBus.getInstance().post(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
        else if (collectionNode.getName().startsWith("system.buckets.")) {
            viewTree.revealNode(collectionNode.getDatabaseNode().findCollection(collectionNode.getName().replace("system.buckets.", "")));
            IndexEventBus.getInstance().post(IndexEvent.TIMESERIES_INDEX_MODIFIED);
        }
    }
    
    public void openConnection(final UUID uuid, final Consumer consumer, final Consumer consumer2) {
        if (uuid == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            // The failure callback gets null, not an exception, when the UUID is null or unknown.
            consumer2.accept(null);
            return;
        }
        final SqlConnectionItem connectionItem = (SqlConnectionItem) SqlConnectionHandler.getInstance().findById(uuid);
        if (connectionItem == null) {
            Logger.warn("Tried to open SQL connection with an unknown UUID.");
            consumer2.accept(null);
            return;
        }
        // connectAsync can return null when the handler gives no future; that value goes straight
        // to addCallbacks.
        FutureCallbacks.addCallbacks(this.connectAsync(connectionItem), consumer, consumer2);
    }
    
    /**
     * Wraps the handler's future so a null connection result fails with a NullPointerException
     * instead of succeeding with null.
     */
    ListenableFuture connectAsync(final SqlConnectionItem connectionItem) {
        final SqlConnectionHandler handler = SqlConnectionHandler.getInstance();
        final ConnectionRequest connectionRequest = new ConnectionRequest(this.getShell());
        connectionRequest.setListener((ConnectionListener) handler::onConnectionEvent);
        connectionRequest.setConnectionItem(connectionItem);
        final ListenableFuture future = handler.connect(connectionItem, ConnectionOrigin.CONNECT, connectionRequest);
        if (future == null) {
            return null;
        }
        // Callers only ever see this future, so a success always carries a non-null connection.
        final SettableFuture create = SettableFuture.create();
        FutureCallbacks.addCallbacks(future, (Consumer<SqlConnection>)(sqlConnection -> {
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
        final ConnectionTreeView viewTree = this.navigator.getConnectionTree();
        final DatabaseNode databaseNode = viewTree.findDatabaseNode(connection, database);
        if (databaseNode == null) {
            return;
        }
        final IndexesNode indexesNode = databaseNode.getIndexesNode();
        // An existing entry with the same name stops here, so adding a name twice leaves a single
        // tree entry.
        if (indexesNode.getChildren().stream().anyMatch(entry -> entry.getName().equals(functionName))) {
            return;
        }
        new IndexEntryNode(functionName, indexesNode);
        viewTree.getViewer().refresh(indexesNode);
    }
    
    public void renameFunction(final Connection2 connection, final String database, final String oldName, final String newName) {
        if (this.shell.isDisposed() || StringUtils.isEmpty(oldName) || StringUtils.isEmpty(newName)) {
            return;
        }
        this.tabsFor(StoredFunctionsTab.class, connection, database).forEach(storedFunctionsTab -> storedFunctionsTab.renameFunction(oldName, newName));
        final ConnectionTreeView viewTree = this.navigator.getConnectionTree();
        final DatabaseNode databaseNode = viewTree.findDatabaseNode(connection, database);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + database + "@" + connection.getDisplayName());
            return;
        }
        // If the old name is not in the tree, the new name is added as a fresh entry, so the tree
        // still ends up showing it.
        final IndexEntryNode indexEntryNode = (IndexEntryNode)databaseNode.getIndexesNode().findByName(oldName);
        if (indexEntryNode != null) {
            indexEntryNode.setName(newName);
            viewTree.getViewer().refresh(indexEntryNode);
        }
        else {
            new IndexEntryNode(newName, databaseNode.getIndexesNode());
            viewTree.getViewer().refresh(databaseNode.getIndexesNode());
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
    
    public Stream<ItemHandler> openTabs() {
        // Null and disposed editors are skipped, so handlers only come from live tab folders.
        return ((Collection<Editor>) Editor.getEditors()).stream().filter(editor -> editor != null && !editor.isDisposed()).flatMap(editor -> Arrays.stream(editor.getTabItems())).map(ComboField::getItemHandler);
    }
    
    private CollectionView openCollectionTabIn(final Editor cTabFolder2, final String s, final String s2, final Connection2 collectionViewT) {
        final TabPane pane = cTabFolder2.getActivePane();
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
        final Iterator<Editor> iterator = ((Collection<Editor>) Editor.getEditors()).iterator();
        while (iterator.hasNext()) {
            final Editor editor = iterator.next();
            if (editor != null) {
                if (editor.isDisposed()) {
                    continue;
                }
                for (final ComboField comboField : editor.getTabItems()) {
                    final ItemHandler itemHandler = comboField.getItemHandler();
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
}
