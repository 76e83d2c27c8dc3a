package eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import t3.eldanex.gui.functions.FunctionDialogs;
import t3.eldanex.gui.functions.ItemView;
import t3.eldanex.gui.users.UserDialog;
import t3.eldanex.gui.users.roles.RoleDialog;
import t3.eldanex.gui.users.roles.RoleDialogMode;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.PropertyMap;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.NoteEditDialog;
import t3.utils.persistence.ArgumentMap;
import t3.utils.persistence.PersistedState;
import t3.utils.persistence.StatePersistable;
import t3.utils.security.model.DbRole;
import t3.utils.security.model.DbUser;
import t3.utils.security.model.RoleType;
import t3.utils.telemetry.Telemetry;
import t3.utils.tree.ActiveItemsGroup;
import t3.utils.tree.ActiveItemsNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseChildNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.NamedNode;
import t3.utils.tree.NavigatorTree;
import t3.utils.tree.RoleNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.folders.FunctionsFolderNode;
import t3.utils.tree.folders.RolesFolderNode;
import t3.utils.tree.folders.UsersFolderNode;
import t3.utils.tree.folders.ViewsFolderNode;
import t3.utils.widgets.WidgetUtils;

/**
 * Navigator tree of open connections. Its persisted state is the list of top-level connection
 * nodes with their expanded flags, under the id "OpenConnectionsTree".
 */
public final class ConnectionTreeView extends NavigatorTree implements StatePersistable {

    final TabOpener appWindow;

    private DatabaseSelection clipboard = new DatabaseSelection();
    
    public void showCopyViewsHelp() {
        if (!AppInfo.hasFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object selected = getSingleSelected();
        if (selected instanceof ViewsFolderNode) {
            ViewsFolderNode viewsFolder = (ViewsFolderNode) selected;
            // An unloaded or empty views folder returns before the clipboard is touched, so the
            // previous copy stays available.
            if (!viewsFolder.isLoaded()) {
                return;
            }
            if (viewsFolder.getViewCount() == 0) {
                return;
            }
            // A new copy replaces the clipboard instead of adding to it, so anything copied
            // earlier is dropped.
            clipboard = new DatabaseSelection();
            clipboard.views = viewsFolder.getViews();
            Dialogs.openMessage(appWindow.getShell(), "Copy Views",
                "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
                2, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
        }
    }
    
    @Deprecated
    public boolean hasCopiedViews() {
        return !clipboard.collectionList.isEmpty();
    }
    
    @Deprecated
    public boolean hasCopiedTables() {
        return !clipboard.collections.isEmpty();
    }
    
    public void refreshSelectedNode() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        Object selected = selData[0];
        if (selected instanceof DatabaseNode) {
            DatabaseNode database = (DatabaseNode) selected;
            Connection2 connection = database.getConnection();
            if (connection != null) {
                connection.getStatistics().refreshDatabase(database.getName());
            }
        } else if (selected instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) selected;
            Connection2 connection = collection.getConnection();
            if (connection != null) {
                connection.getStatistics().refreshCollection(collection.getDatabaseName(), collection.getName());
                String connName = collection.getConnectionNode().getName();
                String qualifiedName = connName + "." + collection.getDatabaseName() + "." + collection.getName();
                // Telemetry for a collection is keyed by "connection.database.collection", e.g.
                // "local.shop.orders", and skipped once reported as already sent for that name.
                if (!Telemetry.INSTANCE.isCollectionDataAlreadySent(qualifiedName)) {
                    ListenableFuture future = connection.getStatistics().fetchCollectionStats(collection.getDatabaseName(), collection.getName());
                    // Runnable::run runs the listener on whichever thread completes the future.
                    // The future is done by then, so the 100 ms timeout does not wait. Any failure
                    // leaves stats null and logs nothing.
                    future.addListener(() -> {
                        Collection2 stats = null;
                        try {
                            stats = (Collection2) future.get(100L, TimeUnit.MILLISECONDS);
                        } catch (Exception ex) {}
                        if (stats != null) {
                            Object value = stats.getValue("count");
                            if (value instanceof Number) {
                                // intValue() narrows the count to an int, so counts above
                                // Integer.MAX_VALUE do not keep their value.
                                Telemetry.INSTANCE.logDocumentCount(collection, ((Number) value).intValue());
                            }
                        }
                    }, Runnable::run);
                }
            }
        }
    }
    
