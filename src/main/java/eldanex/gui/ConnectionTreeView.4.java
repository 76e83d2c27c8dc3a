package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.TextUtils;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.tree.TreeViewBase;
import t3.utils.tree.IndexNode;
import t3.utils.tree.IndexGroupNode;
import t3.utils.tree.DirectConnectionNode;
import t3.utils.tree.StoredFunctionNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.folders.CollectionsFolderNode;
import t3.utils.tree.folders.ViewsFolderNode;
import t3.utils.tree.folders.BucketsFolderNode;
import t3.utils.tree.folders.SystemCollectionsFolderNode;
import t3.utils.tree.folders.StoredFunctionsFolderNode;
import t3.utils.tree.folders.CollectionContainer;
import t3.utils.tree.folders.DocumentContainer;
import t3.utils.auth.roles.UI;
import t3.utils.menu.MenuHost;

/**
 * Connection tree with a context menu for each node type. Each get...MenuState method inspects the
 * current selection and returns a NodeState of flags. The matching populate method adds only the
 * items whose flags are set, in a fixed order.
 */
public final class ConnectionTreeView extends TreeViewBase implements MenuHost {

    /**
     * Shared by every state getter. The paste flags read it each time a menu is built, so nothing
     * is cached between menus.
     */
    private DatabaseSelection clipboard = new DatabaseSelection();
    /**
     * Read once when the view is created, so a later change to the global toolbar setting is not
     * seen by this instance.
     */
    private final String edition = AppSettings.getInstance().getToolGroup(ToolbarSetting.GlobalToolbar);

