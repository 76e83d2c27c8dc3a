package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.TextUtils;
import t3.utils.analytics.AnalyticsLogger;
import app.utils.connman.ConnectionId;
import app.utils.gui.SmartMenuItem;
import t3.utils.menu.MenuContributor;
import app.utils.uuid.AppSettings;
import t3.utils.settings.DoubleClickAction;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.ShortcutManager;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.TreeViewBase;
import t3.utils.tree.ViewNode;

/**
 * Tree of connections that builds a context menu for each node kind. Each get...MenuState method
 * derives flags from the current selection, and the matching add...MenuItems method turns those
 * flags into items in a fixed order.
 */
public final class ConnectionTreeView extends TreeViewBase implements MenuContributor {

    /**
     * The clipboard contents decide where pasting is offered: databases with hasRoot into a
     * server, collections or indexes into a collection, and buckets into a bucket.
     */
    private DatabaseSelection clipboard = new DatabaseSelection();

    /**
     * Menu state for selected database nodes.
     */
    public NodeState getDatabaseMenuState() {
        // The early returns below hand back this state untouched.
        NodeState nodeState = new NodeState();

        final List<DatabaseNode> collections = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;


        // Connection of the selected nodes (the last one found)
        app.utils.connman.Connection2 connection = null;
        // The connection comes from the last ConnectionNode2 in the selection. Elements of other
        // types leave it unchanged, so with several connections only the last one counts.
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2) {
                final ConnectionNode2 cn = (ConnectionNode2) o;
                connection = cn.getConnection();
            }
        }

        final boolean all_belong_to_one_connection = allSameConnection(selection);
        boolean all_belong_to_databases = true;

        // Every database node is collected, and a single read-only one marks the whole state
        // read-only. An IndexNode anywhere ends the method with the state untouched. Any other
        // node type clears all_belong_to_databases but the loop keeps going.
        for (final Object o : selection) {
            if (o instanceof DatabaseNode) {
                final DatabaseNode db = (DatabaseNode) o;
                collections.add(db);
                if (db.isReadOnly())
                    nodeState.readOnly = true;
                continue;
            }
            // An index in the selection leaves the menu empty
            if (o instanceof IndexNode)
                return nodeState;

            all_belong_to_databases = false;

        }

        // Without a database in the selection, none of the flags below are set.
        if (collections.isEmpty())
            return nodeState;

        boolean allow_operations_with_connection = connection.isSharded() || connection.isReplicaSet();


        // Most items need exactly one database on one connection with nothing else selected. With
        // two databases on the same connection, only copyDatabase, copyName, dropEnabled and
        // multiple are set.
        nodeState.intelliShell = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;


        nodeState.sql = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.searchValues = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.copyCollections = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        // Copying and copying names of databases do not require a single connection, only that
        // every selected node is a database.
        nodeState.copyDatabase = all_belong_to_databases;

        nodeState.copyName = all_belong_to_databases;

        // Pasting into a database needs a non-empty clipboard with no indexes and hasRoot unset.
        // Root-level content is offered on a server instead, through pasteDatabases in
        // getServerMenuState.
        nodeState.pasteCollections = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1 && !clipboard.isEmpty() && clipboard.indexes.isEmpty() && !clipboard.hasRoot;

        // Export availability comes from isAggregatable alone and does not depend on how many
        // nodes are selected or what they are.
        nodeState.exportable = isAggregatable();

        nodeState.importable = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.dropEnabled = all_belong_to_one_connection && all_belong_to_databases;

        nodeState.addCollection = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        // add view
        nodeState.addView = nodeState.addCollection && connection.isAtLeast(t3.utils.connman.version.MongoServerVersion.ofMajorMinor(3, 3));

        // The chained assignment keeps manageUsers and manageRoles always equal.
        nodeState.manageUsers = nodeState.manageRoles = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.storedFunctions = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.databaseStatistics = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.queryProfiler = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.collectionStatistics = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.currentOperations = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.serverInfo = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.refresh = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.compare = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.multiple = collections.size() > 1;
        nodeState.itemMenu = all_belong_to_databases && collections.size() == 1;

        return nodeState;
    }

    /**
     * The order of these checks fixes the order of the menu. A read-only database keeps import,
     * add and maintenance items visible, passing !readOnly to them instead of hiding them.
     */
    private void addDatabaseMenuItems(final Menu parent) {
        NodeState menuState = getDatabaseMenuState();
        if (menuState.intelliShell)
            addIntelliShellItem(parent, "Open Inte&lliShell");
        if (menuState.sql)
            addOpenSqlItem(parent);
        if (menuState.searchValues)
            addSearchValuesItem(parent);
        // One separator closes the opening group, and only when at least one of its three items
        // was added.
        if (menuState.intelliShell || menuState.sql || menuState.searchValues)
            ContextMenuHelper.addSeparator(parent);
        if (menuState.copyDatabase)
            addCopyDatabaseItem(parent, menuState);
        if (menuState.copyCollections)
            addCopyAllCollectionsItem(parent, menuState);
        if (menuState.copyName)
            addCopyNameItem(parent, menuState);
        if (menuState.pasteCollections)
            addPasteCollectionsItem(parent);
        if (menuState.exportable)
            addPlainItem(parent, "&Export Collections...");
        if (menuState.importable)
            addEnabledTextItem(parent, "&Import Collections...", !menuState.readOnly);


        addSqlMigrationMenu(parent, menuState, true, false);
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, true, false);
        if (menuState.dropEnabled) {
            ContextMenuHelper.addSeparator(parent);
            addDropDatabaseItem(parent, menuState);
        }
        if (menuState.addCollection) {
            ContextMenuHelper.addSeparator(parent);
            addActionItem(parent, "Add &Collection...", !menuState.readOnly);
            if (menuState.addView)
                addAggregationAddItem(parent, "Add &View...", !menuState.readOnly);
            addGridFsBucketItem(parent, !menuState.readOnly);
            ContextMenuHelper.addSeparator(parent);
        }

        if (menuState.manageUsers)
            addManageUsersItem(parent);
        if (menuState.manageRoles)
            addRolesItem(parent, "Ma&nage Roles", !menuState.readOnly);
        if (menuState.storedFunctions) {
            addStoredFunctionsItem(parent, !menuState.readOnly);
            ContextMenuHelper.addSeparator(parent);
        }

        if (menuState.databaseStatistics)
            addDatabaseStatisticsItem(parent, !menuState.readOnly);
        if (menuState.queryProfiler)
            addQueryProfilerItem(parent, () -> AnalyticsLogger.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
        if (menuState.collectionStatistics)
            addCollectionStatisticsItem(parent, !menuState.readOnly);

        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, !menuState.readOnly);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.refresh) {
            addRefreshItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.compare)
            addCompareItem(parent);

    }

    /**
     * Menu state for a selected index. At least one ConnectionNode2 must be in the selection, and
     * adding an index or showing properties needs exactly one selected node of any kind.
     */
    public NodeState getIndexesMenuState() {
        NodeState nodeState = new NodeState();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        app.utils.connman.Connection2 connection = null;
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2)
                connection = ((ConnectionNode2) o).getConnection();
        }
        if (connection == null)
            return nodeState;

        nodeState.addIndex = selection.length == 1;
        // Offered only when the clipboard holds indexes.
        nodeState.pasteCollections = !nodeState.multiple && clipboard.containsIndexes();
        nodeState.properties = selection.length == 1;
        return nodeState;
    }

    public NodeState getCollectionMenuState() {
        NodeState nodeState = new NodeState();

        final List<CollectionNode> collections = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        app.utils.connman.Connection2 connection = null;
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2)
                connection = ((ConnectionNode2) o).getConnection();
        }

        final boolean same_connection = allSameConnection(selection);
        // The database check only runs once the connection check has passed, because of
        // short-circuit evaluation.
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_collections = true;

        // System collections are tested before plain collections, so they are never added to the
        // collections list. They also clear only_collections, so mixing them with regular
        // collections disables every multi-item action.
        for (final Object o : selection) {
            if (o instanceof SystemCollectionNode) {
                only_collections = false;
                continue;
            }
            if (o instanceof CollectionNode) {
                collections.add((CollectionNode) o);
                continue;
            }
            if (o instanceof IndexNode)
                return nodeState;

            only_collections = false;
        }

        if (collections.isEmpty())
            return nodeState;
        if (connection == null)
            return nodeState;

        nodeState.intelliShell = same_connection && only_collections && collections.size() == 1;
        nodeState.openCollection = same_connection && only_collections && collections.size() == 1;
        // These flags copy openCollection, so they must stay below its assignment.
        nodeState.sql = nodeState.openCollection;
        nodeState.openAggregation = nodeState.openCollection;
        nodeState.mapReduce = nodeState.openCollection;
        nodeState.searchValues = nodeState.openCollection;
        nodeState.rename = same_connection && only_collections && collections.size() == 1;
        nodeState.duplicate = same_connection && only_collections && collections.size() == 1;
        // Calling get(0) here is safe because the list is non-empty past the early return, and
        // openCollection already implies exactly one collection.
        nodeState.openBucket = nodeState.openCollection && collections.get(0).isBucketCollection();
        // Copying collections needs one shared database. Copying names only needs a selection made
        // up entirely of collections.
        nodeState.copyCollections = same_database && only_collections;
        nodeState.copyName = only_collections;
        nodeState.exportable = isAggregatable();
        nodeState.importable = same_connection && only_collections && collections.size() == 1;
        // Drop and clear always share one value.
        nodeState.dropEnabled = nodeState.clear = same_connection && only_collections;
        nodeState.addIndex = same_connection && only_collections && collections.size() == 1;
        nodeState.editValidator = same_connection && only_collections && collections.size() == 1 && collections.get(0).supportsValidation();
        nodeState.addView = same_connection && only_collections && collections.size() == 1 && connection.isAtLeast(t3.utils.connman.version.MongoServerVersion.ofMajorMinor(3, 3));
        nodeState.collectionStatistics = same_connection && only_collections && collections.size() == 1;
        nodeState.queryProfiler = same_connection && only_collections && collections.size() == 1;
        nodeState.currentOperations = same_connection && only_collections && collections.size() == 1;
        nodeState.serverInfo = same_connection && only_collections && collections.size() == 1;
        nodeState.refresh = same_connection && only_collections;
        nodeState.schemaTools = same_connection && only_collections && collections.size() == 1;
        nodeState.dataTools = same_connection && only_collections && collections.size() == 1;
        nodeState.properties = same_connection && only_collections && collections.size() == 1;
        nodeState.collectionStatistics = same_connection && only_collections && collections.size() == 1;
        nodeState.serverInfo = same_connection && only_collections && collections.size() == 1;
        nodeState.multiple = collections.size() > 1;
        nodeState.objectActions = only_collections && same_connection;
        nodeState.itemMenu = only_collections && collections.size() == 1;

        // Only collections or indexes can be pasted into a collection
        final boolean can_paste = !clipboard.containsDatabases() && !clipboard.containsViews() && !clipboard.containsSystemCollections() && !clipboard.containsBuckets() && (clipboard.containsCollections() || clipboard.containsIndexes());
        // A paste targets a single collection, so it is refused for multi-selections and for
        // selections with other node kinds.
        nodeState.pasteCollections = !nodeState.multiple && only_collections && can_paste;

        return nodeState;
    }

    /**
     * The configured double-click action decides which open item gets Enter as its accelerator.
     * The plain open item is always the menu default. Each add call may return null, so its result
     * is checked before use.
     */
    private void addCollectionMenuItems(final Menu parent) {
        NodeState menuState = getCollectionMenuState();
        // The separator is added only if the bucket item was actually created.
        if (menuState.openBucket && addOpenBucketItem(parent) != null)
            ContextMenuHelper.addSeparator(parent);
        if (menuState.openCollection) {
            final SmartMenuItem openItem = addOpenCollectionItem(parent);
            if (openItem != null) {
                if (AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.COLLECTION_VIEW)
                    openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
            addOpenCollectionOptions(parent);
        }
        if (menuState.intelliShell) {
            final MenuItem shellItem = addIntelliShellItem(parent, "Open Inte&lliShell");
            if (shellItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.INTELLISHELL)
                shellItem.setAccelerator(SWT.CR);
        }
        if (menuState.sql) {
            final MenuItem sqlItem = addOpenSqlItem(parent);
            if (sqlItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.SQL)
                sqlItem.setAccelerator(SWT.CR);
        }
        if (menuState.openAggregation) {
            final SmartMenuItem aggregationItem = addOpenAggregationItem(parent);
            if (aggregationItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.AGGREGATION_BUILDER)
                aggregationItem.setAccelerator(SWT.CR);
        }
        if (menuState.mapReduce)
            addMapReduceItem(parent);
        if (menuState.searchValues) {
            addSearchValuesItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }

        // This flag gives the transfer group exactly one trailing separator, and none when the
        // group is empty.
        boolean transfer_items_added = false;
        if (menuState.exportable) {
            transfer_items_added = true;
            // The noun's form follows !multiple, so it matches the number of selected collections.
            addPlainItem(parent, "&Export " + TextUtils.singularOrPlural("Collection", !menuState.multiple) + "...");
        }
        if (menuState.importable) {
            transfer_items_added = true;
            // Import is always enabled here, whereas the database menu disables it for read-only
            // databases.
            addEnabledTextItem(parent, "&Import Data...", true);
        }
        if (menuState.copyCollections) {
            transfer_items_added = true;
            addCopyCollectionItem(parent, menuState.multiple);
        }
        if (menuState.copyName) {
            transfer_items_added = true;
            addCopyNameItem(parent, menuState);
        }
        if (menuState.pasteCollections) {
            transfer_items_added = true;
            addPasteCollectionsItem(parent);
        }
        if (transfer_items_added)
            ContextMenuHelper.addSeparator(parent);

        addSqlMigrationMenu(parent, menuState, false, true);
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, false, true);
        if (menuState.rename)
            addRenameCollectionItem(parent);
        if (menuState.duplicate) {
            final SmartMenuItem duplicateItem = new SmartMenuItem(parent, SWT.PUSH);
            duplicateItem.setText("D&uplicate Collection");
            duplicateItem.refreshText();
            duplicateItem.addSelectionListener(new DuplicateCollectionListener(this));
        }
        if (menuState.clear)
            addClearCollectionItem(parent, menuState);
        if (menuState.dropEnabled) {
            addDropCollectionItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.addIndex)
            addIndexItem(parent, "Add Inde&x...");
        if (menuState.editValidator) {
            final SmartMenuItem validatorItem = new SmartMenuItem(parent, SWT.PUSH);
            validatorItem.setText("Add / Edit &Validator...");
            validatorItem.refreshText();
            validatorItem.addSelectionListener(new EditValidatorListener(this));
        }
        if (menuState.addView)
            addAggregationAddItem(parent, "Add Vie&w Here...", true);
        // This separator is added unconditionally.
        ContextMenuHelper.addSeparator(parent);
        if (menuState.objectActions)
            addObjectActionsMenu(parent, menuState, "Collection");
        if (menuState.schemaTools)
            addSchemaToolsItem(parent);
        if (menuState.dataTools)
            addDataToolsItem(parent);
        if (menuState.refresh) {
            addRefreshItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.queryProfiler)
            addQueryProfilerItem(parent, () -> AnalyticsLogger.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, true);
        if (menuState.collectionStatistics)
            addStatisticsItem(parent);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.properties)
            addPropertiesItem(parent);
    }

    /**
     * Menu state for selected views. No connection is looked up, so addView is not gated by server
     * version here. An IndexNode gets no special treatment; like any non-view it only clears
     * only_views.
     */
    public NodeState getViewMenuState() {
        NodeState nodeState = new NodeState();

        final List<ViewNode> views = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        final boolean same_connection = allSameConnection(selection);
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_views = true;

        for (final Object o : selection) {
            if (o instanceof ViewNode)
                views.add((ViewNode) o);
            else
                only_views = false;
        }

        if (views.isEmpty())
            return nodeState;

        // Single means one view, one connection, and no other node kinds in the selection.
        final boolean single = same_connection && only_views && views.size() == 1;
        nodeState.intelliShell = single;
        nodeState.openCollection = single;
        // A view can be edited only when it has a pipeline. The call on element 0 runs only after
        // single is true.
        nodeState.editView = single && views.get(0).getView().pipeline != null;
        nodeState.openAggregation = nodeState.openCollection;
        nodeState.sql = nodeState.openCollection;
        nodeState.rename = single;
        nodeState.copyName = only_views;
        nodeState.copyCollections = same_database && only_views;
        nodeState.exportable = isAggregatable();
        nodeState.addView = single;
        nodeState.dropEnabled = nodeState.clear = same_connection && only_views;
        nodeState.collectionStatistics = single;
        nodeState.currentOperations = single;
        nodeState.serverInfo = single;
        nodeState.schemaTools = single;
        nodeState.dataTools = single;
        nodeState.multiple = views.size() > 1;
        nodeState.objectActions = only_views && same_connection;
        nodeState.itemMenu = single;
        return nodeState;
    }

    private void addViewMenuItems(final Menu parent) {
        NodeState menuState = getViewMenuState();
        if (menuState.openCollection) {
            final SmartMenuItem openItem = addOpenViewItem(parent);
            if (openItem != null) {
                if (AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.COLLECTION_VIEW)
                    openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
            addOpenViewOptions(parent);
        }
        if (menuState.intelliShell) {
            final MenuItem shellItem = addIntelliShellItem(parent, "Open Inte&lliShell");
            if (shellItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.INTELLISHELL)
                shellItem.setAccelerator(SWT.CR);
        }
        if (menuState.sql) {
            final MenuItem sqlItem = addOpenSqlItem(parent);
            if (sqlItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.SQL)
                sqlItem.setAccelerator(SWT.CR);
        }
        if (menuState.openAggregation) {
            final SmartMenuItem aggregationItem = addOpenAggregationItem(parent);
            if (aggregationItem != null) {
                if (AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.AGGREGATION_BUILDER)
                    aggregationItem.setAccelerator(SWT.CR);
                ContextMenuHelper.addSeparator(parent);
            }
        }
        if (menuState.exportable)
            addPlainItem(parent, "&Export " + TextUtils.singularOrPlural("View", !menuState.multiple) + "...");
        if (menuState.copyCollections)
            addCopyViewItem(parent, menuState);
        if (menuState.copyName) {
            addCopyNameItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }

        addSqlMigrationMenu(parent, menuState, false, true);
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, false, true);
        if (menuState.editView)
            addEditViewItem(parent);
        if (menuState.rename)
            addRenameViewItem(parent);
        if (menuState.dropEnabled) {
            addDropViewItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.addView) {
            addAggregationAddItem(parent, "Add Vie&w Here...", true);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.objectActions)
            addObjectActionsMenu(parent, menuState, "View");
        if (menuState.schemaTools)
            addSchemaToolsItem(parent);
        if (menuState.dataTools) {
            addDataToolsItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, true);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
    }

    /**
     * Menu state for selected GridFS buckets. Pasting into a bucket needs one selected bucket and
     * buckets on the clipboard.
     */
    public NodeState getBucketMenuState() {
        NodeState nodeState = new NodeState();

        final List<BucketNode> buckets = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        final boolean same_connection = allSameConnection(selection);
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_buckets = true;

        for (final Object o : selection) {
            if (o instanceof BucketNode)
                buckets.add((BucketNode) o);
            else
                only_buckets = false;
        }

        if (buckets.isEmpty())
            return nodeState;

        final boolean single = same_connection && only_buckets && buckets.size() == 1;
        nodeState.intelliShell = single;
        nodeState.sql = single;
        nodeState.openBucket = single;
        nodeState.copyCollections = same_database && only_buckets;
        nodeState.copyName = only_buckets;
        nodeState.pasteCollections = single && clipboard.containsBuckets();
        nodeState.exportable = isAggregatable();
        nodeState.dropEnabled = nodeState.clear = same_connection && only_buckets;
        nodeState.serverInfo = single;
        nodeState.multiple = buckets.size() > 1;
        nodeState.itemMenu = single;
        return nodeState;
    }

    /**
     * The open item for a bucket always gets Enter and becomes the default item, whatever
     * double-click action is configured.
     */
    private void addBucketMenuItems(final Menu parent) {
        NodeState menuState = getBucketMenuState();
        if (menuState.openBucket) {
            final SmartMenuItem openItem = addOpenBucketItem(parent);
            if (openItem != null) {
                openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
        }
        if (menuState.exportable)
            addPlainItem(parent, "&Export " + TextUtils.singularOrPlural("Bucket", !menuState.multiple) + "...");
        if (menuState.copyCollections)
            addCopyBucketItem(parent, menuState);
        if (menuState.copyName) {
            addCopyNameItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, false, true);
        if (menuState.dropEnabled) {
            addDropBucketItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.intelliShell) {
            addIntelliShellItem(parent, "Open Inte&lliShell");
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
    }

    /**
     * Menu state for selected system collections. Unlike regular collections, copying also
     * requires every selected node to be copyable.
     */
    public NodeState getSystemCollectionMenuState() {
        NodeState nodeState = new NodeState();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        final List<SystemCollectionNode> collections = new ArrayList<>();
        app.utils.connman.Connection2 connection = null;
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2)
                connection = ((ConnectionNode2) o).getConnection();
        }

        final boolean same_connection = allSameConnection(selection);
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_system_collections = true;

        for (final Object o : selection) {
            if (o instanceof SystemCollectionNode) {
                collections.add((SystemCollectionNode) o);
                continue;
            }
            if (o instanceof IndexNode)
                return nodeState;

            only_system_collections = false;
        }

        if (collections.isEmpty())
            return nodeState;
        if (connection == null)
            return nodeState;

        boolean all_copyable = true;
        // The loop stops at the first collection that cannot be copied, since one is enough to
        // disable copying.
        for (final SystemCollectionNode collection : collections) {
            if (!collection.isCopyable()) {
                all_copyable = false;
                break;
            }
        }

        final boolean single = same_connection && only_system_collections && collections.size() == 1;
        nodeState.intelliShell = single;
        nodeState.addIndex = single;
        nodeState.openCollection = single;
        nodeState.sql = single;
        nodeState.openAggregation = nodeState.openCollection;
        nodeState.mapReduce = nodeState.openCollection;
        nodeState.searchValues = nodeState.openCollection;
        nodeState.copyCollections = same_database && only_system_collections && all_copyable;
        nodeState.copyName = only_system_collections;
        nodeState.exportable = isAggregatable();
        nodeState.importable = single;
        // Adding a view here needs a server of at least version 3.3, as in the other menus.
        nodeState.addView = single && connection.isAtLeast(t3.utils.connman.version.MongoServerVersion.ofMajorMinor(3, 3));
        nodeState.collectionStatistics = single;
        nodeState.currentOperations = single;
        nodeState.refresh = same_connection && only_system_collections;
        nodeState.schemaTools = single;
        nodeState.properties = single;
        nodeState.collectionStatistics = single;
        nodeState.serverInfo = single;
        nodeState.multiple = collections.size() > 1;
        return nodeState;
    }

    /**
     * Menu for a node that offers only connecting, followed by a separator.
     */
    private void addConnectMenuItems(final Menu parent) {
        addConnectItem(parent, "Connect...");
        ContextMenuHelper.addSeparator(parent);
    }

    /**
     * The connect item is bound to the main-menu Connect shortcut, so it shows the same key as
     * that menu.
     */
    private SmartMenuItem addConnectItem(final Menu parent, final String text) {
        final SmartMenuItem connectItem = new SmartMenuItem(parent, SWT.NONE);
        connectItem.setText(text);
        connectItem.refreshText();
        ShortcutManager.bind(connectItem, ShortcutAction.MAIN_MENU_FILE_CONNECT);
        connectItem.addSelectionListener(new ConnectListener(this));
        return connectItem;
    }

    private void addSystemCollectionMenuItems(final Menu parent) {
        NodeState menuState = getSystemCollectionMenuState();
        if (menuState.storedFunctions) {
            final SmartMenuItem functionsItem = addEditStoredFunctionsItem(parent, "Add / Edit Stored &Functions");
            functionsItem.setAccelerator(SWT.CR);
            parent.setDefaultItem(functionsItem);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.openCollection) {
            final SmartMenuItem openItem = addOpenCollectionItem(parent);
            if (openItem != null) {
                if (AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.COLLECTION_VIEW)
                    openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
            addOpenCollectionOptions(parent);
        }
        if (menuState.intelliShell) {
            final MenuItem shellItem = addIntelliShellItem(parent, "Open Inte&lliShell");
            if (shellItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.INTELLISHELL)
                shellItem.setAccelerator(SWT.CR);
        }
        if (menuState.sql) {
            final MenuItem sqlItem = addOpenSqlItem(parent);
            if (sqlItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.SQL)
                sqlItem.setAccelerator(SWT.CR);
        }
        if (menuState.openAggregation) {
            final SmartMenuItem aggregationItem = addOpenAggregationItem(parent);
            if (aggregationItem != null && AppSettings.getInstance().getDoubleClickAction() == DoubleClickAction.AGGREGATION_BUILDER)
                aggregationItem.setAccelerator(SWT.CR);
        }
        if (menuState.mapReduce)
            addMapReduceItem(parent);
        if (menuState.searchValues) {
            addSearchValuesItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.exportable)
            addPlainItem(parent, "&Export " + TextUtils.singularOrPlural("Collection", !menuState.multiple) + "...");
        if (menuState.importable)
            addEnabledTextItem(parent, "&Import Data...", true);
        if (menuState.copyCollections)
            addCopySystemCollectionItem(parent, menuState);
        if (menuState.copyName) {
            addCopyNameItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.addIndex)
            addIndexItem(parent, "Add Inde&x...");
        if (menuState.addView)
            addAggregationAddItem(parent, "Add Vie&w Here...", true);
        ContextMenuHelper.addSeparator(parent);
        if (menuState.schemaTools)
            addSchemaToolsItem(parent);
        if (menuState.refresh) {
            addRefreshItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, true);
        if (menuState.collectionStatistics)
            addStatisticsItem(parent);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.properties)
            addPropertiesItem(parent);
    }

    /**
     * Menu state for selected servers. Any node that is not a ServerNode leaves the state
     * untouched, so count ends up equal to the selection length.
     */
    public NodeState getServerMenuState() {
        NodeState nodeState = new NodeState();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        int count = 0;
        final Object[] nodes = selection;
        for (final Object o : nodes) {
            if (!(o instanceof ServerNode))
                return nodeState;
            count++;
        }

        final boolean single = count == 1;
        // Connections the clipboard content was copied from
        final Set<ConnectionId> copied_from = clipboard.sources.stream().map(node -> node.getConnection().getId()).collect(Collectors.toSet());
        // Indexing element 0 cannot fail here, because the selection is non-empty and the loop
        // above returned unless every element is a ServerNode.
        final ConnectionId connection_id = ((ServerNode) selection[0]).getConnection().getId();
        // Pasting collections into a server needs exactly one selected server that is not one of
        // the clipboard's sources. For example, with collections copied from connection A,
        // right-clicking server A gives false and server B gives true.
        final boolean other_connection = count == 1 && !copied_from.contains(connection_id);
        // Databases go into a server only when the clipboard holds databases with hasRoot set and
        // the server is connected. Unlike collections, this does not exclude the connection they
        // were copied from.
        final boolean can_paste_databases = single && isConnected(selection) && !clipboard.databases.isEmpty() && clipboard.hasRoot;
        final boolean can_paste_collections = clipboard.containsCollections() && other_connection;

        nodeState.pasteDatabases = can_paste_databases;
        nodeState.serverInfo = single;
        nodeState.currentOperations = single;
        nodeState.addCollection = single;
        nodeState.intelliShell = single;
        nodeState.searchValues = single;
        nodeState.manageConnection = single;
        nodeState.importable = single;
        nodeState.exportable = single;
        // Server names can be copied for any number of selected servers.
        nodeState.copyName = true;
        nodeState.multiple = !single;
        nodeState.serverTools = single;
        // One pasteCollections flag covers both pasting databases and pasting collections into a
        // server.
        nodeState.pasteCollections = can_paste_databases || can_paste_collections;
        return nodeState;
    }
}
