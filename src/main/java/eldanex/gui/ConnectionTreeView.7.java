package eldanex.gui;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import app.utils.ComputingMap;
import app.utils.EditionFeature;
import t3.utils.refresh.Refreshable;
import app.utils.connman.Connection2;
import app.utils.connman.PageNavigator;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.errors.ServerAddressCollector;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ExcludedNode;
import t3.utils.tree.IndexCopy;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.ServerContext;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.TableDataSource;
import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.TreeViewBase;
import t3.utils.tree.groups.BucketGroup;
import t3.utils.tree.groups.CollectionGroup;
import t3.utils.tree.groups.ViewGroup;
import t3.utils.telemetry.Telemetry;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import t3.eldanex.gui.events.TreeListener;
import t3.eldanex.gui.indexmanager.EventBus;
import t3.eldanex.gui.indexmanager.IndexEvent;

public final class ConnectionTreeView extends TreeViewBase implements Refreshable {

    final TabOpener appWindow;

    /**
     * Once list of data from our database tree is copied to {@link DatabaseSelection}, it will persist in {@link #clipboard}
     */
    private DatabaseSelection clipboard = new DatabaseSelection();

    private final String edition = AppSettings.getInstance().getToolGroup(ToolbarSetting.GlobalToolbar);

    private final Set<TreeListener> listeners = new LinkedHashSet<>();

    public void itemChanged(final ConnectionNode2 node) {
        // Database nodes report a null collection name; data sources report their own name.
        // Listeners are called in the order they were added, each once.
        if (node instanceof DatabaseNode) {
            final DatabaseNode d = (DatabaseNode) node;
            listeners.forEach(k -> k.nodeChanged(d.getConnection(), d.getName(), null));
        } else if (node instanceof NamedDataSource) {
            final NamedDataSource nds = (NamedDataSource) node;
            listeners.forEach(k -> k.nodeChanged(nds.getConnection(), nds.getDatabaseName(), nds.getName()));
        }
    }

    private void refreshItem(Object item) {
        refreshItems(new Object[]{item});
    }

    private void refreshItems(Object[] items) {
        // Only tree nodes that are not ExcludedNode count. Collecting into a set means a
        // connection with several selected nodes is refreshed once.
        Set<Connection2> affectedConnections = Arrays.stream(items).filter(ConnectionNode2.class::isInstance)
                .map(ConnectionNode2.class::cast)
                .filter(e -> !(e instanceof ExcludedNode))
                .map(ConnectionNode2::getConnection).collect(Collectors.toSet());
        affectedConnections.forEach(appWindow.getMongoService()::refreshConnection);
    }

    /**
     * Refreshes every root connection missing from the affected set, then notifies the refresh
     * listeners.
     */
    private void removeStaleConnections(List<Connection2> roots, Set<Connection2> affectedConnections) {
        for (Connection2 node : roots) {
            if (!affectedConnections.contains(node)) {
                appWindow.getMongoService().refreshConnection(node);
            }
        }
        refreshListeners();
    }

    public void expandItem() {
        Object item = getFirstSelected();
        // Anything other than a tree node is ignored.
        if (item instanceof ConnectionNode2) {
            appWindow.getMongoService().expand(((ConnectionNode2) item).getConnection(), item);
        }
    }

    public void collapseItem() {
        Object item = getFirstSelected();
        // A null selection passes a null connection together with the null item; any other
        // selection must be a ConnectionNode2.
        Connection2 c = item == null ? null : ((ConnectionNode2) item).getConnection();
        appWindow.getMongoService().collapse(c, item);
    }