    /**
     * Items are added in display order, and each group ends with its own separator. Moving a block
     * moves its separator with it.
     */
    private void populateDatabaseMenu(Menu menu) {
        NodeState gd = getStoredFunctionsMenuState();
        if (gd.canShowServerInfo) {
            this.buildServerInfoMenu(menu);
        }
        if (gd.showCurrentOperations) {
            this.addCurrentOperationsItem(menu, true);
            ContextMenuHelper.addSeparator(menu);
        }

        if (gd.canOpenShell) {
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canSearchValues) {
            this.addSearchValuesItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.canPasteDatabases) {
            this.addPasteDatabasesItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.canAdd) {
            this.addAddDatabaseItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.canCopyName) {
            this.addCopyNameItem(menu, gd);
        }
        if (gd.canExportUri) {
            this.addExportUriItem(menu);
        }
        // One separator closes the copy-name and export-URI group. It is added only when at least
        // one of the two items was shown.
        if (gd.canCopyName || gd.canExportUri) {
            ContextMenuHelper.addSeparator(menu);
        }

        if (gd.canPaste) {
            ToggleButton item = new ToggleButton(menu, 0);
            item.applyDefaults();
            // The flag is true while the clipboard list holds fewer than two entries: 1 gives
            // true, 3 gives false. It is read when the menu is built, so the label matches the
            // clipboard at the time the menu opens.
            item.setText("&Paste " + TextUtils.pluralize("collection", this.clipboard.collectionList.size() < 2));
            ActionIdBinder.bind(item, CommandId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            item.addSelectionListener(new HandlerActionListener(this));
        }
        if (gd.canImport) {
            this.addEnabledTextItem(menu, "&Import...", true);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export...");
        }
        // One separator closes the import/export group, again only when either item was shown.
        if (gd.canImport || gd.canExport) {
            ContextMenuHelper.addSeparator(menu);
        }
        this.addSqlMigrationMenu(menu, gd, false, true);
        if (gd.canRefreshTree) {
            this.addRefreshTreeItem(menu);
        }
    }

    /**
     * Flags for collection folder nodes. A null or empty selection, or one with no such folder,
     * returns a NodeState with every flag at its default. Any other node type mixed into the
     * selection turns off every single-node flag. canExport is the exception, since it depends
     * only on hasExportableSelection.
     */
    public NodeState getCollectionsMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<CollectionsFolderNode> selectedDatabases = new ArrayList<CollectionsFolderNode>();
            boolean selectionHasOnlyDatabases = true;
            for (Object o : selectedObjects) {
                if (o instanceof CollectionsFolderNode) {
                    CollectionsFolderNode node2 = (CollectionsFolderNode)o;
                    selectedDatabases.add(node2);
                    continue;
                }
                selectionHasOnlyDatabases = false;
            }
            if (selectedDatabases.isEmpty()) {
                return gd;
            }
            // Each of these flags needs exactly one folder and nothing else selected. Two folders,
            // or one folder plus another node, give false.
            gd.canOpenShell = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canView = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canAdd = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            // Copy also needs the folder to be copyable and to hold at least one child item right
            // now.
            gd.canCopy = selectedDatabases.size() == 1 && selectionHasOnlyDatabases && selectedDatabases.get(0).isCopyable() && selectedDatabases.get(0).getItemCount() > 0;
            // Paste depends on the shared clipboard holding a collection list.
            gd.canPaste = selectedDatabases.size() == 1 && selectionHasOnlyDatabases && this.clipboard.hasCollectionList();
            gd.canRefresh = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canExport = this.hasExportableSelection();
            gd.canImport = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canShowServerInfo = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            return gd;
        }
        return gd;
    }

    private void populateCollectionsMenu(Menu menu) {
        NodeState gd = this.getCollectionsMenuState();
        if (gd.canAdd) {
            this.addActionItem(menu, "&Add Collection...", true);
        }
        if (gd.canCopy) {
            this.addCopyCollectionsItem(menu);
        }
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Collections...");
        }
        if (gd.canImport) {
            this.addEnabledTextItem(menu, "&Import Collections...", true);
        }
        this.addSqlMigrationMenu(menu, gd, true, false);
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * Same pattern as getCollectionsMenuState, for views folders. Paste here depends on the
     * clipboard holding views.
     */
    public NodeState getViewsMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<ViewsFolderNode> viewsList = new ArrayList<ViewsFolderNode>();
            boolean canProcess = true;
            for (Object o : selectedObjects) {
                if (o instanceof ViewsFolderNode) {
                    ViewsFolderNode viewsNode = (ViewsFolderNode)o;
                    viewsList.add(viewsNode);
                    continue;
                }
                canProcess = false;
            }
            if (viewsList.isEmpty()) {
                return gd;
            }
            gd.canAddView = viewsList.size() == 1 && canProcess;
            gd.canOpenShell = viewsList.size() == 1 && canProcess;
            gd.canView = viewsList.size() == 1 && canProcess;
            gd.canCopy = viewsList.size() == 1 && canProcess && viewsList.get(0).isCopyable() && viewsList.get(0).getItemCount() > 0;
            gd.canPaste = viewsList.size() == 1 && canProcess && this.clipboard.hasViews();
            gd.canRefresh = viewsList.size() == 1 && canProcess;
            gd.canExport = this.hasExportableSelection();
            gd.canImport = viewsList.size() == 1 && canProcess;
            gd.canShowServerInfo = viewsList.size() == 1 && canProcess;
            return gd;
        }
        return gd;
    }

    private void populateViewsMenu(Menu menu) {
        NodeState gd = this.getViewsMenuState();
        if (gd.canAddView) {
            this.addAddViewItem(menu, "&Add View...", true);
        }
        if (gd.canCopy) {
            this.addCopyViewsItem(menu);
        }
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Views...");
        }
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * Same pattern for bucket folders. Paste depends on the clipboard holding buckets.
     */
    public NodeState getBucketsMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<BucketsFolderNode> bucketsList = new ArrayList<BucketsFolderNode>();
            boolean canPaste = true;
            for (Object o : selectedObjects) {
                if (o instanceof BucketsFolderNode) {
                    BucketsFolderNode bucketsNode = (BucketsFolderNode)o;
                    bucketsList.add(bucketsNode);
                    continue;
                }
                canPaste = false;
            }
            if (bucketsList.isEmpty()) {
                return gd;
            }
            gd.canAdd = bucketsList.size() == 1 && canPaste;
            gd.canOpenShell = bucketsList.size() == 1 && canPaste;
            gd.canView = bucketsList.size() == 1 && canPaste;
            gd.canCopy = bucketsList.size() == 1 && canPaste && bucketsList.get(0).isCopyable() && bucketsList.get(0).getItemCount() > 0;
            gd.canPaste = bucketsList.size() == 1 && canPaste && this.clipboard.hasBuckets();
            gd.canRefresh = bucketsList.size() == 1 && canPaste;
            gd.canExport = this.hasExportableSelection();
            gd.canImport = bucketsList.size() == 1 && canPaste;
            gd.canShowServerInfo = bucketsList.size() == 1 && canPaste;
            return gd;
        }
        return gd;
    }

    private void populateBucketsMenu(Menu menu) {
        NodeState gd = this.getBucketsMenuState();
        if (gd.canAdd) {
            this.addAddBucketItem(menu);
        }
        if (gd.canCopy) {
            this.addCopyBucketsItem(menu);
        }
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Buckets...");
        }
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * Same pattern for system-collections folders. This state has no add or copy flags.
     */
    public NodeState getCollectionItemMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<SystemCollectionsFolderNode> systemCollectionList = new ArrayList<SystemCollectionsFolderNode>();
            boolean canPaste = true;
            for (Object o : selectedObjects) {
                if (o instanceof SystemCollectionsFolderNode) {
                    SystemCollectionsFolderNode systemCollectionsNode = (SystemCollectionsFolderNode)o;
                    systemCollectionList.add(systemCollectionsNode);
                    continue;
                }
                canPaste = false;
            }
            if (systemCollectionList.isEmpty()) {
                return gd;
            }
            gd.canPaste = systemCollectionList.size() == 1 && canPaste && this.clipboard.hasSystemCollections();
            gd.canRefresh = systemCollectionList.size() == 1 && canPaste;
            gd.canOpenShell = systemCollectionList.size() == 1 && canPaste;
            gd.canView = systemCollectionList.size() == 1 && canPaste;
            gd.canExport = this.hasExportableSelection();
            gd.canShowServerInfo = systemCollectionList.size() == 1 && canPaste;
            // The chained assignment sets canShowServerInfo again with the same value and copies
            // it into canImport. Import therefore follows the rule of one system-collections
            // folder with nothing else selected.
            gd.canImport = gd.canShowServerInfo = systemCollectionList.size() == 1 && canPaste;
            return gd;
        }
        return gd;
    }

    private void populateCollectionItemMenu(Menu menu) {
        NodeState gd = this.getCollectionItemMenuState();
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Collections...");
        }
        if (gd.canImport) {
            this.addEnabledTextItem(menu, "&Import Collections...", true);
        }
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * Flags for index nodes. okToAdd is false when the selection spans more than one connection.
     * That blocks opening, editing and drop, but not copying the name.
     */
    public NodeState getDocumentMenuState() {
        NodeState gd = new NodeState();
        List<IndexNode> selectedIndexes = new ArrayList<IndexNode>();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            boolean okToAdd = this.allSameConnection(selectedObjects);
            boolean allIndexes = true;
            for (Object o : selectedObjects) {
                if (o instanceof IndexNode) {
                    IndexNode node = (IndexNode)o;
                    selectedIndexes.add(node);
                    continue;
                }
                allIndexes = false;
            }
            if (selectedIndexes.isEmpty()) {
                return gd;
            }
            // Opening directly and opening in the shell share one rule: exactly one index, nothing
            // else selected, and a single connection. canView mirrors it.
            gd.canOpenDirect = gd.canOpenShell = okToAdd && allIndexes && selectedIndexes.size() == 1;
            gd.canView = gd.canOpenDirect;
            // Editing has the same requirements as opening and additionally needs a non-system
            // index.
            gd.canEdit = okToAdd && allIndexes && selectedIndexes.size() == 1 && !selectedIndexes.get(0).isSystem();
            // Unlike the flags around it, canShow skips the allIndexes and same-connection checks.
            // One index plus other node types still qualifies, as long as that index is not
            // hidden.
            gd.canShow = selectedIndexes.size() == 1 && !selectedIndexes.get(0).isHidden();
            gd.canDrop = okToAdd && allIndexes;
            gd.canCopyName = allIndexes;
            gd.canCopy = allIndexes;
            gd.multipleSelected = selectedIndexes.size() > 1;
            // A single system index anywhere in the selection clears both drop and copy for the
            // whole selection, and the loop stops at the first one. For example, three indexes
            // with one system index give canDrop=false and canCopy=false, while canCopyName stays
            // true.
            for (IndexNode node3 : selectedIndexes) {
                if (!node3.isSystem()) continue;
                gd.canDrop = false;
                gd.canCopy = false;
                break;
            }
            return gd;
        }
        return gd;
    }

    private void populateDocumentMenu(Menu menu) {
        NodeState gd = this.getDocumentMenuState();
        if (gd.canCopyName) {
            this.addCopyNameItem(menu, gd);
        }
        if (gd.canCopy) {
            this.addCopyIndexItem(menu, gd);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.canDrop) {
            this.addDropIndexItem(menu, gd);
        }
        if (gd.canEdit) {
            this.addEditIndexItem(menu);
            this.addToggleIndexItem(menu, gd);
        }
        ContextMenuHelper.addSeparator(menu);
    }

    /**
     * Nodes are only checked by type here. No list is built, because no flag depends on the
     * individual groups.
     */
    public NodeState getIndexGroupMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            boolean okToAdd = this.allSameConnection(selectedObjects);
            boolean indexGroupsOnly = true;
            for (Object o : selectedObjects) {
                if (o instanceof IndexGroupNode) continue;
                indexGroupsOnly = false;
            }
            // Refresh accepts any number of index groups, as long as they all share one
            // connection.
            gd.canRefreshSelected = okToAdd && indexGroupsOnly;
            // Paste is offered only when the clipboard holds indexes and none of the folder-level
            // kinds: collections, buckets, system collections, views or a collection list. A
            // clipboard that mixes indexes with any of those disables paste here.
            boolean indexesOnClipboard = !this.clipboard.hasCollections() && !this.clipboard.hasBuckets() && !this.clipboard.hasSystemCollections() && !this.clipboard.hasViews() && !this.clipboard.hasCollectionList() && this.clipboard.hasIndexes();
            // The outer guard already rules out an empty selection, so length <= 1 means exactly
            // one selected group. Two groups give false even if indexes are on the clipboard.
            gd.canPaste = selectedObjects.length <= 1 && indexGroupsOnly && indexesOnClipboard;
            // Adding an index needs exactly one group, nothing else selected, and a single
            // connection.
            gd.canAddIndex = okToAdd && indexGroupsOnly && selectedObjects.length == 1;
            return gd;
        }
        return gd;
    }

    private void populateIndexMenu(Menu menu) {
        NodeState gd = this.getIndexGroupMenuState();
        if (gd.canAddIndex) {
            this.addTextItem(menu, "Add Inde&x...");
        }
        if (gd.canPaste) {
            ContextMenuHelper.addSeparator(menu);
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canRefreshSelected) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedTreeItem(menu);
        }
    }

    /**
     * Flags are set only for a single selected DirectConnectionNode. A multi-selection returns
     * every flag cleared, even when every selected node is a direct connection.
     */
    public NodeState getDirectMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects == null || selectedObjects.length == 0) {
            return gd;
        }
        if (selectedObjects.length > 1) {
            return gd;
        }
        if (selectedObjects[0] instanceof DirectConnectionNode) {
            gd.canOpenShell = true;
            gd.canOpenDirect = true;
            gd.canCopyName = true;
        }
        return gd;
    }

    private void populateDirectMenu(Menu menu) {
        NodeState gd = this.getDirectMenuState();
        if (gd.canOpenShell) {
            // addIntelliShellItem can return null, so the default item is set only when an item
            // was actually created.
            MenuItem item = this.addIntelliShellItem(menu, "Open Direct Inte&lliShell");
            if (item != null) {
                menu.setDefaultItem(item);
            }
        }
        if (gd.canOpenDirect) {
            this.addOpenDirectConnectionItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.canCopyName) {
            this.addCopyNameItem(menu, gd);
            ContextMenuHelper.addSeparator(menu);
        }
    }

    public NodeState getStoredFunctionMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<StoredFunctionsFolderNode> storedFunctions = new ArrayList<StoredFunctionsFolderNode>();
            boolean canAdd = true;
            for (Object o : selectedObjects) {
                if (o instanceof StoredFunctionsFolderNode) {
                    StoredFunctionsFolderNode sfn = (StoredFunctionsFolderNode)o;
                    storedFunctions.add(sfn);
                    continue;
                }
                canAdd = false;
            }
            if (storedFunctions.isEmpty()) {
                return gd;
            }
            gd.canAdd = storedFunctions.size() == 1 && canAdd;
            gd.canEditFunctions = storedFunctions.size() == 1 && canAdd;
            gd.canRefresh = storedFunctions.size() == 1 && canAdd;
            gd.canShowServerInfo = storedFunctions.size() == 1 && canAdd;
            return gd;
        }
        return gd;
    }

    private void populateStoredFunctionMenu(Menu menu) {
        NodeState gd = this.getStoredFunctionMenuState();
        if (gd.canEditFunctions) {
            this.addNamedItem(menu, "Edit Stored &Functions");
        }
        if (gd.canAdd) {
            this.addAddStoredFunctionItem(menu);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * canEdit accepts several functions at once, while rename and server info need exactly one.
     * Drop needs every selected node on one connection and one database.
     */
    public NodeState getOpenableMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<StoredFunctionNode> openables = new ArrayList<StoredFunctionNode>();
            boolean openableOnly = true;
            for (Object o : selectedObjects) {
                if (o instanceof StoredFunctionNode) {
                    StoredFunctionNode on = (StoredFunctionNode)o;
                    openables.add(on);
                    continue;
                }
                openableOnly = false;
            }
            if (openables.isEmpty()) {
                return gd;
            }
            // Connection and database are compared across the whole selection, not just the
            // function nodes.
            boolean sameDatabase = this.allSameConnection(selectedObjects) && this.allSameDatabase(selectedObjects);
            gd.multipleSelected = openables.size() > 1;
            gd.canEdit = openableOnly;
            gd.canRename = openables.size() == 1 && openableOnly;
            gd.canDrop = sameDatabase && openableOnly;
            gd.canShowServerInfo = openables.size() == 1 && openableOnly;
            return gd;
        }
        return gd;
    }

    private void populateOpenableMenu(Menu menu) {
        NodeState gd = this.getOpenableMenuState();
        if (gd.canEdit) {
            // The returned item is used without a null check, so addEditFunctionItem must return
            // an item whenever canEdit is true.
            ToggleButton item = this.addEditFunctionItem(menu, gd);
            item.setAccelerator(13);
            menu.setDefaultItem(item);
        }
        if (gd.canRename) {
            this.addRenameFunctionItem(menu);
        }
        if (gd.canDrop) {
            this.addRemoveFunctionItem(menu, gd);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
    }

    /**
     * Flags for CollectionContainer nodes. All four need exactly one such node and nothing else
     * selected.
     */
    public NodeState getUserMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<CollectionContainer> collectionContainers = new ArrayList<CollectionContainer>();
            boolean canAdd = true;
            for (Object o : selectedObjects) {
                if (o instanceof CollectionContainer) {
                    CollectionContainer node = (CollectionContainer)o;
                    collectionContainers.add(node);
                    continue;
                }
                canAdd = false;
            }
            if (collectionContainers.isEmpty()) {
                return gd;
            }
            gd.canAdd = collectionContainers.size() == 1 && canAdd;
            gd.canManageUsers = collectionContainers.size() == 1 && canAdd;
            gd.canRefresh = collectionContainers.size() == 1 && canAdd;
            gd.canShowServerInfo = collectionContainers.size() == 1 && canAdd;
            return gd;
        }
        return gd;
    }

    private void populateUserMenu(Menu menu) {
        NodeState gd = this.getUserMenuState();
        if (gd.canManageUsers) {
            this.addManageUsersItem(menu);
        }
        if (gd.canAdd) {
            this.addAddUserItem(menu);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    public NodeState getItemMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<UserNode> userList = new ArrayList<UserNode>();
            boolean canDrop = true;
            for (Object o : selectedObjects) {
                if (o instanceof UserNode) {
                    UserNode document = (UserNode)o;
                    userList.add(document);
                    continue;
                }
                canDrop = false;
            }
            if (userList.isEmpty()) {
                return gd;
            }
            boolean sameDatabase = this.allSameConnection(selectedObjects) && this.allSameDatabase(selectedObjects);
            gd.multipleSelected = userList.size() > 1;
            // Managing users accepts several users as long as they share a connection and a
            // database. Editing needs exactly one user.
            gd.canManageUsers = sameDatabase && canDrop;
            gd.canEdit = !gd.multipleSelected && canDrop;
            gd.canDrop = sameDatabase && canDrop;
            gd.canShowServerInfo = userList.size() == 1 && canDrop;
            return gd;
        }
        return gd;
    }

    private void populateItemMenu(Menu menu) {
        NodeState gd = this.getItemMenuState();
        if (gd.canManageUsers) {
            // The default item and its accelerator are applied only when showUserItem created an
            // item.
            ToggleButton item = this.showUserItem(menu, gd);
            if (item != null) {
                item.setAccelerator(13);
                menu.setDefaultItem(item);
            }
        }
        if (gd.canEdit) {
            this.addEditUserItem(menu);
        }
        if (gd.canDrop) {
            this.addDropUserItem(menu, gd);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
    }

    /**
     * Flags for DocumentContainer nodes. All four need exactly one such node and nothing else
     * selected.
     */
    public NodeState getRoleMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<DocumentContainer> reportingNodes = new ArrayList<DocumentContainer>();
            boolean canAdd = true;
            for (Object o : selectedObjects) {
                if (o instanceof DocumentContainer) {
                    DocumentContainer node = (DocumentContainer)o;
                    reportingNodes.add(node);
                    continue;
                }
                canAdd = false;
            }
            if (reportingNodes.isEmpty()) {
                return gd;
            }
            gd.canAdd = reportingNodes.size() == 1 && canAdd;
            gd.canManageRoles = reportingNodes.size() == 1 && canAdd;
            gd.canRefresh = reportingNodes.size() == 1 && canAdd;
            gd.canShowServerInfo = reportingNodes.size() == 1 && canAdd;
            return gd;
        }
        return gd;
    }

    private void populateRoleMenu(Menu menu) {
        NodeState gd = this.getRoleMenuState();
        if (gd.canManageRoles) {
            this.addRolesItem(menu, "&Manage Roles", true);
        }
        if (gd.canAdd) {
            this.addAddRoleItem(menu);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    public NodeState getSelectableMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<RoleNode> kMMRoles = new ArrayList<RoleNode>();
            boolean canDrop = true;
            boolean containsReadOnlyRole = false;
            for (Object o : selectedObjects) {
                if (o instanceof RoleNode) {
                    RoleNode node = (RoleNode)o;
                    kMMRoles.add(node);
                    // Builtin roles are still collected into the list, so they count toward
                    // multipleSelected and the edit rule. They only block drop below.
                    if (((RoleNode)o).getUser().getKind() != UI.BUILTIN) continue;
                    containsReadOnlyRole = true;
                    continue;
                }
                canDrop = false;
            }
            if (kMMRoles.isEmpty()) {
                return gd;
            }
            boolean sameDatabase = this.allSameConnection(selectedObjects) && this.allSameDatabase(selectedObjects);
            gd.multipleSelected = kMMRoles.size() > 1;
            gd.canManageRoles = sameDatabase && canDrop;
            gd.canEdit = !gd.multipleSelected && canDrop;
            // Drop needs every role on one connection and one database, and no builtin role. Two
            // custom roles plus one builtin role can be managed but not dropped.
            gd.canDrop = sameDatabase && canDrop && !containsReadOnlyRole;
            gd.canShowServerInfo = kMMRoles.size() == 1 && canDrop;
            return gd;
        }
        return gd;
    }

    private void populateSelectableMenu(Menu menu) {
        NodeState gd = this.getSelectableMenuState();
        if (gd.canManageRoles) {
            // Same null guard as the user menu: the default item is set only when showRoleItem
            // returned an item.
            ToggleButton item = this.showRoleItem(menu, gd);
            if (item != null) {
                item.setAccelerator(13);
                menu.setDefaultItem(item);
            }
        }
        if (gd.canEdit) {
            this.addEditRoleItem(menu);
        }
        if (gd.canDrop) {
            this.removeRoleItem(menu, gd);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
    }

    /**
     * refreshSelected runs when the item is chosen, so it acts on the selection at that moment.
     */
    private void addRefreshSelectedItem(Menu menu) {
        ToggleButton item = new ToggleButton(menu, 0);
        item.setText("Refres&h Selected Item");
        item.applyDefaults();
        ActionIdBinder.bind(item, CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.refreshSelected()));
    }

    private void addCompareItem(Menu menu) {
        if (!AppInfo.isAvailable(EditionFeature.COMPARE_AND_SYNC)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Co&mpare To...");
        item.setImage(IconFactory.getIcon(IconName.DCS));
        item.addSelectionListener(new FileActionListener(this));
        // Availability and entitlement are checked separately. If the feature is unavailable, no
        // item is added at all. In edition "B" without the feature, the item is shown disabled
        // with a tooltip naming the minimum edition that enables it.
        if (this.edition.equals("B") && !AppInfo.hasFeature(EditionFeature.COMPARE_AND_SYNC)) {
            item.setEnabled(false);
            item.setToolTipText("This tool is available from Example Studio " + EditionFeature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
        }
    }

    /**
     * When the feature is unavailable this returns without touching the menu. Callers cannot count
     * on the item being present, even when they pass enabled=true.
     */
    private void addCurrentOperationsItem(Menu menu, boolean enabled) {
        if (!AppInfo.isAvailable(EditionFeature.CURRENT_OPERATIONS)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Current &Operations");
        item.applyDefaults();
        item.setEnabled(enabled);
        item.addSelectionListener(new CurrentOperationsListener(this));
    }

    private void addCollectionStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.isAvailable(EditionFeature.COLLECTION_STATISTICS)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Collection S&tatistics");
        item.applyDefaults();
        item.setEnabled(enabled);
        item.addSelectionListener(new CollectionStatisticsListener(this));
    }

    private void addQueryProfilerItem(Menu menu, Runnable refresh) {
        if (!AppInfo.isAvailable(EditionFeature.QUERY_PROFILER)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Query Profiler");
        item.setImage(IconFactory.getIcon(IconName.QueryProfiler));
        item.addSelectionListener(new QueryProfilerListener(this, refresh));
    }

    private void addDatabaseStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.isAvailable(EditionFeature.DATABASE_STATISTICS)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("D&B Statistics");
        item.applyDefaults();
        item.setEnabled(enabled);
        item.addSelectionListener(new DatabaseStatisticsListener(this));
    }

    /**
     * Unlike its neighbours, this item has no feature check and is always added. Only its enabled
     * state varies.
     */
    private void addStoredFunctionsItem(Menu menu, boolean enabled) {
        ToggleButton item = new ToggleButton(menu, 8);
        item.applyDefaults();
        item.setText("Add / Edit Stored Functions");
        item.addSelectionListener(new StoredFunctionsListener(this));
        item.setEnabled(enabled);
    }

    /**
     * When the roles tab is unavailable nothing is added. populateRoleMenu then shows no manage
     * entry even though canManageRoles is true.
     */
    private void addRolesItem(Menu menu, String label, boolean enabled) {
        if (!AppInfo.isAvailable(EditionFeature.ROLES_TAB)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.applyDefaults();
        item.setText(label);
        item.setEnabled(enabled);
        item.addSelectionListener(new ManageRolesListener(this));
    }

    /**
     * When the users tab is unavailable nothing is added. populateUserMenu then shows no manage
     * entry even though canManageUsers is true.
     */
    private void addManageUsersItem(Menu menu) {
        if (!AppInfo.isAvailable(EditionFeature.USERS_TAB)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.applyDefaults();
        item.setText("Manage &Users");
        item.addSelectionListener(new ManageUsersListener(this));
    }
}
