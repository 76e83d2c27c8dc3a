package eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.aggregation.AggregationComposite;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.replica.ReplicaMember;
import t3.utils.gui.wizards.ExportWizardDialog;
import app.utils.uuid.AppSettings;
import t3.utils.tabs.model.FocusableControl;
import t3.utils.tree.AggregationNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexListNode;
import t3.utils.tree.IndexNode;

/**
 * Tree of open connections that turns the current selection into targets and opens the matching
 * tab through appWindow. Every open action reads the tree selection when it runs, so nothing here
 * caches selected nodes.
 */
public final class ConnectionTreeView extends t3.utils.tree.BaseNode implements t3.utils.targets.TargetSource {

    final eldanex.gui.TabOpener appWindow;

    /**
     * Returns true only if a tab was opened. It returns false when the edition lacks the feature
     * for the default view type, or when the default branch gets a node that is neither a
     * collection nor a view, so the caller can fall back. Only the IntelliShell case uses the node
     * argument; the aggregation and SQL cases read the current tree selection instead.
     */
    private boolean openForTabType(t3.utils.tree.ConnectionNode2 node) {
        final AppSettings settings = AppSettings.getInstance();
        switch (settings.getDefaultCollectionViewType()) {
            case INTELLISHELL:
                if (AppInfo.hasFeature(EditionFeature.INTELLISHELL)) {
                    openIntelliShellForNode(node);
                    return true;
                }
                break;
            case AGGREGATION_BUILDER:
                if (AppInfo.hasFeature(EditionFeature.AGGREGATION_EDITOR)) {
                    openAggregationEditor();
                    return true;
                }
                break;
            case SQL:
                if (AppInfo.hasFeature(EditionFeature.SQL_QUERY)) {
                    openSqlDefault();
                    return true;
                }
                break;
            default:
                if (AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
                    if (node instanceof CollectionNode) {
                        openCollection((CollectionNode) node);
                        return true;
                    } else if (node instanceof t3.utils.tree.TableDataSource) {
                        openView((t3.utils.tree.TableDataSource) node);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * With nothing suitable selected, an info dialog is shown and focus returns to the tree so the
     * user can pick a node.
     */
    public void openCollectionOrView() {
        final Object selected = getFirstSelected();
        if (selected instanceof CollectionNode) {
            openCollection((CollectionNode) selected);
        } else if (selected instanceof t3.utils.tree.TableDataSource) {
            openView((t3.utils.tree.TableDataSource) selected);
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(treeControl.getShell(), "Open Collection",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            treeControl.setFocus();
        }
    }

    /**
     * Null or unavailable nodes are ignored without a message.
     */
    private void openCollection(final CollectionNode collection) {
        if (null == collection || collection.isUnavailable()) {
            return;
        }
        final Connection2 connection = collection.getConnection();
        appWindow.openCollection(connection, collection.getDatabaseName(), collection.getName());
    }

    final void openCollectionInNewWindow() {
        final Object selected = getFirstSelected();
        if (selected instanceof CollectionNode) {
            final CollectionNode collection = (CollectionNode) selected;
            if (collection.isUnavailable()) {
                return;
            }
            final Connection2 connection = collection.getConnection();
            appWindow.openCollectionInNewWindow(connection, collection.getDatabaseName(), collection.getName());
        }
    }

    public void openSelectedView() {
        final Object selected = getFirstSelected();
        if (selected instanceof t3.utils.tree.TableDataSource) {
            openView((t3.utils.tree.TableDataSource) selected);
        }
    }

    /**
     * Uses the view name, not the node name, when opening the tab.
     */
    private void openView(t3.utils.tree.TableDataSource table) {
        if (null == table || table.isUnavailable()) {
            return;
        }
        final Connection2 connection = table.getConnection();
        appWindow.openView(connection, table.getDatabaseName(), table.getViewName());
    }

    final void openViewInNewWindow() {
        final Object selected = getFirstSelected();
        if (selected instanceof t3.utils.tree.TableDataSource) {
            final t3.utils.tree.TableDataSource table = (t3.utils.tree.TableDataSource) selected;
            if (table.isUnavailable()) {
                return;
            }
            final Connection2 connection = table.getConnection();
            appWindow.openCollection(connection, table.getDatabaseName(), table.getViewName());
        }
    }

    /**
     * Resolution order: a collection or index (system collections included, views not), then a
     * database or an entry under one, then a bare connection. Any other selection gives null.
     */
    public app.utils.DbRefLink getSelectionTarget() {
        final app.utils.DbRefLink target = getCurrentTarget();
        if (target != null) {
            return target;
        }
        final Pair pair = getDatabaseEntry();
        if (pair != null) {
            return new app.utils.DbRefLink((Connection2) pair.getFirst(),
                    (String) pair.getSecond(), null);
        }
        final Object node = getSingleSelected();
        if (node instanceof t3.utils.tree.ConnectionNode2) {
            return new app.utils.DbRefLink(((t3.utils.tree.ConnectionNode2) node).getConnection(), null, null);
        }
        return null;
    }

    /**
     * Groups all selected targets by connection but returns only the first distinct connection,
     * paired with the (database, collection) pairs of its targets. Example: selection A/db1.c1,
     * B/db2.c2, A/db1.c3 gives Pair(A, [(db1,c1), (db1,c3)]). Targets on B are dropped. The result
     * is null when the selection yields no targets.
     */
    public Pair getSelectedConnectionCollections() {
        final List targets = getAllTargets();
        // The grouping keeps encounter order inside each list, so pairs follow the selection
        // order.
        final Map map = (Map) targets.stream().collect(Collectors
                .groupingBy((java.util.function.Function<app.utils.DbRefLink, Connection2>) t -> (Connection2) t.connection));
        return (Pair) targets.stream().map((java.util.function.Function<app.utils.DbRefLink, Connection2>) t -> (Connection2) t.connection).distinct()
                .findFirst().map((java.util.function.Function<Connection2, Pair>) key -> {
                    final List list = (List) ((List) map.get(key)).stream()
                            .map((java.util.function.Function<app.utils.DbRefLink, Pair>) n -> new Pair((String) n.database, (String) n.collection))
                            .collect(Collectors.toList());
                    return new Pair(key, list);
                }).orElse(null);
    }

    private app.utils.DbRefLink getCurrentTarget() {
        return toTarget(getSingleSelected(), false, true);
    }

    /**
     * Multi-selection variant: views are included, system collections are skipped, and nodes that
     * map to nothing are left out rather than added as null.
     */
    private List getAllTargets() {
        final Object[] data = getSelectedData();
        final List targets = new ArrayList();
        for (final Object o : data) {
            final app.utils.DbRefLink target = toTarget(o, true, false);
            if (target != null) {
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * Maps a tree node to a link. allowTable lets views through, and force keeps system
     * collections. An index node maps to the collection it belongs to. Any other node, or a system
     * collection without force, gives null.
     */
    private app.utils.DbRefLink toTarget(final Object o, final boolean allowTable, final boolean force) {
        if (o instanceof CollectionNode) {
            final CollectionNode collection = (CollectionNode) o;
            if (!collection.isSystemCollection() || force) {
                return new app.utils.DbRefLink(collection.getConnection(), collection.getDatabaseName(), collection.getName());
            }
        } else if (allowTable && o instanceof t3.utils.tree.TableDataSource) {
            return new app.utils.DbRefLink(((t3.utils.tree.NamedDataSource) o).getConnection(), ((t3.utils.tree.NamedDataSource) o).getDatabaseName(),
                    ((t3.utils.tree.NamedDataSource) o).getName());
        } else if (o instanceof IndexNode) {
            return new app.utils.DbRefLink(((IndexNode) o).getConnection(), ((IndexNode) o).getDatabaseName(), ((IndexNode) o).getCollectionName());
        }
        return null;
    }

    /**
     * Only views and tables qualify; the link uses the node's plain name.
     */
    private app.utils.DbRefLink getCollectionTarget() {
        final Object node = getSingleSelected();
        if (node instanceof t3.utils.tree.TableDataSource) {
            return new app.utils.DbRefLink(((t3.utils.tree.TableDataSource) node).getConnection(),
                    ((t3.utils.tree.TableDataSource) node).getDatabaseName(), ((t3.utils.tree.TableDataSource) node).getName());
        }
        return null;
    }

    /**
     * An entry node resolves to its owning database. The pair is (connection, database name), or
     * null if neither kind is selected.
     */
    private Pair getDatabaseEntry() {
        final Object node = getSingleSelected();
        t3.utils.tree.DatabaseNode database = null;
        if (node instanceof t3.utils.tree.DatabaseNode) {
            database = (t3.utils.tree.DatabaseNode) node;
        } else if (node instanceof t3.utils.tree.DatabaseEntryNode) {
            database = ((t3.utils.tree.DatabaseEntryNode) node).getDatabase();
        }
        if (database != null) {
            return new Pair(database.getConnection(), database.getName());
        }
        return null;
    }

    public void refreshAll() {
        appWindow.refreshConnections();
    }

    /**
     * One replica member or replica set in the selection aborts the whole export. So does one
     * connection that the connection manager does not know, and nothing is exported in either
     * case.
     */
    public void exportSelected() {
        final List sources = new ArrayList();
        TreeItem[] selectedItems;
        for (int length = (selectedItems = getSelectedItems()).length, j = 0; j < length; ++j) {
            final TreeItem item = selectedItems[j];
            if (item.getData() instanceof t3.utils.tree.ReplicaMemberNode
                    || item.getData() instanceof t3.utils.tree.ReplicaSetNode) {
                t3.utils.gui.dialogs.Dialogs.showError(getParent().getShell(), "Invalid export source",
                        "Exporting replica set members is not possible.\n\nPlease export the entire replica set instead. ");
                return;
            }
            if (ConnectionManager.getInstance().findConnection(toConnection(item.getData()).getUuid()) == null) {
                t3.utils.gui.dialogs.Dialogs.showError(getParent().getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return;
            }
            final t3.utils.export.core.SerializableExportSource source = t3.utils.export.core.ExportSources.forNode(item.getData());
            if (source != null) {
                sources.add(source);
            }
        }
        // When no selected node converts to an export source, the general export wizard opens
        // instead, so the user can still choose sources.
        if (sources.isEmpty()) {
            final t3.utils.export.ui.wizard.ExportWizardState wizardState = new t3.utils.export.ui.wizard.ExportWizardState();
            final t3.utils.export.ui.wizard.dialogs.ExportDialog wizard = new t3.utils.export.ui.wizard.dialogs.ExportDialog(
                    getControl().getShell(), wizardState, Set.of(t3.tasks.ui.ImportType.EXPORT));
            final int open = wizard.open();
            // Return code 0 starts the export with the wizard's sources. Code 1 does nothing. Any
            // other code submits the wizard's task to the scheduler.
            if (open == 0) {
                appWindow.startExport(wizardState.getSources(), wizardState.getExportConfig(), "T3WizardDialog");
            } else if (open != 1) {
                TaskScheduler.getInstance().submit((t3.tasks.Task) wizard.getTask());
            }
        } else {
            final t3.utils.export.ui.wizard.ExportRequest exportRequest = new t3.utils.export.ui.wizard.ExportRequest(sources);
            final ExportWizardDialog exportWizard = new ExportWizardDialog(appWindow.getShell(), exportRequest);
            // Only the OK code (0) starts the export; any other result discards the request.
            if (exportWizard.open() == 0) {
                appWindow.startExport(sources, exportRequest.getExportConfig(), "OpenConnectionsTree");
            }
        }
    }

    /**
     * Unlike exportSelected, this does not reject replica nodes. It returns null, not an empty
     * list, when a connection is unsaved, so callers must tell the two apart. Nodes with no export
     * source are skipped.
     */
    public List getExportableItems() {
        final List sources = new ArrayList();
        TreeItem[] selectedItems;
        for (int length = (selectedItems = getSelectedItems()).length, j = 0; j < length; ++j) {
            final TreeItem item = selectedItems[j];
            if (ConnectionManager.getInstance().findConnection(toConnection(item.getData()).getUuid()) == null) {
                t3.utils.gui.dialogs.Dialogs.showError(getParent().getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return null;
            }
            final t3.utils.export.core.SerializableExportSource source = t3.utils.export.core.ExportSources.forNode(item.getData());
            if (source != null) {
                sources.add(source);
            }
        }
        return sources;
    }

    /**
     * The new list is stored in the map before it is returned, so later calls with the same key
     * append to the same list.
     */
    private List getOrCreateList(final String key, final HashMap map) {
        List list = (List) map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }
        return list;
    }

    /**
     * Throws unless the database node is expanded, refreshed and has its children loaded, because
     * names are read from the loaded folders only. Any existing entry for the database is
     * replaced. The list holds collection, view, aggregation and index-list names in that order,
     * with duplicates kept.
     */
    private void collectCollectionNames(final t3.utils.tree.DatabaseNode database, final HashMap map)
            throws IllegalStateException {
        if (!database.isExpanded() || !database.isRefreshed() || !database.isChildrenLoaded() || !database.isChildrenLoaded()) {
            throw new IllegalStateException("Please refresh or expand database '" + database.getName() + "' @ "
                    + database.getServerAddress() + " first\nin order to read in the database's collections.");
        }
        map.remove(database.getName());
        final List list = new ArrayList();
        map.put(database.getName(), list);
        // The casts assume each folder holds only its own node type. A foreign child would fail
        // with ClassCastException here.
        for (final CollectionNode node : (List<CollectionNode>) database.getCollectionsFolder().getChildren()) {
            list.add(node.getName());
        }
        for (final t3.utils.tree.TableDataSource view : (List<t3.utils.tree.TableDataSource>) database.getViewsFolder().getChildren()) {
            list.add(view.getName());
        }
        for (final AggregationNode agg : (List<AggregationNode>) database.getAggregationsFolder().getChildren()) {
            list.add(agg.getName());
        }
        for (final IndexListNode index : (List<IndexListNode>) database.getIndexListsFolder().getChildren()) {
            list.add(index.getName());
        }
    }

    public void openSelectedNode() {
        final Object selected = getFirstSelected();
        if (null == selected) {
            return;
        }
        openNode(selected);
    }

    /**
     * A collection opens a tab only if it has a linked name; otherwise nothing happens.
     * Unavailable nodes are skipped silently.
     */
    private void openNode(final Object o) {
        if (o instanceof CollectionNode) {
            final CollectionNode collection = (CollectionNode) o;
            if (collection.isUnavailable()) {
                return;
            }
            final Connection2 connection = collection.getConnection();
            if (collection.hasLinkedName()) {
                appWindow.openNodeTab(connection, collection.getDatabaseName(), collection.getLinkedName());
            }
        } else if (o instanceof AggregationNode) {
            final AggregationNode aggregation = (AggregationNode) o;
            if (aggregation.isUnavailable()) {
                return;
            }
            appWindow.openNodeTab(aggregation.getConnection(), aggregation.getDatabaseName(), aggregation.getName());
        }
    }

    /**
     * Opens the editor in the focused editor control. The final argument is passed as true.
     */
    public void openAggregationEditor() {
        final Object node = getSingleSelected();
        if (node instanceof CollectionNode || node instanceof t3.utils.tree.TableDataSource) {
            final t3.utils.tree.NamedDataSource collection = (t3.utils.tree.NamedDataSource) node;
            if (collection.isUnavailable()) {
                return;
            }
            final Connection2 connection = collection.getConnection();
            appWindow.openAggregationEditor(appWindow.getEditorStack().getFocusedControl(), connection, collection.getDatabaseName(),
                    collection.getName(), true);
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(treeControl.getShell(), "Aggregation Editor",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            treeControl.setFocus();
        }
    }

    /**
     * Only top-level items that are ConnectionNode contribute. Other root items are skipped.
     */
    public List getConnections() {
        final TreeItem[] roots = getTree().getItems();
        final List connections = new ArrayList();
        for (final TreeItem item : roots) {
            final Object data = item.getData();
            if (data instanceof t3.utils.tree.ConnectionNode) {
                connections.add(((t3.utils.tree.ConnectionNode) data).getConnection());
            }
        }
        return connections;
    }

    /**
     * Compares by the definition's UUID. Objects.equals lets a null uuid match a definition
     * without one. Only root items are searched, and the first match is returned.
     */
    public Connection2 findConnectionById(final UUID uuid) {
        final TreeItem[] roots = getTree().getItems();
        final List nodes = new ArrayList();
        for (final TreeItem item : roots) {
            final Object data = item.getData();
            if (data instanceof t3.utils.tree.ConnectionNode) {
                final t3.utils.tree.ConnectionNode node = (t3.utils.tree.ConnectionNode) data;
                if (Objects.equals(node.getConnection().getDefinition().getUuid(), uuid)) {
                    return node.getConnection();
                }
            }
        }
        return null;
    }

    /**
     * A null editor means none was created, and the query is then dropped. Load failures are
     * logged and not rethrown, so the caller sees no error.
     */
    public void copyQueryToAggregation(final t3.utils.query.model.DataSource2 query) {
        final AggregationComposite agg = appWindow.createAggregationEditor(appWindow.getEditorStack().getFocusedControl(),
                query.getConnection(), query.getDatabaseName(), query.getCollectionName());
        if (agg == null) {
            return;
        }
        try {
            agg.loadQuery(null, query);
        } catch (Exception e) {
            Logger.error(e, "Cannot copy query to Aggregation Editor: ");
        }
    }

    /**
     * A database, a database container or a collection is accepted. collName stays null unless a
     * collection is selected, and the collection's own database supplies the connection.
     */
    public void openMapReduce() {
        final Object selected = getFirstSelected();
        CollectionNode collection = null;
        t3.utils.tree.DatabaseNode database;
        if (selected instanceof t3.utils.tree.DatabaseNode) {
            database = (t3.utils.tree.DatabaseNode) selected;
        } else if (selected instanceof t3.utils.tree.folders.DatabaseContainer) {
            database = ((t3.utils.tree.folders.DatabaseContainer) selected).getParentDatabase();
        } else {
            if (!(selected instanceof CollectionNode)) {
                t3.utils.gui.dialogs.Dialogs.showInfo(treeControl.getShell(), "Map-Reduce Tab",
                        "Please select a database or collection in the connection tree in the left-hand pane.");
                treeControl.setFocus();
                return;
            }
            collection = (CollectionNode) selected;
            database = collection.getDatabase();
        }
        final String collName = (collection == null) ? null : collection.getName();
        appWindow.openMapReduce(appWindow.getEditorStack().getFocusedControl(),
                database.getConnection(), database.getName(), collName, null, null, null);
    }

    /**
     * Only an empty selection shows the hint. A selected node of an unsupported type is ignored
     * silently by openIntelliShellFor.
     */
    public void openIntelliShell(final FocusableControl control) {
        final Object selected = getFirstSelected();
        if (null == selected) {
            t3.utils.gui.dialogs.Dialogs.showInfo(treeControl.getShell(), "IntelliShell",
                    "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
            treeControl.setFocus();
            return;
        }
        openIntelliShellFor(selected, control);
    }

    /**
     * Nodes that are not ConnectionNode2 are ignored. The instanceof chain is first-match, so
     * CollectionNode is checked before the broader branches. searchTerm stays empty and op stays
     * null unless a collection, view, CollectionNode2 or role is selected.
     */
    private void openIntelliShellFor(final Object o, final FocusableControl control) {
        if (!(o instanceof t3.utils.tree.ConnectionNode2)) {
            return;
        }
        String dbName = null;
        t3.eldanex.gui.editor.ShellOperation op = null;
        String searchTerm = "";
        ReplicaMember replicaMember = null;
        final t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) o;
        final Connection2 connection = node.getConnection();
        if (node instanceof CollectionNode) {
            dbName = ((CollectionNode) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOperation.COLLECTION_FIND;
            searchTerm = node.getName();
        } else if (node instanceof t3.utils.tree.TableDataSource) {
            dbName = ((t3.utils.tree.TableDataSource) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOperation.COLLECTION_FIND;
            searchTerm = node.getName();
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            dbName = node.getName();
        } else if (node instanceof t3.utils.tree.ConnectionNode) {
            // For a server node, the "test" database is preferred, then the first listed database.
            // dbName stays null when the server lists none.
            final t3.utils.tree.ConnectionNode server = (t3.utils.tree.ConnectionNode) node;
            if (server.findDatabase("test") != null) {
                dbName = "test";
            } else {
                final List dbs = server.getDatabases();
                if (!dbs.isEmpty()) {
                    dbName = ((t3.utils.tree.DatabaseNode) dbs.get(0)).getName();
                }
            }
        } else if (node instanceof t3.utils.tree.ReplicaMemberNode) {
            replicaMember = ((t3.utils.tree.ReplicaMemberNode) node).getReplicaMember();
            Logger.debug("Opening IntelliShell to replica member {0}", replicaMember);
            // Assumes a replica member sits two levels below its ConnectionNode. Any other layout
            // throws ClassCastException or NullPointerException here.
            final t3.utils.tree.ConnectionNode server2 = (t3.utils.tree.ConnectionNode) node.getParentNode().getParentNode();
            if (server2.findDatabase("test") != null) {
                dbName = "test";
            } else {
                final List dbs2 = server2.getDatabases();
                if (!dbs2.isEmpty()) {
                    dbName = ((t3.utils.tree.DatabaseNode) dbs2.get(0)).getName();
                }
            }
        } else if (node instanceof t3.utils.tree.folders.DatabaseContainer) {
            dbName = ((t3.utils.tree.folders.DatabaseContainer) node).getDatabaseName();
        } else if (node instanceof IndexNode) {
            final IndexNode index = (IndexNode) node;
            if (index.getDatabase() != null) {
                dbName = index.getDatabase().getName();
            }
        } else if (node instanceof AggregationNode) {
            dbName = ((AggregationNode) node).getDatabaseName();
        } else if (node instanceof t3.utils.tree.OpenableNode) {
            dbName = ((t3.utils.tree.OpenableNode) node).getDatabaseName();
        } else if (node instanceof t3.utils.tree.CollectionNode2) {
            dbName = ((t3.utils.tree.CollectionNode2) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOperation.GET_USER;
            searchTerm = node.getName();
        } else if (node instanceof t3.utils.tree.RoleNode) {
            dbName = ((t3.utils.tree.RoleNode) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOperation.GET_ROLE;
            searchTerm = node.getName();
        }
        // Copied into a final local so the lambda can capture it. The supplier is passed only for
        // replica members and is null otherwise.
        final ReplicaMember replicaMemberFinal = replicaMember;
        appWindow.openIntelliShell(control, connection, dbName, op, searchTerm,
                (replicaMemberFinal != null) ? (() -> replicaMemberFinal) : null, node::getColor,
                (Consumer<t3.utils.tabs.model.OpenedTab>) (tab -> {
                }), (Consumer<Exception>) (ex -> {
                }), null, null);
    }

    private void openIntelliShellForNode(final Object o) {
        openIntelliShellFor(o, appWindow.getEditorStack().getFocusedControl());
    }

    /**
     * A collection or view opens the SQL tab on that name. A database or database container opens
     * it with no collection. Unavailable collections are skipped without a message.
     */
    public void openSqlQuery(final FocusableControl control) {
        final Object selected = getSingleSelected();
        if (selected instanceof CollectionNode || selected instanceof t3.utils.tree.TableDataSource) {
            final t3.utils.tree.NamedDataSource collection = (t3.utils.tree.NamedDataSource) selected;
            if (collection.isUnavailable()) {
                return;
            }
            appWindow.openSqlTab(control, collection.getConnection(), collection.getDatabaseName(),
                    collection.getName());
        } else if (selected instanceof t3.utils.tree.folders.DatabaseContainer) {
            final t3.utils.tree.folders.DatabaseContainer db = (t3.utils.tree.folders.DatabaseContainer) selected;
            appWindow.openSqlTab(control, db.getConnection(), db.getDatabaseName(), null);
        } else if (selected instanceof t3.utils.tree.DatabaseNode) {
            final t3.utils.tree.DatabaseNode db2 = (t3.utils.tree.DatabaseNode) selected;
            appWindow.openSqlTab(control, db2.getConnection(), db2.getName(), null);
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(treeControl.getShell(), "SQL Tab",
                    "Please select a database, collection, or view in the connection tree in the left-hand pane.");
            treeControl.setFocus();
        }
    }

    public void openSqlDefault() {
        openSqlQuery(appWindow.getEditorStack().getFocusedControl());
    }

    public void openSearchDefault() {
        openSearchFor(appWindow.getEditorStack().getFocusedControl());
    }

    /**
     * Scope narrows with the selection: a connection searches everything, a database or container
     * searches that database, and a collection searches only itself.
     */
    public void openSearchFor(final FocusableControl control) {
        final Object selected = getSingleSelected();
        if (selected instanceof t3.utils.tree.ConnectionNode) {
            appWindow.openSearch(control, ((t3.utils.tree.ConnectionNode) selected).getConnection(), null,
                    null);
        } else if (selected instanceof t3.utils.tree.folders.DatabaseContainer) {
            appWindow.openSearch(control, ((t3.utils.tree.folders.DatabaseContainer) selected).getConnection(),
                    ((t3.utils.tree.folders.DatabaseContainer) selected).getDatabaseName(), null);
        } else if (selected instanceof t3.utils.tree.DatabaseNode) {
            appWindow.openSearch(control, ((t3.utils.tree.DatabaseNode) selected).getConnection(),
                    ((t3.utils.tree.DatabaseNode) selected).getName(), null);
        } else if (selected instanceof CollectionNode) {
            appWindow.openSearch(control, ((CollectionNode) selected).getConnection(),
                    ((CollectionNode) selected).getDatabaseName(), ((CollectionNode) selected).getName());
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(treeControl.getShell(), "Search in...",
                    "Please select a connection/database/collection in the connection tree in the left-hand pane.");
            treeControl.setFocus();
        }
    }

    public void openAndRefresh() {
        appWindow.getContentArea().apply(new ContentAreaAction());
        if (app.utils.ArrayTools.isNotEmpty(getSelectedData())) {
            appWindow.showContentArea();
        } else {
            appWindow.showContentArea();
        }
    }

    /**
     * True only if every selected node is a ConnectionNode2 on the same connection instance and
     * none is an index. An empty or null selection is never aggregatable.
     */
    private boolean isAggregatable() {
        final Object[] selection = getSelectedData();
        if (null == selection || selection.length == 0) {
            return false;
        }
        Connection2 connection = null;
        for (final Object o : selection) {
            if (!(o instanceof t3.utils.tree.ConnectionNode2)) {
                return false;
            }
            final t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) o;
            if (connection == null) {
                connection = node.getConnection();
            }
            // all selected nodes must belong to the same connection instance
            if (connection != node.getConnection()) {
                return false;
            }
            if (node instanceof IndexNode) {
                return false;
            }
            // The first named data source decides the result, so nodes after it are not checked.
            if (node instanceof t3.utils.tree.NamedDataSource) {
                return !((t3.utils.tree.NamedDataSource) node).isUnavailable();
            }
        }
        return true;
    }

    /**
     * Picks the menu state for the first selected node. Checks are instanceof and the first match
     * wins, so a subtype must stay above any supertype it extends. With no selection or an
     * unmatched type, an empty NodeState is returned.
     */
    public NodeState getDetailsPage() {
        final NodeState state = new NodeState();
        final Object selected = getFirstSelected();
        if (selected instanceof t3.utils.tree.ConnectionNode) {
            return getDirectMenuState();
        }
        if (selected instanceof t3.utils.tree.DatabaseNode) {
            return getDatabaseMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.CollectionItemContainer) {
            return getCollectionItemMenuState();
        }
        if (selected instanceof IndexListNode) {
            return getIndexMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.ContainerNode) {
            return getDatabaseMenuState2();
        }
        if (selected instanceof CollectionNode) {
            return getCollectionMenuState();
        }
        if (selected instanceof IndexNode) {
            return getDocumentMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.BucketContainer) {
            return getBucketsMenuState();
        }
        if (selected instanceof AggregationNode) {
            return getAggregationMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.ViewContainer) {
            return getViewsMenuState();
        }
        if (selected instanceof t3.utils.tree.TableDataSource) {
            return getCollectionViewMenuState();
        }
        if (selected instanceof t3.utils.tree.ReplicaMemberNode) {
            return getReplicaMemberMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.FunctionContainer) {
            return getStoredFunctionMenuState();
        }
        if (selected instanceof t3.utils.tree.OpenableNode) {
            return getOpenableMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.CollectionContainer) {
            return getUserMenuState();
        }
        if (selected instanceof t3.utils.tree.CollectionNode2) {
            return getItemMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.DocumentContainer) {
            return getRoleMenuState();
        }
        if (selected instanceof t3.utils.tree.RoleNode) {
            return getSelectableMenuState();
        }
        return state;
    }

}