    private void buildServerInfoMenu(final Menu parent) {
        ToggleButton item = new ToggleButton(parent, SWT.CASCADE);
        item.setText("Server In&fo");
        item.setDropDown();

        Menu menu = new Menu(parent);
        item.setMenu(menu);

        ConnectionNode2 selection = (ConnectionNode2) getFirstSelected();

        // The host lists below iterate over all servers, while the filtered list only decides
        // whether they are shown.
        List<ConnectOptions> options = selection.getConnection().getServers();
        List<ConnectOptions> specificServers = options
                .stream()
                .filter(c -> c instanceof ServerAddressCollector)
                .collect(Collectors.toList());
        // Per-server submenus appear only in MULTIPLE mode with more than one
        // ServerAddressCollector. Otherwise plain actions are added without a host list.
        boolean allServers = selection.getConnection().getConnectionMode()
                .equals(ClusterConnectionMode.MULTIPLE)
                && specificServers.size() > 1;

        if (allServers) {
            // open status on each server
            Menu chartsMenu = null;
            // chartsMenu stays null unless the charts feature is enabled. The loop re-checks the
            // same flag before adding to it, so the two checks must stay in step.
            if (AppInfo.isEnabled(EditionFeature.SERVER_STATUS_CHARTS)) {
                ToggleButton chartsItem = new ToggleButton(menu, SWT.CASCADE);
                chartsMenu = new Menu(menu);
                chartsItem.setText("Server Status &Charts");
                chartsItem.setMenu(chartsMenu);
            }
            ToggleButton statusItem = new ToggleButton(menu, SWT.CASCADE);
            Menu statusMenu = new Menu(menu);
            statusItem.setText("Server Stat&us");
            statusItem.setMenu(statusMenu);
            ToggleButton serverInfoItem = new ToggleButton(menu, SWT.CASCADE);
            Menu serverInfoMenu = new Menu(menu);
            serverInfoItem.setText("Server &Build Info");
            serverInfoItem.setMenu(serverInfoMenu);

            // Adds one entry per server to each submenu, labelled by host, and each listener is
            // given that server's options.
            for (ConnectOptions op : options) {
                if (AppInfo.isEnabled(EditionFeature.SERVER_STATUS_CHARTS)) {
                    MenuItem serverItem = new MenuItem(chartsMenu, SWT.PUSH);
                    serverItem.setText(op.getHost());
                    serverItem.addSelectionListener(new CopySelectedListener(this, op));
                }
                MenuItem serverItem = new MenuItem(statusMenu, SWT.PUSH);
                serverItem.setText(op.getHost());
                serverItem.addSelectionListener(new CopyDocumentListener(this, op));
                serverItem = new MenuItem(serverInfoMenu, SWT.PUSH);
                serverItem.setText(op.getHost());
                serverItem.addSelectionListener(new CopyDocumentsListener(this, op));
            }
        } else {
            if (AppInfo.isEnabled(EditionFeature.SERVER_STATUS_CHARTS)) {
                MenuItem so = new MenuItem(menu, SWT.PUSH);
                so.setText("Server Status &Charts");
                so.addSelectionListener(new WindowSelectionListener(this));
            }
            MenuItem so1 = new MenuItem(menu, SWT.PUSH);
            so1.setText("Server Stat&us");
            so1.addSelectionListener(new ShowMainWindowListener(this));
            MenuItem so2 = new MenuItem(menu, SWT.PUSH);
            so2.setText("Server &Build Info");
            so2.addSelectionListener(new ServerBuildInfoListener(this));
        }
    }

    /**
     * Returns the selected non-system collections, or an empty list when the selection is empty,
     * spans connections, or holds any other node type.
     */
    List<CollectionNode> getSelectedCollections() {
        final List<CollectionNode> cols = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        // A selection that spans more than one connection gives an empty list rather than a
        // partial one.
        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            // Null entries are skipped here. The other getSelected methods have no such check and
            // return an empty list on a null entry, since instanceof is false for null.
            if (el == null) {
                continue;
            }
            // This is an exact class match rather than instanceof, so any subclass of
            // CollectionNode in the selection empties the result. System collections are only
            // skipped one by one.
            if (!el.getClass().equals(CollectionNode.class)) {
                return Collections.emptyList();
            }
            final CollectionNode c = (CollectionNode) el;
            if (c.isSystem()) {
                continue;
            }
            cols.add(c);
        }