    /**
     * A connection node opens a tab with null database and collection. Database-level nodes open
     * that database, and a collection also passes its own name. A disabled database opens nothing.
     */
    void openSelectionTarget() {
        Object selected = getFirstSelected();
        if (selected == null) {
            return;
        }
        DatabaseNode databaseNode = null;
        CollectionNode collectionNode = null;
        Connection2 connection;
        if (selected instanceof ConnectionNode) {
            ConnectionNode connectionNode = (ConnectionNode) selected;
            connection = connectionNode.getConnection();
        } else {
            if (selected instanceof CollectionNode) {
                collectionNode = (CollectionNode) selected;
                databaseNode = collectionNode.getDatabase();
            } else if (selected instanceof DatabaseNode) {
                databaseNode = (DatabaseNode) selected;
            } else if (selected instanceof DatabaseChildNode) {
                databaseNode = ((DatabaseChildNode) selected).getDatabase();
            } else {
                return;
            }
            if (databaseNode.isDisabled()) {
                return;
            }
            connection = databaseNode.getConnectionParent().getConnection();
        }
        appWindow.openInTabGroup(appWindow.getTabGroup(), connection, databaseNode != null ? databaseNode.getName() : null, collectionNode != null ? collectionNode.getName() : null);
    }
    
    private void refreshSelection() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        ItemView detail = getItemView();
        if (detail != null) {
            detail.refresh();
        }
    }
    
    private void removeSelectedItems() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        
        // Every selected item must be a FunctionNode; any other node type makes the cast throw.
        ItemView detail = getItemView();
        if (detail != null) {
            detail.removeItems(Arrays.stream(selData)
                .map(FunctionNode.class::cast)
                .map(NamedNode::getName)
                .collect(Collectors.toList()));
        }
    }
    
    private void renameSelectedFunction() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        FunctionNode function = (FunctionNode) selData[0];
        String oldName = function.getName();
        
        String newName = FunctionDialogs.promptNewName(appWindow.getShell(), oldName);
        // Null means the prompt was cancelled, and no rename is requested.
        if (newName == null) {
            return;
        }
        
        appWindow.getMongoService().getFunctionService().renameFunction(function.getConnection(),
        function.getDatabaseName(), oldName, newName,
        FunctionDialogs.createProgressMonitor(appWindow.getShell(), "Rename function"), b -> {
            // The tree is updated only when the service reports true, so a failed rename leaves
            // the old name shown.
            if (b) {
                appWindow.onFunctionRenamed(
                    function.getConnection(),
                    function.getDatabaseName(),
                    oldName,
                    newName);
            }
        }, e -> FunctionDialogs.showError(appWindow.getShell(), e));
    }
    
    private void removeSelectedFunctions() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        List<FunctionNode> functions = Arrays.stream(selData)
            .map(FunctionNode.class::cast)
            .collect(Collectors.toList());
        
        List<String> names = functions.stream()
            .map(NamedNode::getName)
            .collect(Collectors.toList());
        
        // The folder comes from the first function only. All names are sent to that folder's
        // connection and database, so the selection must come from a single folder.
        FunctionsFolderNode functionsFolder = (FunctionsFolderNode) functions.get(0).getParentNode();
        
        String msg = FunctionDialogs.buildRemoveMessage(names);
        if (FunctionDialogs.confirmRemove(appWindow.getShell(), msg)) {
            appWindow.getMongoService().getFunctionService().removeFunctions(
            functionsFolder.getConnection(), functionsFolder.getDatabaseName(), names,
            () -> {
                appWindow.onFunctionsRemoved(
                    functionsFolder.getConnection(),
                    functionsFolder.getDatabaseName(),
                    names);
            }, e -> {
                Dialogs.showError(appWindow.getShell(), "Remove functions", "Failed to remove function(s).", e);
            });
        }
    }
    
    private void editSelectedTablePermissions() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        // Requires a single UsersFolderNode selection. The dialog is created with true, while
        // editing an existing user passes false. A result of 0 is OK, and only then is the new
        // user reported.
        UsersFolderNode usersFolder = (UsersFolderNode) selData[0];
        UserDialog dialog = new UserDialog(appWindow.getShell(), true,
                appWindow.getMongoService().getUserService());
        dialog.setTarget(usersFolder.getConnection(), usersFolder.getDatabaseName());
        if (dialog.open() == 0) {
            appWindow.onUserAdded(
                usersFolder.getConnection(),
                usersFolder.getDatabaseName(),
                dialog.getUser());
        }
    }
    
    private void editSelectedUserPermissions() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        UserNode userNode = (UserNode) selData[0];
        UserDialog dialog = new UserDialog(appWindow.getShell(), false,
                appWindow.getMongoService().getUserService());
        dialog.setTarget(userNode.getConnection(), userNode.getDatabaseName());
        // The dialog works on copy() rather than on the node's own user object. Changes are read
        // back from the dialog only on OK.
        dialog.setUser(userNode.getUser().copy());
        if (dialog.open() == 0) {
            appWindow.onUserUpdated(
                userNode.getConnection(),
                userNode.getDatabaseName(),
                userNode.getName(),
                dialog.getUser());
        }
    }
    
    private void dropSelectedUsers() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        List<UserNode> users =
            Arrays.stream(selData)
            .map(UserNode.class::cast)
            .collect(Collectors.toList());
        List<DbUser> dbUsers = users.stream()
            .map(UserNode::getUser)
            .collect(Collectors.toList());
        
        String msg;
        if (dbUsers.size() == 1) {
            msg = "Drop user \"" + dbUsers.get(0).getName() + "\"?";
        } else {
            msg = "Drop " + dbUsers.size() + " users?";
        }
        
        if (!Dialogs.confirm(appWindow.getShell(), "Drop User", msg)) {
            return;
        }
        
        // The display is captured here on the UI thread. display::asyncExec then runs both
        // callbacks on that thread, where the dialogs and tree updates must happen.
        final Display display = appWindow.getShell().getDisplay();
        
        UsersFolderNode usersFolder = (UsersFolderNode) users.get(0).getParentNode();
        appWindow.getMongoService().getUserService().dropUsers(
            usersFolder.getConnection(),
            usersFolder.getDatabaseName(),
            dbUsers,
            r -> {
                appWindow.onUsersDropped(
                    usersFolder.getConnection(),
                    usersFolder.getDatabaseName(),
                    dbUsers.stream().map(DbUser::getName).collect(Collectors.toList()));
            },
            (r, user, e) -> {
                // The failure path reports every selected user as dropped, the same as the success
                // path, and then shows the error.
                appWindow.onUsersDropped(
                    usersFolder.getConnection(),
                    usersFolder.getDatabaseName(),
                    dbUsers.stream().map(DbUser::getName).collect(Collectors.toList()));
                // The failing user may be null, in which case the message shows an empty name.
                String name = "";
                if (user != null) {
                    name = user.getName();
                }
                Dialogs.showError(appWindow.getShell(), "Drop Users", "Failed to drop user \""
                    + name + "\"", e);
            }, display::asyncExec);
    }
    
    private void addNewRole() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        RolesFolderNode rolesFolder = (RolesFolderNode) selData[0];
        RoleDialog dlg = new RoleDialog(appWindow.getShell(),
            appWindow.getMongoService().getUserService(), RoleDialogMode.ADD_NEW_2_6);
        dlg.setConnection(rolesFolder.getConnection());
        // A new role starts with an empty name in the folder's database and with type USER, which
        // is the type that opens editable in editSelectedRole.
        DbRole role = new DbRole("", rolesFolder.getDatabaseName());
        role.setType(RoleType.USER);
        dlg.setRole(role);
        if (dlg.open() == 0) {
            appWindow.onRoleAdded(
                rolesFolder.getConnection(), rolesFolder.getDatabaseName(), dlg.getRole());
        }
    }
    
    private void editSelectedRole() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        RoleNode roleNode = (RoleNode) selData[0];
        DbRole role = roleNode.getRole();
        RoleDialogMode action;
        // Only USER roles open in edit mode; any other type opens view-only.
        if (!role.getType().equals(RoleType.USER)) {
            action = RoleDialogMode.VIEW_2_6;
        } else {
            action = RoleDialogMode.EDIT_2_6;
        }
        RoleDialog dlg = new RoleDialog(appWindow.getShell(),
            appWindow.getMongoService().getUserService(), action);
        dlg.setConnection(roleNode.getConnection());
        dlg.setRole(role);
        if (dlg.open() != 0) {
            return;
        }
        // OK on a view-only dialog must not be reported as an update.
        if (action != RoleDialogMode.VIEW_2_6) {
            appWindow.onRoleUpdated(
                roleNode.getConnection(), roleNode.getDatabaseName(),
                dlg.getRole());
        }
    }
    
    private void removeSelectedRoles() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        List<RoleNode> roles =
            Arrays.stream(selData)
            .map(RoleNode.class::cast)
            .collect(Collectors.toList());
        List<DbRole> dbRoles = roles.stream()
            .map(RoleNode::getRole)
            .collect(Collectors.toList());
        
        String msg;
        if (dbRoles.size() == 1) {
            msg = "Remove role \"" + dbRoles.get(0).getName() + "\"?";
        } else {
            msg = "Remove " + dbRoles.size() + " roles?";
        }
        
        if (!Dialogs.confirm(appWindow.getShell(), "Remove Roles", msg)) {
            return;
        }
        
        final Display display = appWindow.getShell().getDisplay();
        
        RolesFolderNode rolesFolder = (RolesFolderNode) roles.get(0).getParentNode();
        // dropRoles receives no database name; the folder's database is used only when reporting
        // the removal.
        appWindow.getMongoService().getUserService().dropRoles(
            rolesFolder.getConnection(),
            dbRoles,
            r -> {
                // Only the names in r are reported, not the whole selection. The failure path
                // below does the same before showing the error.
                appWindow.onRolesRemoved(
                    rolesFolder.getConnection(),
                    rolesFolder.getDatabaseName(),
                    r.stream()
                        .map(DbRole::getName)
                        .collect(Collectors.toList()));
            },
            (r, failedRole, e) -> {
                appWindow.onRolesRemoved(
                    rolesFolder.getConnection(),
                    rolesFolder.getDatabaseName(),
                    r.stream()
                        .map(DbRole::getName)
                        .collect(Collectors.toList()));
                String name = "";
                if (failedRole != null) {
                    name = failedRole.getName();
                }
                Dialogs.showError(appWindow.getShell(), "Remove Roles", "Failed to remove role \""
                + name + "\"", e);
            }, display::asyncExec);
    }

    final void activateSelected() {
        Object fs = getFirstSelected();
        if (!(fs instanceof TreeNode)) {
            return;
        }
        TreeNode node = (TreeNode) fs;
        // The node is flagged active before the connection check. A node without a connection
        // therefore stays active but joins no group.
        node.setActive(true);
        // The first top-level tree item must hold the ActiveItemsNode, otherwise this cast throws.
        ActiveItemsNode root = (ActiveItemsNode) tree.getItem(0).getData();
        ConnectionNode connectionNode = node.getConnectionNode();
        if (connectionNode == null) {
            return;
        }
        ActiveItemsGroup group = null;
        for (ActiveItemsGroup t : (List<ActiveItemsGroup>) root.getGroups()) {
            if (t.getConnectionNode().equals(connectionNode)) {
                group = t;
                break;
            }
        }
        if (group == null) {
            // A group is created only when the connection has none yet, so each connection has at
            // most one group found by this loop.
            group = new ActiveItemsGroup(root, connectionNode);
        }
        group.addNode(node);
        // Both the active-items root and the connection subtree are refreshed so the node's state
        // shows in both places.
        viewer.refresh(root, true);
        viewer.update(root, null);
        viewer.refresh(connectionNode, true);
        viewer.update(connectionNode, null);
    }
    
    final void deactivateSelected() {
        Object fs = getFirstSelected();
        if (!(fs instanceof TreeNode)) {
            return;
        }
        TreeNode node = (TreeNode) fs;
        node.setActive(false);
        ActiveItemsNode root = (ActiveItemsNode) tree.getItem(0).getData();
        ConnectionNode connectionNode = node.getConnectionNode();
        if (connectionNode == null) {
            return;
        }
        ActiveItemsGroup group = null;
        for (ActiveItemsGroup t : (List<ActiveItemsGroup>) root.getGroups()) {
            if (t.getConnectionNode().equals(connectionNode)) {
                group = t;
                break;
            }
        }
        if (group == null) {
            return;
        }
        group.removeNode(node);
        // An emptied group is removed so no connection keeps an empty group under the root.
        if (group.getNodes().isEmpty()) {
            root.removeGroup(group);
        }
        viewer.refresh(root, true);
        viewer.update(root, null);
        viewer.refresh(connectionNode, true);
        viewer.update(connectionNode, null);
    }
    
    private void editAlias(boolean exists) {
        if (!AppInfo.requireFeature(appWindow.getShell(), EditionFeature.ITEM_ALIAS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            InputDialog dlg = new AliasInputDialog(this, appWindow.getShell(),
                    exists ? "Edit Alias" : "Add Alias",
                    exists ? String.format(
                    "%s Alias for %s. Aliases are only saved locally.",
                    "Edit the", item.getName())
                    : String.format(
                    "%s Alias for %s. Aliases are only saved locally.",
                    "Add an", item.getName()), item);
            if (dlg.open() != 0) {
                return;
            }
            // Whitespace-only input is stored as an empty alias through setAlias. Only clearAlias
            // calls removeAlias.
            String alias = dlg.getValue().trim();
            item.setAlias(alias);
            refreshNode(item);
        }
    }
    
    final void clearAlias() {
        if (!AppInfo.requireFeature(appWindow.getShell(), EditionFeature.ITEM_ALIAS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            item.removeAlias();
            refreshNode(item);
        }
    }
    
    /**
     * For a collection, views of its parent database are disposed; for a database, views of that
     * database. The item is then refreshed, followed by the whole tree.
     */
    private void refreshNode(TreeNode item) {
        itemChanged(item);
        if (item instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) item;
            disposeViews(item.getConnection(), collection.getDatabase().getName());
        } else if (item instanceof DatabaseNode) {
            DatabaseNode database = (DatabaseNode) item;
            disposeViews(item.getConnection(), database.getName());
        }
        viewer.refresh(item, true);
        viewer.update(item, null);
        viewer.refresh();
    }
    
    private void editNote(boolean exists) {
        if (!AppInfo.requireFeature(appWindow.getShell(), EditionFeature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            StyledString name = TextUtils.styledName(item.getName(), item.getAlias());
            NoteEditDialog dlg = new NoteEditDialog(appWindow.getShell(),
                    exists ? "Edit Note" : "Add Note",
                    exists ? new StyledString("Edit the Note for ").append(name) : new StyledString(
                    "Add a Note for ").append(name),
                    item.getNote());
            if (dlg.open() != 0) {
                return;
            }
            String note = dlg.getValue();
            item.setNote(note);
            viewer.refresh(item, true);
            viewer.update(item, null);
        }
    }
    
    final void clearNote() {
        if (!AppInfo.requireFeature(appWindow.getShell(), EditionFeature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            item.removeNote();
            viewer.refresh(item, true);
            viewer.update(item, null);
        }
    }
    
    final void noAction() {
    }
    
    public DatabaseSelection getClipboard() {
        return clipboard;
    }
    
    /**
     * Returns null when the tree is disposed, and an empty array when nothing is selected. Callers
     * check both cases.
     */
    private Object[] getSelectedData() {
        if (tree.isDisposed()) {
            return null;
        }
        TreeItem[] selItems = tree.getSelection();
        if (selItems == null) {
            return null;
        }
        Object[] data = Arrays.stream(selItems).map(TreeItem::getData).toArray();
        return data;
    }
    
    /**
     * Never returns null. It holds every selected TreeNode of any kind, and skips items whose data
     * is not a TreeNode.
     */
    public List<TreeNode> getSelectedConnections() {
        if (tree.isDisposed()) {
            return new ArrayList<>();
        }
        TreeItem[] selItems = tree.getSelection();
        if (selItems == null) {
            return new ArrayList<>();
        }
        List<TreeNode> connections = new ArrayList<>();
        for (TreeItem item : selItems) {
            Object data = item.getData();
            if (data instanceof TreeNode) {
                connections.add((TreeNode) data);
            }
        }
        return connections;
    }
    
    /**
     * Returns the first item of a multi-selection, while getSingleSelected returns null unless
     * exactly one item is selected.
     */
    private Object getFirstSelected() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return null;
        }
        return selData[0];
    }
    
    private Object getSingleSelected() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return null;
        }
        return selData[0];
    }
    
    /**
     * Entries that are not TreeNodes are ignored. An empty selection counts as one connection and
     * returns true.
     */
    private boolean allSameConnection(Object[] selection) {
        return Arrays.stream(selection)
            .filter(d -> d instanceof TreeNode)
            .map(d -> ((TreeNode) d).getConnection())
            .distinct()
            .count() <= 1;
    }
    
    /**
     * Compares server keys. If the clipboard holds collections from server key A, any selected
     * node on A makes this false. An empty clipboard always gives true.
     */
    private boolean noneAlreadyCopied(Object[] selection) {
        Set copyParents = (Set) clipboard.collections.stream()
            .map(d -> d.getConnection().getServerKey())
            .collect(Collectors.toSet());
        
        return Arrays.stream(selection)
            .filter(d -> d instanceof TreeNode)
            .map(d -> ((TreeNode) d).getConnection().getServerKey())
            .noneMatch(copyParents::contains);
    }
    
    /**
     * True when zero or one distinct database appears; entries that are not DatabaseChildNodes are
     * ignored.
     */
    private boolean allSameDatabase(Object[] selection) {
        return Arrays.stream(selection)
            .filter(d -> d instanceof DatabaseChildNode)
            .map(d -> ((DatabaseChildNode) d).getDatabase())
            .distinct()
            .count() <= 1;
    }
    
    public Connection2 findConnection(UUID connectionId) {
        TreeItem item = findConnectionItem(connectionId);
        if (item != null && item.getData() instanceof ConnectionNode) {
            return ((ConnectionNode) item.getData()).getConnection();
        }
        return null;
    }

    /**
     * Only top-level items are searched, matched on the connection's config id.
     */
    private TreeItem findConnectionItem(UUID connectionId) {
        Tree tree = getTreeControl();
        if (WidgetUtils.isDisposed(tree)) {
            return null;
        }
        for (TreeItem item : tree.getItems()) {
            Object data = item.getData();
            if (data instanceof ConnectionNode) {
                ConnectionNode connectionNode = (ConnectionNode) data;
                if (connectionNode.getConnection().getConfig().getId().equals(connectionId)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getId() {
        return "OpenConnectionsTree";
    }
    
    public final TreeState createState() {
        TreeState state = new TreeState();
        saveState(state);
        return state;
    }

    /**
     * Writes one map per top-level ConnectionNode: the node's serialized data plus an "expanded"
     * flag. The list is stored under "connectionNodes".
     */
    public void saveState(TreeState memento) {
        List list = new ArrayList();
        for (TreeItem item : getTreeControl().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                ConnectionNode data = (ConnectionNode) item.getData();
                PropertyMap nodeMemento = new PropertyMap(data.serialize(memento));
                nodeMemento.put("expanded", item.getExpanded());
                list.add(nodeMemento.toMap());
            }
        }
        memento.put("connectionNodes", list);
    }

    public void restoreState(TreeState memento) {
        // Expects the "connectionNodes" list that saveState writes. Without it the list is null
        // and the stream call throws.
        List<Map<String, Object>> list = (List<Map<String, Object>>) memento.get("connectionNodes");
        list.stream()
            .map(PropertyMap::new)
            .forEach(h -> {
                runInUi(() -> {
                    ArgumentMap args = new ArgumentMap();
                    ConnectionNode connectionNode = (ConnectionNode) StatePersistable.restore(ConnectionNode.class, h.toMap(), args);
                    if (connectionNode != null) {
                        appWindow.getMongoService().getConnectionNodes().add(connectionNode);

                        // The unboxing throws if "expanded" is missing. The expansion is queued,
                        // so it runs after refreshView below has shown the newly added node.
                        if ((Boolean) h.get("expanded")) {
                            WidgetUtils.asyncExec(getTreeControl(), () -> {
                                viewer.setExpandedState(connectionNode, true);
                            });
                        }

                        UUID connectionId = connectionNode.getConnection().getId();
                        // The connection is opened only after its node is registered with the
                        // service.
                        appWindow.getMongoService().openConnection(connectionId);
                    }
                    // The view is refreshed even when the restore returned null.
                    refreshView(true);
                });
            });
    }

    @Override
    public PersistedState getState() {
        return createState();
    }
}