        return cols;
    }

    List<TableDataSource> getSelectedViews() {
        final List<TableDataSource> cols = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            if (!(el instanceof TableDataSource)) {
                return Collections.emptyList();
            }
            final TableDataSource c = (TableDataSource) el;
            if (c.isSystem()) {
                continue;
            }
            cols.add(c);
        }

        return cols;
    }

    List<BucketNode> getSelectedBuckets() {
        final List<BucketNode> cols = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            // Any non-bucket or null entry empties the result.
            if (!(el instanceof BucketNode)) {
                return Collections.emptyList();
            }
            final BucketNode c = (BucketNode) el;
            if (c.isSystem()) {
                continue;
            }
            cols.add(c);
        }

        return cols;
    }

    List<IndexNode> getSelectedIndexes() {
        final List<IndexNode> indexes = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            // Any non-index or null entry empties the result.
            if (!(el instanceof IndexNode)) {
                return Collections.emptyList();
            }
            final IndexNode c = (IndexNode) el;
            if (c.isSystem()) {
                continue;
            }
            indexes.add(c);
        }

        return indexes;
    }

    /**
     * There is no isSystem filter here, so every selected database is returned.
     */
    List<DatabaseNode> getSelectedDatabases() {
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        final List<DatabaseNode> dbs = new ArrayList<>();
        for (final Object el : selection) {
            if (!(el instanceof DatabaseNode)) {
                return Collections.emptyList();
            }
            dbs.add((DatabaseNode) el);
        }
        return dbs;
    }

    List<Pair<Connection2, List>> groupByConnection(Collection nodes) {
        // ComputingMap is given a factory for a new empty list per connection, and the add below
        // relies on get yielding that list.
        final Map<Connection2, List> data = new ComputingMap<>(c -> new ArrayList<>());
        nodes.forEach(node -> {
            // Every node must be a ConnectionNode2; the cast fails on anything else.
            ConnectionNode2 cn = (ConnectionNode2) node;
            data.get(cn.getConnection()).add(node);
        });
        return data.entrySet()
                .stream()
                .map(e -> new Pair<>(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
    }

    public void copyCollections() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        // The clipboard is replaced before the selection is checked, so a rejected selection
        // leaves it empty and the previous copy is lost.
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            if (!(el instanceof CollectionNode)) {
                clipboard.collectionList.clear();
                return;
            }
            final CollectionNode c = (CollectionNode) el;
            clipboard.collectionList.add(c);
            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.collectionList.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openMessageDialog(
                appWindow.getShell(),
                "Copy Collections",
                "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);

    }

    public void copyIndexes() {

        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        for (Object el : selection) {
            if (!(el instanceof IndexNode)) {
                clipboard.indexes.clear();
                return;
            }
            final IndexNode indexNode = (IndexNode) el;
            addIndexToClipboard(clipboard, new IndexCopy(indexNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName(), indexNode.getIndexName()));

            // Posted once per copied index, not once per action.
            EventBus.getInstance().post(IndexEvent.INDEX_COPIED);
        }
        // Telemetry and the notification run even after a name clash emptied the list.
        Telemetry.INSTANCE.logIndexCopy();

        showCopyIndexesNotification();
    }

    private void addIndexToClipboard(DatabaseSelection clipboard, IndexCopy indexCopy) {
        // True only when no index already on the clipboard has the same name. Names are compared
        // on their own, so two same-named indexes from different collections or connections still
        // count as a clash.
        boolean indexToCopyExist = clipboard.getIndexes().stream().noneMatch(copiedIndex -> copiedIndex.getIndexName().equals(indexCopy.getIndexName()));
        if (indexToCopyExist) {
            clipboard.getIndexes().add(indexCopy);
        } else {
            // A clash shows the error and empties the whole index list rather than dropping only
            // the duplicate.
            Dialogs.showError(this.appWindow.getShell(), "Operation not allowed",
                    String.format("You are trying to copy indexes with same name [%s]", indexCopy.getIndexName()));
            clipboard.getIndexes().clear();
        }
    }

    private void showCopyIndexesNotification() {
        Dialogs.openMessageDialog(appWindow.getShell(), "Copy indexes",
                "How to copy indexes between databases:\n\nRight-click your target collection, then choose \"Paste Index\".", MessageType.INFORMATION.imageID, "OpenConnectionsTree::notificationAfterCopyingIndexes",
                new String[]{"OK", "Cancel"}, 0, 1);
    }

    public void copyIndex(final Connection2 connection, final String databaseName, final String collectionName, final String indexName) {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        if (null == connection || !connection.isConnected()
                || StringUtils.isBlank(databaseName) || StringUtils.isBlank(collectionName)
                || StringUtils.isBlank(indexName)) {
            return;
        }
        // The checks above return before the clipboard is replaced, so bad arguments keep the
        // previous copy. With a fresh clipboard the name clash in addIndexToClipboard cannot
        // trigger here.
        clipboard = new DatabaseSelection();
        addIndexToClipboard(clipboard, new IndexCopy(connection, databaseName, collectionName, indexName));
        Telemetry.INSTANCE.logIndexCopy();
        showCopyIndexesNotification();
    }

    public void pasteIndexes(final Connection2 connection, final String databaseName, final String collectionName, final List<String> shardKeys) {
        // Paste needs copied indexes, a target connection, non-blank names and a non-null shard
        // key list; an empty shard key list is accepted. The clipboard is not cleared afterwards,
        // so the same indexes can be pasted again.
        if (!CollectionUtils.isNotEmpty(clipboard.getIndexes())
                || null == connection
                || StringUtils.isBlank(databaseName)
                || StringUtils.isBlank(collectionName)
                || null == shardKeys) {
            return;
        }
        Telemetry.INSTANCE.logIndexPaste();
        final ServerContext serverContext = new ServerContext(connection, databaseName, collectionName, shardKeys);
        this.appWindow.copyIndexes(clipboard.indexes, serverContext);
    }

    public void copySystemCollections() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            if (!(el instanceof SystemCollectionNode)) {
                clipboard.systemCollections.clear();
                return;
            }
            final SystemCollectionNode c = (SystemCollectionNode) el;
            // A single non-copyable system collection cancels the whole copy and leaves the list
            // empty.
            if (c.isCopyable()) {
                clipboard.systemCollections.add(c);
            } else {
                clipboard.systemCollections.clear();
                return;
            }
            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.systemCollections.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openMessageDialog(
                appWindow.getShell(),
                "Copy System Collections",
                "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    public void copyViews() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            // Any non-view in the selection empties the list and cancels the copy.
            if (!(el instanceof TableDataSource)) {
                clipboard.views.clear();
                return;
            }
            final TableDataSource c = (TableDataSource) el;
            clipboard.views.add(c);

            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.views.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openMessageDialog(
                appWindow.getShell(),
                "Copy Views",
                "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);

    }

    public void copyBuckets() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            // Any non-bucket in the selection empties the list and cancels the copy.
            if (!(el instanceof BucketNode)) {
                clipboard.buckets.clear();
                return;
            }
            final BucketNode c = (BucketNode) el;
            clipboard.buckets.add(c);

            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.buckets.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openMessageDialog(
                appWindow.getShell(),
                "Copy Buckets",
                "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);

    }

    public void openView() {
        Object o = getFirstSelected();
        if (o instanceof TableDataSource) {
            this.appWindow.openCreateViewFor((TableDataSource) o);
        }
    }

    public void openSelected() {
        Object o = getFirstSelected();
        if (o instanceof NamedDataSource) {
            final NamedDataSource n = (NamedDataSource) o;
            this.appWindow.openCreateView(n.getConnection(), n.getDatabaseName(), n.getName());
        } else if (o instanceof DatabaseNode || o instanceof ViewGroup) {
            this.appWindow.addView();
        }
    }

    public void copyItemNames() {

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        // Checked after the selection, so the details page decides whether names may be copied at
        // all.
        if (!this.getDetailsPage().copyNameEnabled) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selection.length; ++i) {
            // Any item that is not a tree node cancels the whole copy and leaves the system
            // clipboard untouched.
            if (!(selection[i] instanceof ConnectionNode2)) {
                return;
            }
            // Names are joined by the platform line separator, e.g. "a" and "b" give "a\nb" on
            // Linux.
            if (i > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(((ConnectionNode2) selection[i]).getName());
        }

        ClipboardUtils.copyNonEmptyText(sb.toString());
    }

    final void exportUri() {
        final Object[] selection = getSelectedData();
        // Export works on exactly one selected item, which must be a ConnectionNode.
        if (selection == null || selection.length != 1) {
            return;
        }

        // The cast is unchecked, so a single selection of another node type fails here.
        final ConnectionNode c = (ConnectionNode) selection[0];
        final PageNavigator dlg = new PageNavigator(appWindow.getShell(), true);
        dlg.setUri(c.getConnection().getUri());
        dlg.setOptions(appWindow.getReportRegistry().getOptions());
        dlg.setTitle("Export URI");
        dlg.open();
    }

    public void copyAlias() {
        if (!AppInfo.checkEnabled(appWindow.getShell(), EditionFeature.ITEM_ALIAS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        // Only a single selection is copied; more than one item does nothing.
        if (selection == null || selection.length != 1) {
            return;
        }
        Object obj = selection[0];
        if (obj instanceof ConnectionNode2) {
            ClipboardUtils.copyNonEmptyText(((ConnectionNode2) obj).getAlias());
        }
    }

    public void copyAnnotations() {
        if (!AppInfo.checkEnabled(appWindow.getShell(), EditionFeature.ITEM_ANNOTATIONS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        // Same single-item rule as copyAlias.
        if (selection == null || selection.length != 1) {
            return;
        }
        Object obj = selection[0];
        if (obj instanceof ConnectionNode2) {
            ClipboardUtils.copyNonEmptyText(((ConnectionNode2) obj).getAnnotations());
        }
    }

    public void copySelected() {

        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        // Only the first selected item is dispatched, and the branches are tried in this order, so
        // an object matching more than one type takes the earliest branch. Moving a branch changes
        // which copy runs.
        final Object obj = getFirstSelected();
        if (obj instanceof DatabaseNode) {
            if (getDatabaseMenuState().copyEnabled) {
                copyDatabase();
            }
        } else if (obj instanceof CollectionGroup) {
            if (getDatabaseMenuState2().copyEnabled) {
                copyCollectionGroup();
            }
        } else if (obj instanceof BucketGroup) {
            if (getBucketsMenuState().copyEnabled) {
                copyBucketGroup();
            }
        } else if (obj instanceof ViewGroup) {
            // A view group copies nothing here; it only shows the help text.
            if (getViewsMenuState().copyEnabled) {
                showCopyViewsHelp();
            }
        } else if (obj instanceof SystemCollectionNode) {
            if (getIndexMenuState().copyEnabled) {
                copySystemCollections();
            }
        } else if (obj instanceof CollectionNode) {
            if (getCollectionMenuState().copyEnabled) {
                copyCollections();
            }
        } else if (obj instanceof TableDataSource) {
            if (getCollectionViewMenuState().copyEnabled) {
                copyViews();
            }
        } else if (obj instanceof BucketNode) {
            if (getAggregationMenuState().copyEnabled) {
                copyBuckets();
            }
        } else if (obj instanceof IndexNode) {
            if (getDocumentMenuState().copyEnabled) {
                copyIndexes();
            }
        }
    }

    public void copyDatabases() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final List<ConnectionNode2> selections = getSelectedConnections();
        clipboard = new DatabaseSelection();
        // Unlike the other copy actions, items that are not databases are skipped instead of
        // cancelling the copy. The dialog still appears when no database was kept.
        selections.stream().filter(n -> n instanceof DatabaseNode).map(n -> (DatabaseNode) n).forEach(dbn -> {
            // A database with no children yet has them requested through the content provider
            // before it is added; only the call matters, its result is discarded.
            if (dbn.isEmpty()) {
                ((TreeContentProvider) getViewer().getContentProvider()).getChildren(dbn);
            }
            clipboard.collections.add(dbn);
            // Set as soon as any database is added.
            clipboard.hasRoot = true;
        });

        // show message dialog
        Dialogs.openMessageDialog(
                appWindow.getShell(),
                "Copy Databases",
                "How to copy databases between servers:\n\nRight-click your target server, then choose \"Paste Database\".",
                2,
                "CopyDataBasesBetweenServers",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    public void copyDatabase() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object obj = getSingleSelected();
        if (obj instanceof DatabaseNode) {
            final DatabaseNode database = (DatabaseNode) obj;
            // A database that is still loading is ignored and the previous clipboard is kept.
            if (database.isLoading()) {
                return;
            }
            clipboard = new DatabaseSelection();
            clipboard.collections.add(database);
            // show message dialog
            Dialogs.openMessageDialog(
                    appWindow.getShell(),
                    "Copy Collections",
                    "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }

    }

    public void copyCollectionGroup() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object obj = getSingleSelected();
        if (obj instanceof CollectionGroup) {
            final CollectionGroup cg = (CollectionGroup) obj;
            // An unloaded or empty group returns before the clipboard is replaced, so the previous
            // copy stays.
            if (!cg.isLoaded()) {
                return;
            }
            if (cg.getCount() == 0) {
                return;
            }
            clipboard = new DatabaseSelection();
            clipboard.collectionList = cg.getCollectionList();
            // show message dialog
            Dialogs.openMessageDialog(
                    appWindow.getShell(),
                    "Copy Collections",
                    "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }

    }

    public void copyBucketGroup() {
        if (!AppInfo.checkFeature(control.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object obj = getSingleSelected();
        if (obj instanceof BucketGroup) {
            final BucketGroup cg = (BucketGroup) obj;
            // Same rule as copyCollectionGroup: an unloaded or empty group keeps the previous
            // clipboard.
            if (!cg.isLoaded()) {
                return;
            }
            if (cg.getCount() == 0) {
                return;
            }
            clipboard = new DatabaseSelection();
            clipboard.buckets = cg.getBucketList();
            // show message dialog
            Dialogs.openMessageDialog(
                    appWindow.getShell(),
                    "Copy Buckets",
                    "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }

    }

}
