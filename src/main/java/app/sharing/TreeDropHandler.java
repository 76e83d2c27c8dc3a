/*
 * Moves or copies dragged tree items (MongoDB and SQL connections, queries and bookmarks, tasks)
 * to a drop position in a JFace tree viewer. determineTarget works out the real target node and
 * the location (ON, BEFORE, AFTER, AS_FIRST_CHILD) and stores both in fields. validateDrop checks
 * the selection against that target and fills orderPairs, excludedItems and sharedChanged.
 * performDrop reads those fields: it parses the dropped id string, takes id and name remaps from
 * DropDialog, and hands off by target type to a move routine. Each move routine either repositions
 * records in place for a reorder, or relocates them through a manager and then restores selection
 * and expansion under the remapped ids.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.actions.BookmarkSelectionSet;
import t3.eldanex.gui.actions.BookmarkTreeContentProvider;
import t3.eldanex.gui.bookmark.AllRolesListener;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.teamsharing.DropPayload;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.model.ItemRecord;
import t3.sharing.TreePositioner;
import app.sharing.invite.DropDialog;
import app.sharing.invite.ResourceAdapter;
import t3.veltavio.connection.SqlConnectionItem;
import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import app.utils.FeatureFlags;
import app.utils.connman.CollectionNames;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ExpandStateProvider;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionHandler;
import t3.utils.widgets.WidgetUtils;

/**
 * State is shared across the adapter callbacks, so performDrop relies on values that
 * determineTarget and validateDrop set for the same drag.
 */
class TreeDropHandler extends ViewerDropAdapter {

    /**
     * Currently determined drop target.
     */
    private Object                         dropTarget          = null;
    /**
     * Location of the drop (ON, BEFORE, AFTER, FIRST CHILD).
     */
    private DropTarget dropLocation;
    /**
     * Id remapping returned by the drop dialog.
     */
    private Map<String, String>            uuidRemap;
    /**
     * Name remapping returned by the drop dialog.
     */
    private Map<String, String> nameRemap;
    /**
     * Input information of the pairs of items on the drop location
     * and items selected to drag.
     */
    private final List<Pair<QueryKeys, QueryKeys>> orderPairs          = new ArrayList<>();
    /**
     * Selection elements that are excluded in this process.
     */
    private Set<Object>                    excludedItems       = new HashSet<>();
    /**
     * Sets if a custom order mark must be applied.
     */
    private boolean                        customOrder         = false;
    /**
     * Set when a dragged item and the drop target have different roots.
     */
    private boolean sharedChanged = false;
    /**
     * Reset on each drag enter.
     */
    private boolean                        dragEntered         = false;

    /**
     * Supplies the tree viewer, the id prefix of the drag payload, item key lookup and the final
     * applyChanges step.
     */
    final TreeViewHost host;
    /**
     * Creates an instance.
     * @param viewer the dnd enabled viewer.
     */
    TreeDropHandler(TreeViewHost host, Viewer viewer) {
        // ViewerDropAdapter keeps the viewer and drives the determineTarget, validateDrop and
        // performDrop callbacks.
        super(viewer);
        this.host = host;
    }

    @Override
    protected Object determineTarget(final DropTargetEvent event) {
        // The raw target is stored before computeDropLocation runs, because that method reads
        // dropTarget to test whether the node is expandable and expanded.
        this.dropTarget = super.determineTarget(event);
        dropLocation = computeDropLocation(event);

        // The kind of the selected items decides which child node of a bookmarkable target becomes
        // the actual drop target.
        List<?> selection = host.treeViewer.getStructuredSelection().toList();

        if (dropTarget instanceof BookmarkableItem) {
            BookmarkableItem<?, ?> bookmarkTarget = (BookmarkableItem<?, ?>) dropTarget;

            // For BEFORE drops use the root item preceding the target.
            BookmarkableItem<?, ?> correctTarget = bookmarkTarget;
            // For a BEFORE drop, the top-level items are scanned, and the last bookmarkable item
            // met before the target is used instead. With roots A, B, C and a drop before C,
            // correctTarget becomes B. When the target is the first root, or the scan finds no
            // earlier bookmarkable item, correctTarget stays the target itself.
            if (dropLocation == DropTarget.BEFORE) {

                TreeItem[] treeItems = host.treeViewer.getTree().getItems();
                for (TreeItem treeItem : treeItems) {
                    Object element = treeItem.getData();
                    if (element instanceof BookmarkableItem) {
                        BookmarkableItem<?, ?> bookmark = (BookmarkableItem<?, ?>) element;
                        if (Objects.equals(bookmark, bookmarkTarget)) {
                            break;
                        }
                        correctTarget = bookmark;
                    }
                }
            }

            // Only a selection of one node kind is retargeted to the matching child container. A
            // mixed selection keeps the bookmarkable item as target. An empty selection passes the
            // first allMatch and goes to the folder item.
            if (selection.stream().allMatch(item -> item instanceof ConnectionNode)) {
                dropTarget = correctTarget.getFolderItem();
            } else if (selection.stream().allMatch(item -> item instanceof DefaultingNodeFuture)) {
                dropTarget = correctTarget.getSqlFolderItem();
            } else if (selection.stream().allMatch(item -> item instanceof QueryNode)) {
                dropTarget = correctTarget.getBookmarkGroup();
            } else if (selection.stream().allMatch(item -> item instanceof FolderItemNode)) {
                dropTarget = correctTarget.getPlaceholderNode();
            }

            // The target is now the container itself, so the drop is always treated as landing on
            // it.
            dropLocation = DropTarget.ON;
        } else if (dropTarget instanceof ContainerNode) {
            ContainerNode<?> containerTarget = (ContainerNode<?>) dropTarget;

            // Drop target found.
            dropLocation = DropTarget.ON;
        }
        return dropTarget;
    }

    /**
     * Clears the state that validateDrop rebuilds. sharedChanged and the dialog remaps are not
     * touched here.
     */
    private void resetState() {
        orderPairs.clear();
        excludedItems.clear();
        customOrder = false;
    }

    private void updateDragFeedback(final DropTargetEvent evt) {
    }

    @Override
    public void dragEnter(final DropTargetEvent event) {
        // dragEntered is cleared before the superclass processes the enter event.
        dragEntered = false;
        super.dragEnter(event);
        updateDragFeedback(event);
    }

    @Override
    public void dragOperationChanged(final DropTargetEvent event) {
        super.dragOperationChanged(event);
        updateDragFeedback(event);
    }

    @Override
    public void dragOver(final DropTargetEvent event) {
        super.dragOver(event);
    }

    @Override
    public boolean validateDrop(final Object target, final int operation, final TransferData transferType) {
        // ViewerDropAdapter calls this repeatedly while the cursor moves, so each call starts from
        // empty order pairs and exclusions.
        resetState();

        orderPairs.clear();
        // sharedChanged is reset here because resetState leaves it alone.
        sharedChanged = false;

        // Only MenuBuilder targets whose folder ancestor exists and is selectable can accept a
        // drop; everything else is refused.
        if (target instanceof MenuBuilder) {
            MenuBuilder<?, ?> targetItem = (MenuBuilder<?, ?>) target;

            BookmarkableItem<?, ?> targetMainOwner = targetItem.findFolderAncestor();

            if (targetMainOwner != null && targetMainOwner.isSelectable()) {

                // Holds the selected nodes whose parent chain includes another selected node.
                // excludeDescendants later uses it to keep them out of the moved id list.
                excludedItems = collectSelectedAncestors(host.treeViewer.getStructuredSelection().toList());

                // Every selected element must pass every check; the first failing element rejects
                // the whole drop.
                for (Object item : host.treeViewer.getStructuredSelection().toList()) {
                    if (item instanceof MenuBuilder) {
                        // Item is the item being moved.
                        MenuBuilder<?, ?> itemCollection = null;
                        MenuBuilder<?, ?> movableElement = (MenuBuilder<?, ?>) item;
                        String movebleId = host.getItemKey(movableElement);

                        // An element that has no item key cannot be moved.
                        if (movebleId == null) {
                            return false;
                        }

                        // The moved element must have the same class as the target, or the target
                        // must be a container that accepts it.
                        if (targetItem.getClass().equals(movableElement.getClass())
                                || (targetItem instanceof ContainerNode && ((ContainerNode<?>) targetItem).accepts(movableElement))) {

                            // containsResourceWithId walks from the target up through its
                            // ancestors. This rejects a drop onto a node that lies under the moved
                            // item, but still allows a drop onto the item itself.
                            if (!Objects.equals(targetItem, movableElement) && containsResourceWithId(targetItem, movebleId)) {
                                return false;
                            }
                            // ON and AS_FIRST_CHILD drops on an editable target go into the
                            // target. Every other drop goes into its parent. For example, a drop
                            // AFTER a query puts it into that query's parent list.
                            itemCollection = (dropLocation == DropTarget.ON || dropLocation == DropTarget.AS_FIRST_CHILD)
                                    && targetItem.isEditable() ? targetItem
                                    : targetItem.getParent();

                            // matchingItem is the equivalent sibling of the moveable element on new list.
                            MenuBuilder<?, ?> matchingItem = findSiblingMatching(itemCollection, movableElement);

                            // A pair is recorded only for elements that are not excluded and that
                            // have a same-item sibling in the destination. The pair is (existing
                            // sibling, moved element), and both DropDialog and the later remap
                            // matching read it.
                            if (!excludedItems.contains(movableElement)) {
                                if (matchingItem instanceof QueryKeys) {
                                    QueryKeys<?> targetSibling = (QueryKeys<?>) matchingItem;
                                    QueryKeys<?> targetOrder = ((QueryKeys<?>) movableElement);
                                    orderPairs.add(Pair.create(targetSibling, targetOrder));
                                }
                            }
                            // When the shareable-tasks flag is off, a task node may only be
                            // dropped into a local collection.
                            if (!FeatureFlags.SHAREABLE_TASKS.isEnabled()
                                    && movableElement instanceof FolderItemNode && !itemCollection.isLocal()) {
                                return false;
                            }
                            // A different root node means the item leaves its current tree, for
                            // example between local and shared roots.
                            if (!movableElement.getRootNode().equals(itemCollection.getRootNode())) {
                                sharedChanged = true;
                            }

                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // Reached only when every selected element passed.
                return true;
            }
        }
        return false;
    }

    private boolean isCopyOperation() {
        // getCurrentOperation reports the DND operation of the drag in progress, so copy versus
        // move follows the user's modifier keys.
        return getCurrentOperation() == DND.DROP_COPY;
    }

    @Override
    public boolean performDrop(final Object data) {
        // All three come from earlier callbacks or from the transfer. Without any one of them the
        // drop is refused.
        if ((dropTarget == null) || !(data instanceof String) || (dropLocation == null)) {
            return false;
        }

        // Internal DnD.
        List<UUID> draggedUuids = new ArrayList<>(parseDroppedUuids(data.toString()));

        // An empty id list means the payload came from another source or carried only the prefix.
        if (draggedUuids.isEmpty()) {
            return false;
        }

        // The dialog receives the dragged ids and the recorded order pairs, and afterwards
        // supplies the id and name remaps used by all move routines.
        DropDialog dialog = new DropDialog(host.treeViewer.getTree().getShell(), draggedUuids, orderPairs);
        if (dialog.open() == Window.CANCEL || draggedUuids.isEmpty()) {
            // The insertion is canceled.
            return false;
        }
        // uuidRemap maps old id strings to replacement id strings. Its values are matched against
        // order pair siblings, and its keys are used to translate selection and expansion state.
        uuidRemap = dialog.getIdRemap();
        nameRemap = dialog.getNameRemap();

        try {
            // QueryKeys targets go to item-level moves and ContainerNode targets to folder-level
            // moves. Any other target falls through to false.
            if (dropTarget instanceof QueryKeys) {
                return performMoveToTarget(draggedUuids);
            } else if (dropTarget instanceof ContainerNode) {
                return performMoveToFolder(draggedUuids);
            }
        } finally {
            // The finally block refreshes the viewer whether the move succeeded, failed or threw,
            // provided the tree widget is still usable.
            if (WidgetUtils.isUsable(host.treeViewer.getTree())) {
                host.treeViewer.refresh();
            }
        }

        return false;
    }

    /**
     * Picks the move routine from the concrete node class. The node's own id string, parsed as a
     * UUID, serves as the ancestor id.
     */
    private boolean performMoveToTarget(List<UUID> draggedUuids) {
        if (dropTarget instanceof ConnectionNode) {
            ConnectionNode target = (ConnectionNode) dropTarget;
            return moveItemsInTree(target, UUID.fromString(target.getId()), draggedUuids, dropLocation);
        } else if (dropTarget instanceof DefaultingNodeFuture) {
            DefaultingNodeFuture<?, ?> target = (DefaultingNodeFuture<?, ?>) dropTarget;
            return moveSqlItemsInTree(target, UUID.fromString(target.getId()), draggedUuids, dropLocation);
        } else if (dropTarget instanceof QueryNode) {
            QueryNode<?, ?> target = (QueryNode<?, ?>) dropTarget;
            // A query target is handled only when its resource is an ItemRecord; any other
            // resource refuses the drop.
            ResourceAdapter<?, ?> resource = target.getResource();
            if (resource instanceof ItemRecord) {
                return moveBookmarkItems(target, (ItemRecord<?>) resource, draggedUuids, dropLocation);
            }
        } else if (dropTarget instanceof FolderItemNode) {
            FolderItemNode<?> target = (FolderItemNode<?>) dropTarget;
            return moveTaskNode(target, draggedUuids, dropLocation);
        }
        return false;
    }

    /**
     * Folder-style containers hand off to the item-level routine of their owning bookmarkable
     * item. A placeholder target goes to moveUnsupportedNode, which returns false.
     */
    private boolean performMoveToFolder(List<UUID> draggedUuids) {
        if (dropTarget instanceof FolderItem) {
            return moveFolderItems((FolderItem<?, ?>) dropTarget, draggedUuids, dropLocation);
        } else if (dropTarget instanceof SqlFolderItem) {
            return moveSqlFolderItems((SqlFolderItem<?, ?>) dropTarget, draggedUuids, dropLocation);
        } else if (dropTarget instanceof BookmarkGroup) {
            return moveBookmarkGroup((BookmarkGroup<?, ?>) dropTarget, draggedUuids, dropLocation);
        } else if (dropTarget instanceof PlaceholderNode) {
            return moveUnsupportedNode((PlaceholderNode<?, ?>) dropTarget, draggedUuids, dropLocation);
        }
        return false;
    }

    /**
     * The payload has the form prefix_id_id… . With a host prefix of "tree", "tree_<id1>_<id2>"
     * yields two UUIDs. A different first token, or a string with only one token, yields an empty
     * list. UUID.fromString throws on a token that isn't a UUID.
     */
    private List<UUID> parseDroppedUuids(String data) {
        String[] items = data.split("_");
        if ((items.length > 1) && items[0].equals(host.prefix)) {
            // toList returns an unmodifiable list, which is why performDrop copies it into an
            // ArrayList.
            return Arrays.asList(items).subList(1, items.length).stream().map(UUID::fromString).toList();
        }
        return Collections.emptyList();
    }

    /**
     * LOCATION_BEFORE maps to BEFORE. LOCATION_AFTER maps to AS_FIRST_CHILD when the target is
     * expanded and to AFTER otherwise. LOCATION_ON and LOCATION_NONE both map to ON.
     */
    private DropTarget computeDropLocation(final DropTargetEvent event) {
        int location = this.determineLocation(event);
        if (location == LOCATION_BEFORE) {
            return DropTarget.BEFORE;
        }
        if (location == LOCATION_AFTER) {
            return (host.treeViewer.isExpandable(dropTarget) && host.treeViewer.getExpandedState(dropTarget))
                ? DropTarget.AS_FIRST_CHILD
                :
                DropTarget.AFTER;
        }
        return DropTarget.ON;
    }

    /**
     * Returns a copy of the ids without the ids of excluded QueryKeys nodes, that is, nodes whose
     * parent chain holds another selected node. With no exclusions the copy is returned unchanged.
     */
    private List<UUID> excludeDescendants(List<UUID> items) {
        List<UUID> filtered = new ArrayList<>(items);

        if (excludedItems.isEmpty()) {
            return filtered;
        }

        new HashSet<>(excludedItems).forEach(element -> {
            if (element instanceof QueryKeys) {
                filtered.remove(UUID.fromString(((QueryKeys<?>) element).getId()));
            }
        });
        return filtered;
    }

    private boolean moveItemsInTree(MenuBuilder<?, ?> target, UUID targetAncestor, List<UUID> sources, DropTarget dropLoc) {
        List<UUID> movedSources = excludeDescendants(sources);

        // The record of the target connection. resolveDropTargetUuid dereferences it, so an id
        // with no record fails there.
        ItemRecord<?> targetFolder = ConnectionManager.getInstance().findRecord(targetAncestor);

        // Calculation must be set before modying elements.
        UUID effectiveAncestor = resolveDropTargetUuid(targetFolder, dropLoc);

        // Expanded nodes of the tree before the drop.
        Set<String> previousNodes = new HashSet<>();

        // This no-op setter is used when the content provider cannot save and restore expansion.
        Consumer<Set<String>> nodeExpansionSetter = nodes -> {
        };
        IContentProvider provider = host.treeViewer.getContentProvider();
        if (provider instanceof ExpandStateProvider) {
            // Save expanded status on tree to restore it later.
            ExpandStateProvider target1 = (ExpandStateProvider) provider;
            // Expanded ids are captured before anything moves, so they can be translated through
            // uuidRemap afterwards.
            previousNodes = new HashSet<>(target1.collectExpandedIds());
            nodeExpansionSetter = newValue -> {
                // Redraw is switched off around expandFor, so the tree repaints once instead of
                // once per expanded node.
                host.treeViewer.getTree().setRedraw(false);
                target1.expandFor(newValue);
                host.treeViewer.getTree().setRedraw(true);
            };
        }

        // Compute if custom order marker shall be set.
        MenuBuilder<?, ?> targetParent = (Objects.equals(effectiveAncestor, targetAncestor))
                ? target
                :
                target.getParent();

        // A dragged connection that is already a child of the effective parent makes this a
        // reorder. With effectiveAncestor equal to the target's id (an ON drop on a folder) the
        // target's own children are checked; otherwise its parent's children are.
        if (!customOrder && !targetParent.getChildren().isEmpty()) {
            customOrder = targetParent.getChildren().stream()
                    .anyMatch(item -> (item instanceof ConnectionNode)
                            && movedSources.contains(UUID.fromString(((ConnectionNode) item).getId())));
        }

        List<ItemRecord<?>> resultList = movedSources.stream()
                .map(ConnectionManager.getInstance()::findRecord)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // A reorder that is not a copy only repositions the records and restores expansion. It
        // skips the remap, confirmation and manager move below.
        if (customOrder && !isCopyOperation()) {
            boolean builtOnTree = moveRecordsInTree(target, targetFolder, resultList, dropLoc, ItemKind.MONGODB_CONNECTION);
            nodeExpansionSetter.accept(previousNodes);
            return builtOnTree;
        }

        // Look up the entries the dragged ids are remapped to.
        List<CollectionNames> targetConnectionIds = uuidRemap.values().stream().map(UUID::fromString)
                .map(ConnectionManager.getInstance().getTreeManager()::findResource)
                .toList();

        // The cast assumes every resolved resource here is a MongoConnectionInfo.
        List<MongoConnectionInfo> sourceConnectionIds = movedSources.stream()
                .map(ConnectionManager.getInstance().getTreeManager()::findResource)
                .filter(Objects::nonNull)  // Ignore orphan
                .map(item -> (MongoConnectionInfo) item)
                .toList();

        // affectedConnections maps redirected children to their new parent. duplicated holds
        // folders merged into an existing sibling. collectionChanges maps a moved leaf id to the
        // id of the sibling it replaces.
        Map<Object, UUID> affectedConnections = new HashMap<>();
        List<MongoConnectionInfo> duplicated = new ArrayList<>();

        Map<UUID, UUID> collectionChanges = new HashMap<>();

        sourceConnectionIds.forEach(connection -> {
            // Dialog renames are applied only to editable connections, keyed by connection key.
            if (nameRemap.containsKey(connection.getKey()) && connection.isEditable()) {
                connection.setName(nameRemap.get(connection.getKey()));
            }

            // A pair applies when its existing sibling is a remap target and its moved element is
            // this connection. A folder sends its children under that sibling and is itself left
            // out of the move. A leaf records the source-to-sibling id pair instead. For example,
            // if folder F maps to sibling S, F's children go under S and F stays put.
            if (!uuidRemap.isEmpty()) {
                orderPairs.forEach(orderPair -> {
                    if (uuidRemap.containsValue(orderPair.getFirst().getId())
                            && orderPair.getSecond().getId().equals(connection.getId())) {
                        if (connection.isFolder()) {
                            // A folder's replicates go under the matching target.
                            List<CollectionNames> replicates = ConnectionManager.getInstance().getTreeManager().collectChildren(connection, false);
                            new ArrayList<>(replicates).stream().filter(Predicate.not(CollectionNames::isFolder)).toList()
                                    .forEach(connectionInfo -> affectedConnections.put(connectionInfo,
                                            UUID.fromString(orderPair.getFirst().getId())));
                            new ArrayList<>(replicates).stream().filter(CollectionNames::isFolder).toList()
                                    .forEach(collectionInfo -> affectedConnections.put(collectionInfo,
                                            UUID.fromString(orderPair.getFirst().getId())));

                            duplicated.add(connection);
                        } else {
                            collectionChanges.put(UUID.fromString(orderPair.getSecond().getId()),
                                    UUID.fromString(orderPair.getFirst().getId()));
                        }

                    }
                });
            }
        });

        // Starts from the redirected children. putIfAbsent then gives each dragged connection the
        // effective ancestor without overriding a redirect.
        Map<Object, UUID> bookmarksParentMap = new HashMap<>(affectedConnections);

        // Dragged items default to the effective ancestor.
        sourceConnectionIds.forEach(connection -> bookmarksParentMap.putIfAbsent(connection, effectiveAncestor));

        // Remove duplicated connections, they won't be moved.
        duplicated.forEach(bookmarksParentMap::remove);

        // The user confirms the changes to the remap targets; declining stops before any
        // connection is moved.
        if (!ConnectionManager.getInstance().confirmChanges(targetConnectionIds, TabOpener.getInstance().getShell())) {
            return false;
        }

        Map<Object, UUID> aliasMap = new HashMap<>();
        new HashMap<>(bookmarksParentMap).forEach((item, uuid) -> {
            if (Objects.equals(effectiveAncestor, uuid)) {
                aliasMap.put(item, effectiveAncestor);
            } else {
                aliasMap.put(item, uuid);
            }
        });
        BookmarkSelectionSet provider1 = applyOrderingSelection();
        // The manager's callback sets createdParticipant. Selection cleanup and a true result
        // depend on it.
        AtomicBoolean createdParticipant = new AtomicBoolean(false);

        if (!aliasMap.isEmpty()) {
            // The copy flag decides between duplicating and relocating. The returned connections
            // are then positioned next to the drop target.
            Collection<MongoConnectionInfo> targetBookmarks = ConnectionManager.getInstance().moveConnections(effectiveAncestor, aliasMap,
                    createdParticipant::set, collectionChanges,
                    isCopyOperation(), provider1);

            // Create items to move.
            resultList = targetBookmarks.stream()
                    .<ItemRecord<?>>map(ItemMapper::toItemRecord)
                    .collect(Collectors.toList());
            moveRecordsInTree(target, targetFolder, resultList, dropLoc, ItemKind.MONGODB_CONNECTION);
        }

        // After a successful move, the non-folder remap targets are removed because the moved
        // items replace them. On a move, though not a copy, the merged source folders are removed
        // too.
        if (createdParticipant.get()) {
            List<Object> targetDeselection = new ArrayList<>(targetConnectionIds.stream().filter(Predicate.not(CollectionNames::isFolder)).toList());
            if (!isCopyOperation()) {
                targetDeselection.addAll(duplicated);
            }
            ConnectionManager.getInstance().removeItems(targetDeselection);

            if (provider1 != null) {
                // Restore selection and expanded nodes under the remapped ids.
                provider1.refreshSelection(sources.stream().map(uuid -> uuidRemap.getOrDefault(uuid.toString(), uuid.toString())).map(UUID::fromString).toList());
                nodeExpansionSetter.accept(new HashSet<>(provider1.resolveNames(previousNodes.stream().map(node -> uuidRemap.getOrDefault(node, node)).toList())));
            }
            return true;
        }
        // Also reached when aliasMap is empty, because then the manager is never called.
        return false;
    }

    /**
     * A folder target is resolved to its owning bookmarkable item. The id of that item's
     * connection resource serves as the ancestor.
     */
    private boolean moveFolderItems(FolderItem<?, ?> target, List<UUID> sources, DropTarget dropLoc) {
        BookmarkableItem<?, ?> targetAncestor = target.findFolderAncestor();
        MongoConnectionInfo targetConnectionInfo = (MongoConnectionInfo) ConnectionManager.getInstance().getTreeManager().resourceFor(targetAncestor);
        return moveItemsInTree(targetAncestor, targetConnectionInfo.getId(), sources, dropLoc);
    }

    private boolean moveSqlItemsInTree(MenuBuilder<?, ?> target, UUID targetAncestor, List<UUID> sources, DropTarget dropLoc) {
        List<UUID> movedSources = excludeDescendants(sources);

        // Looks up records through the SQL handler instead of ConnectionManager.
        ItemRecord<?> targetFolder = SqlConnectionHandler.getInstance().findRecord(targetAncestor);
        // Calculation must be set before modying elements.
        UUID effectiveAncestor = resolveDropTargetUuid(targetFolder, dropLoc);

        // Expanded nodes of the tree before the drop.
        Set<String> previousNodes = new HashSet<>();

        // This follows the same steps as moveItemsInTree, using the SQL handler, SQL items and the
        // SQL_CONNECTION kind.
        Consumer<Set<String>> nodeExpansionSetter = nodes -> {};
        IContentProvider provider = host.treeViewer.getContentProvider();
        if (provider instanceof ExpandStateProvider) {
            // Save expanded status on tree to restore it later.
            ExpandStateProvider target1 = (ExpandStateProvider) provider;
            previousNodes = new HashSet<>(target1.collectExpandedIds());
            nodeExpansionSetter = newValue -> {
                host.treeViewer.getTree().setRedraw(false);
                target1.expandFor(newValue);
                host.treeViewer.getTree().setRedraw(true);
            };
        }

        // Compute if custom order marker shall be set.
        MenuBuilder<?, ?> targetParent = (Objects.equals(effectiveAncestor, targetAncestor))
                ? target
                :
                target.getParent();

        if (!customOrder && !targetParent.getChildren().isEmpty()) {
            // The reorder check here looks for SQL connection children.
            customOrder = targetParent.getChildren().stream()
                    .anyMatch(item -> (item instanceof DefaultingNodeFuture)
                            && movedSources.contains(UUID.fromString(((DefaultingNodeFuture<?, ?>) item).getId())));
        }

        List<ItemRecord<?>> resultList = movedSources.stream()
                .map(SqlConnectionHandler.getInstance()::findRecord)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (customOrder && !isCopyOperation()) {
            boolean builtOnTree = moveRecordsInTree(target, targetFolder, resultList, dropLoc, ItemKind.SQL_CONNECTION);
            nodeExpansionSetter.accept(previousNodes);
            return builtOnTree;
        }

        // Look up the entries the dragged ids are remapped to.
        List<CollectionNames> targetConnectionIds = uuidRemap.values().stream().map(UUID::fromString)
                .map(SqlConnectionHandler.getInstance().getTreeManager()::findResource)
                .toList();

        // The cast assumes every resolved resource here is a SqlConnectionItem.
        List<SqlConnectionItem> sourceConnectionIds = movedSources.stream()
                .map(SqlConnectionHandler.getInstance().getTreeManager()::findResource)
                .filter(Objects::nonNull)  // Ignore orphan
                .map(item -> (SqlConnectionItem) item)
                .toList();

        Map<Object, UUID> affectedConnections = new HashMap<>();
        List<SqlConnectionItem> duplicated = new ArrayList<>();

        Map<UUID, UUID> collectionChanges = new HashMap<>();

        sourceConnectionIds.forEach(connection -> {
            if (nameRemap.containsKey(connection.getKey()) && connection.isEditable()) {
                connection.setName(nameRemap.get(connection.getKey()));
            }

            if (!uuidRemap.isEmpty()) {
                orderPairs.forEach(orderPair -> {
                    if (uuidRemap.containsValue(orderPair.getFirst().getId())
                            && orderPair.getSecond().getId().equals(connection.getId())) {
                        if (connection.isFolder()) {
                            // A folder's replicates go under the matching target.
                            List<CollectionNames> replicates = SqlConnectionHandler.getInstance().getTreeManager().collectChildren(connection, false);
                            new ArrayList<>(replicates).stream().filter(Predicate.not(CollectionNames::isFolder)).toList()
                                    .forEach(connectionInfo -> affectedConnections.put(connectionInfo,
                                            UUID.fromString(orderPair.getFirst().getId())));
                            new ArrayList<>(replicates).stream().filter(CollectionNames::isFolder).toList()
                                    .forEach(collectionInfo -> affectedConnections.put(collectionInfo,
                                            UUID.fromString(orderPair.getFirst().getId())));

                            duplicated.add(connection);
                        } else {
                            collectionChanges.put(UUID.fromString(orderPair.getSecond().getId()),
                                    UUID.fromString(orderPair.getFirst().getId()));
                        }

                    }
                });
            }
        });

        Map<Object, UUID> bookmarksParentMap = new HashMap<>(affectedConnections);

        // Dragged items default to the effective ancestor.
        sourceConnectionIds.forEach(connection -> bookmarksParentMap.putIfAbsent(connection, effectiveAncestor));

        // Remove duplicated connections from list, they won't be moved.
        duplicated.forEach(bookmarksParentMap::remove);

        // Confirmation goes through ConnectionManager here as well, with the SQL remap targets.
        if (!ConnectionManager.getInstance().confirmChanges(targetConnectionIds, TabOpener.getInstance().getShell())) {
            return false;
        }

        Map<Object, UUID> aliasMap = new HashMap<>();
        new HashMap<>(bookmarksParentMap).forEach((item, uuid) -> {
            if (Objects.equals(effectiveAncestor, uuid)) {
                aliasMap.put(item, effectiveAncestor);
            } else {
                aliasMap.put(item, uuid);
            }
        });
        BookmarkSelectionSet provider1 = applyOrderingSelection();

        AtomicBoolean createdParticipant = new AtomicBoolean(false);
        if (!aliasMap.isEmpty()) {
            // Same contract as the MongoDB move: createdParticipant is set through the callback,
            // and the result lists the connections to position.
            Collection<SqlConnectionItem> targetBookmarks = SqlConnectionHandler.getInstance().moveConnections(effectiveAncestor, aliasMap,
                    createdParticipant::set, collectionChanges, isCopyOperation(), provider1);

            resultList = targetBookmarks.stream()
                    .<ItemRecord<?>>map(ItemMapper::toItemRecord)
                    .collect(Collectors.toList());
            moveRecordsInTree(target, targetFolder, resultList, dropLoc, ItemKind.SQL_CONNECTION);
        }
        if (createdParticipant.get()) {
            List<Object> targetDeselection = new ArrayList<>(targetConnectionIds.stream().filter(Predicate.not(CollectionNames::isFolder)).toList());
            if (!isCopyOperation()) {
                targetDeselection.addAll(duplicated);
            }
            // Removal goes through the SQL handler, matching where the items live.
            SqlConnectionHandler.getInstance().removeItems(targetDeselection);

            if (provider1 != null) {
                // Restore selection and expanded nodes under the remapped ids.
                provider1.refreshSelection(sources.stream().map(uuid -> uuidRemap.getOrDefault(uuid.toString(), uuid.toString())).map(UUID::fromString).toList());
                nodeExpansionSetter.accept(new HashSet<>(provider1.resolveNames(previousNodes.stream().map(node -> uuidRemap.getOrDefault(node, node)).toList())));
            }
            return true;
        }
        return false;
    }

    /**
     * Same resolution as moveFolderItems, but through the SQL handler's tree manager.
     */
    private boolean moveSqlFolderItems(SqlFolderItem<?, ?> target, List<UUID> sources, DropTarget dropLoc) {
        BookmarkableItem<?, ?> targetAncestor = target.findFolderAncestor();
        SqlConnectionItem targetConnectionInfo = (SqlConnectionItem) SqlConnectionHandler.getInstance().getTreeManager().resourceFor(targetAncestor);
        return moveSqlItemsInTree(targetAncestor, targetConnectionInfo.getId(), sources, dropLoc);
    }

    /**
     * True when the node's root is a DataSourceNode, whose payload is then passed along to the
     * transfer.
     */
    private boolean isDataSourceNode(final MenuBuilder<?, ?> item) {
        return item.getRootNode() instanceof DataSourceNode;
    }

    /**
     * Returns the content provider as a BookmarkSelectionSet, or null when it is not one. Every
     * caller checks for null before use.
     */
    private BookmarkSelectionSet applyOrderingSelection() {
        IContentProvider provider = host.treeViewer.getContentProvider();
        BookmarkSelectionSet provider1 = (provider instanceof BookmarkSelectionSet)
            ? (BookmarkSelectionSet) provider
            : null;
        return provider1;
    }
    /**
     * flatMap maps each bookmark to its new parent id. The provider's selection is cleared and the
     * moved keys are marked pending. Folders are split out and nested ones pruned, then
     * commitOrdering transfers the items and host.applyChanges finishes. The result lists the
     * provider's names as resources, or the flatMap keys when there is no provider.
     */
    private Collection<OpenTarget> applyOrderingChanges(Map<OpenTarget, UUID> flatMap, UUID bookmarkTarget,
                                                        MenuBuilder target,
                                                        Map<UUID, UUID> collectionChanges, boolean copy,
                                                        AtomicBoolean createdParticipant,
                                                        List<UUID> previousNodes) {
        BookmarkSelectionSet provider1 = applyOrderingSelection();
        if (provider1 != null) {
            provider1.clearSelection();
            provider1.setPending(flatMap.keySet().stream().map(bookmark -> bookmark.getKey().toString()).toList());
        }

        // The payload is null unless the target sits under a data-source root.
        DropPayload dropPayload = isDataSourceNode(target) ? ((DataSourceNode<?, ?, ?>) target.getRootNode()).getPayload() : null;
        Map<AllRolesListener, UUID> targetBookmarkMap = new HashMap<>();

        // Only folder bookmarks are cast to AllRolesListener and collected as folder targets.
        new HashMap<>(flatMap).forEach((bookmark, uuid) -> {
            if (bookmark.isFolder()) {
                targetBookmarkMap.put((AllRolesListener) bookmark, uuid);
            }
        });
        List<OpenTarget> targetBookmarkList = BookmarkManager.collectBookmarks(targetBookmarkMap.keySet(), flatMap.keySet());

        // Keeps only those flatMap entries that collectBookmarks returned for the folder set.
        Map<OpenTarget, UUID> targetBookmarksWithChildren = new HashMap<>();
        new HashMap<>(flatMap).forEach((bookmark, uuid) -> {
            if (targetBookmarkList.contains(bookmark)) {
                targetBookmarksWithChildren.put(bookmark, uuid);
            }
        });
        // keySet is a live view of the HashMap, so anything pruneNested removes from it also
        // leaves targetBookmarkMap before commitOrdering reads it.
        BookmarkManager.pruneNested(targetBookmarkMap.keySet());
        commitOrdering(bookmarkTarget, provider1, dropPayload, targetBookmarkMap, targetBookmarksWithChildren,
                collectionChanges, copy, createdParticipant);
        host.applyChanges(provider1, copy, previousNodes);
        return provider1 == null
                ? flatMap.keySet()
                : collectOrderedItems(provider1);
    }

    /**
     * Resolves the provider's names in order and drops the ones that no longer resolve.
     */
    private List<OpenTarget> collectOrderedItems(BookmarkSelectionSet provider) {
        return provider.getNames().stream()
                .map(BookmarkManager::findResourceById)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Pops each selected node and adds the nodes on its parent chain whose parent is in the
     * selection. For a query Q directly under a selected folder F, Q is added. The loop stops at
     * the first element that isn't a MenuBuilder, so elements still on the stack are not examined.
     */
    private Set<Object> collectSelectedAncestors(final List<?> selection) {
        Set<Object> parents = new HashSet<>();
        Stack<Object> targets = new Stack<>();
        targets.addAll(selection);
        while (!targets.isEmpty()) {

            Object target = targets.pop();
            if (target instanceof MenuBuilder) {
                MenuBuilder<?, ?> current = (MenuBuilder<?, ?>) target;
                parents.addAll(collectAncestorsInList(current, selection, new HashSet<>()));
            } else {
                break;
            }
        }
        return parents;
    }

    /**
     * Recursive climb. Each node whose parent is in referenceList is added to target1. The climb
     * stops at null, at a BookmarkableItem, or at a node without a parent.
     */
    private Set<Object> collectAncestorsInList(MenuBuilder<?, ?> target,
        final List<?> referenceList, final Set<Object> target1) {
        if (target == null) {
            return target1;
        }
        if (target instanceof BookmarkableItem) {
            BookmarkableItem<?, ?> bookamrk = (BookmarkableItem<?, ?>) target;
            return target1;
        }
        MenuBuilder<?, ?> previous = target.getParent();
        if (previous == null) {
            return target1;
        }
        if (referenceList.contains(previous)) {
            target1.add(target);
        }
        return collectAncestorsInList(previous, referenceList, target1);
    }

    /**
     * Turns the maps into pairs for BookmarkManager.transferItems. Without any remap, every item
     * goes to bookmarkTarget; otherwise each keeps its mapped parent id.
     */
    private void commitOrdering(UUID bookmarkTarget, BookmarkSelectionSet provider1, DropPayload dropPayload,
            Map<AllRolesListener, UUID> targetBookmarkMap, Map<OpenTarget, UUID> targetBookmarksWithChildren,
            Map<UUID, UUID> collectionChanges, boolean copy, AtomicBoolean createdParticipant) {
        List<Pair<AllRolesListener, UUID>> targetMap = new ArrayList<>();
        targetBookmarkMap.forEach((folder, uuid) -> targetMap.add(Pair.create(folder,
            uuidRemap.isEmpty() ? bookmarkTarget : uuid)));

        List<Pair<OpenTarget, UUID>> indexBookmarkTarget = new ArrayList<>();
        targetBookmarksWithChildren.forEach((bookmark, uuid) -> indexBookmarkTarget.add(Pair.create(bookmark,
            uuidRemap.isEmpty() ? bookmarkTarget : uuid)));

        BookmarkManager.transferItems(targetMap, indexBookmarkTarget, dropPayload, (first, second) -> {
            if (provider1 != null) {
                // The callback arguments are cast to selection pairs and merged into the
                // provider's selection, if there is a provider.
                provider1.mergeSelection((Pair<ItemMapper, Boolean>) first, (Pair<ItemMapper, Boolean>) second);
            }
        }, collectionChanges, copy, createdParticipant);
    }

    /**
     * Collects the resources of the QueryKeys children under the effective parent and reorders
     * that list around targetFolder. The result is then applied through TreePositioner. When the
     * parent is a bookmarkable item, its child node for the given kind is used instead.
     */
    private boolean moveRecordsInTree(MenuBuilder<?, ?> target, ItemRecord<?> targetFolder,
                                      Collection<?> bookmarks, DropTarget position, ItemKind itemKind) {
        // Calculation must be set before modying elements.
        UUID effectiveAncestor = resolveDropTargetUuid(targetFolder, position);

        // An equal id means the drop goes into the target folder itself; otherwise the drop goes
        // into the target's parent.
        MenuBuilder<?, ?> targetParent = (Objects.equals(targetFolder.getId(), effectiveAncestor))
                ? target
                :
                target.getParent();

        List<ResourceAdapter<?, ?>> existing = new ArrayList<>();
        if (targetParent instanceof BookmarkableItem) {
            targetParent = ((BookmarkableItem<?, ?>) targetParent).nodeFor(itemKind);
        }
        if (targetParent != null) {
            targetParent.getChildren().forEach(element -> {
                if (element instanceof QueryKeys) {
                    existing.add(((QueryKeys<?>) element).getResource());
                }
            });
        }

        insertAtPosition(existing, bookmarks, targetFolder, position, TreePositioner.INSTANCE::setResourcesPositionOnTree);
        // False when the target folder isn't editable, because effectiveAncestor is then null. The
        // positions are applied even in that case.
        return effectiveAncestor != null;
    }

    /**
     * Bookmark counterpart of moveItemsInTree. A reorder only repositions records. Otherwise the
     * bookmarks go through applyOrderingChanges, and the remap targets, plus merged folders on a
     * move, are deleted.
     */
    private boolean moveBookmarkItems(MenuBuilder<?, ?> target, ItemRecord<?> targetFolder, List<UUID> sources, DropTarget dropLoc) {
        List<ItemRecord<?>> targetBookmarks = resolveItems(sources);

        // Calculation must be set before modying elements.
        UUID effectiveAncestor = resolveDropTargetUuid(targetFolder, dropLoc);

        // A dragged query already under the target parent means a reorder.
        MenuBuilder<?, ?> targetParent = (Objects.equals(targetFolder.getId(), effectiveAncestor))
                ? target
                :
                target.getParent();
        // Any dragged query already among the parent's children makes this a reorder. validateDrop
        // is the only place that clears customOrder again.
        targetParent.getChildren().forEach(element -> {
            if ((element instanceof QueryNode) && sources.contains(UUID.fromString(((QueryNode<?, ?>) element).getId()))) {
                customOrder = true;
            }
        });

        Set<String> previousNodes = new HashSet<>();
        Consumer<Set<String>> nodeExpansionSetter = nodes -> {};
        BookmarkTreeContentProvider provider = null;
        IContentProvider provider1 = host.treeViewer.getContentProvider();
        if (provider1 instanceof BookmarkTreeContentProvider) {
            // Save expanded status on tree to restore it later.
            provider = (BookmarkTreeContentProvider) provider1;
            previousNodes = new HashSet<>(provider.collectExpandedIds());
            BookmarkTreeContentProvider target1 = provider;
            nodeExpansionSetter = nodes -> {
                host.treeViewer.getTree().setRedraw(false);
                target1.expandFor(nodes);
                host.treeViewer.getTree().setRedraw(true);
            };
        }

        if (customOrder && !isCopyOperation()) {
            boolean builtOnTree = moveRecordsInTree(target, targetFolder, targetBookmarks, dropLoc, ItemKind.BOOKMARK);
            nodeExpansionSetter.accept(previousNodes);
            return builtOnTree;
        }

        // Resolves each dragged id through findAnywhere and uses the record content as the
        // OpenTarget to move.
        List<OpenTarget> sourceBookmarks = resolveBookmarks(sources).stream()
            .map(record -> (OpenTarget) record.getContent()).toList();

        Map<OpenTarget, UUID> flatBookmarksMap = new HashMap<>();
        List<OpenTarget> duplicatableBookmarks = new ArrayList<>();
        Map<UUID, UUID> collectionChanges = new HashMap<>();
        // The remap handling matches moveItemsInTree. For folders, both their children and the
        // resources listed in localManager under the folder id go under the matching sibling.
        sourceBookmarks.forEach(bookmark -> {
            if (nameRemap.containsKey(bookmark.getKey()) && bookmark.isEditable()) {
                bookmark.setName(nameRemap.get(bookmark.getKey()));
            }

            if (!uuidRemap.isEmpty()) {
                orderPairs.forEach(orderPair -> {
                    if (uuidRemap.containsValue(orderPair.getFirst().getId())
                            && orderPair.getSecond().getId().equals(bookmark.getId())) {
                        if (bookmark.isFolder()) {
                            // A folder's children and linked folders go under the matching target.
                            BookmarkManager.collectChildren((AllRolesListener) bookmark)
                                .forEach(child -> flatBookmarksMap.put(child, UUID.fromString(orderPair.getFirst().getId())));
                            BookmarkManager.localManager.listResourcesIn(bookmark.getId())
                                .forEach(folder -> flatBookmarksMap.put(folder, UUID.fromString(orderPair.getFirst().getId())));

                            duplicatableBookmarks.add(bookmark);
                        } else {
                            collectionChanges.put(UUID.fromString(orderPair.getSecond().getId()), UUID.fromString(orderPair.getFirst().getId()));
                        }

                    }
                });
            }
        });
        Logger.debug("Custom position order change ", customOrder);
        // Redirected entries win over the default effectiveAncestor, and merged folders are taken
        // out of the move.
        Map<OpenTarget, UUID> bookmarksParentMap = new HashMap<>(flatBookmarksMap);
        sourceBookmarks.forEach(bookmark -> bookmarksParentMap.putIfAbsent(bookmark, effectiveAncestor));
        duplicatableBookmarks.forEach(bookmarksParentMap::remove);

        // Starts true and is handed to transferItems as createdParticipant, which can clear it to
        // signal that nothing changed.
        AtomicBoolean changedFiles = new AtomicBoolean(true);
        Collection<OpenTarget> orderedBookmarks = applyOrderingChanges(bookmarksParentMap, effectiveAncestor, target, collectionChanges, isCopyOperation(), changedFiles, sources);


        if (!changedFiles.get()) {
            return false;
        }

        // Move to tree before deleting elements.
        moveRecordsInTree(target, targetFolder, orderedBookmarks.stream().map(ItemMapper::toItemRecord).collect(Collectors.toList()), dropLoc, ItemKind.BOOKMARK);
        // Collects the non-folder remap targets for deletion. On a move, though not a copy, the
        // merged source folders are added as well.
        List<ItemRecord<?>> bookmarksDeselection = new ArrayList<>((resolveUuidsToItems(uuidRemap.values())).stream().filter(Predicate.not(ItemRecord::isFolder)).toList());
        if (!isCopyOperation()) {
            bookmarksDeselection.addAll(duplicatableBookmarks.stream().<ItemRecord<?>>map(ItemMapper::toItemRecord).toList());
        }
        BookmarkManager.deleteAll(bookmarksDeselection);

        // Selection and expansion are restored under the remapped ids, the same way as in the
        // connection moves.
        if (provider != null) {
            provider.refreshSelection(sources.stream().map(uuid -> uuidRemap.getOrDefault(uuid.toString(), uuid.toString())).map(UUID::fromString).toList());

            // Set old expanded nodes on tree after drop.
            nodeExpansionSetter.accept(new HashSet<>(provider.resolveNames(previousNodes.stream().map(node -> uuidRemap.getOrDefault(node, node)).toList())));
        }

        return true;
    }

    /**
     * Parses id strings and resolves them as folders; ids that don't resolve are dropped.
     */
    private List<ItemRecord<?>> resolveUuidsToItems(Collection<String> uuids) {
        return resolveItems(uuids.stream().map(UUID::fromString).toList());
    }

    private List<ItemRecord<?>> resolveItems(Collection<UUID> sources) {
        List<ItemRecord<?>> targetBookmarks = sources.stream().map(BookmarkManager::findFolderAnywhere)
        .filter(Objects::nonNull)
        .toList();
        return targetBookmarks;
    }

    /**
     * Resolves ids through findAnywhere and converts each hit to an ItemRecord; ids that don't
     * resolve are dropped.
     */
    private List<ItemRecord<?>> resolveBookmarks(Collection<UUID> sources) {
        List<ItemRecord<?>> resolveBookmarks = sources.stream().map(BookmarkManager::findAnywhere)
            .filter(Objects::nonNull)
            .<ItemRecord<?>>map(OpenTarget::toItemRecord)
            .toList();
        return resolveBookmarks;
    }

    /**
     * Gives the id of the parent that receives the drop. A non-editable folder gives null, and a
     * root gives its own id. A folder F under P gives P for BEFORE or AFTER, and F for ON or
     * AS_FIRST_CHILD. A non-folder item under P always gives P.
     */
    private UUID resolveDropTargetUuid(ItemRecord<?> targetFolder, final DropTarget dropLoc) {
        if (!targetFolder.isEditable()) {
            return null;
        }
        if (targetFolder.getParentId() == null) {
            // Drop on root node
            return targetFolder.getId();
        } else {
            if (targetFolder.isFolder()) {
                // Drop on a folder.
                return (dropLoc == DropTarget.BEFORE
                        || dropLoc == DropTarget.AFTER)
                        // Before or after drop is on parent
                                ? targetFolder.getParentId()
                                :
                    // On drop ignore user drop location
                    targetFolder.getId();
            } else {
                // Other item on not root node
                return targetFolder.getParentId();
            }
        }
    }

    /**
     * The owning folder's record serves as target folder, and the group node stays the tree
     * anchor.
     */
    private boolean moveBookmarkGroup(BookmarkGroup<?, ?> target, List<UUID> sources, DropTarget dropLoc) {
        ItemRecord<?> targetFolder = BookmarkManager.folderOf(target.findFolderAncestor()).toItemRecord();
        return moveBookmarkItems(target, targetFolder, sources, dropLoc);
    }

    private boolean moveTaskNode(FolderItemNode<?> target, List<UUID> sources, DropTarget dropLoc) {
        TaskStore store = TaskStore.getInstance();

        TaskEntry destination = target.getItem();
        // Tasks are no tree records, so resolveDropTargetUuid's rule is taken here: into a folder
        // dropped on, otherwise beside the destination (the top level when it has no folder).
        UUID effectiveAncestor = destination.isFolder() && dropLoc != DropTarget.BEFORE && dropLoc != DropTarget.AFTER
                ? destination.getId() : destination.getFolderUuid();

        // Dragged tasks are matched by key and keep the store's order, not the order of the drag.
        List<TaskEntry> toInsert = store.getTasks().stream().filter(item -> sources.contains(item.getKey()))
                .collect(Collectors.toList());

        // A mutable copy of the tasks in the receiving folder, which insertAtPosition reorders.
        List<TaskEntry> existing = new ArrayList<>(store.getTasksIn(effectiveAncestor));
        // Positions are renumbered from 0 over the whole reordered list. Tasks already in the
        // folder only get a new position; the rest are moved in at theirs. A failing entry still
        // uses up its number, and the following entries continue.
        insertAtPosition(existing, toInsert, destination, dropLoc, items -> {
            AtomicInteger position = new AtomicInteger(0);
            items.forEach(entry -> {
                try {
                    if (Objects.equals(entry.getFolderUuid(), effectiveAncestor)) {
                        store.setPosition(entry, position.getAndIncrement());
                    } else {
                        store.moveTo(effectiveAncestor, entry, position.getAndIncrement());
                    }
                } catch (Exception e) {
                    // Failures are ignored.
                }
            });
        });

        IContentProvider provider = host.treeViewer.getContentProvider();
        // Only the folder ancestor node is refreshed, and only when the content provider is a
        // TreeModel.
        if (provider instanceof TreeModel) {
            ((TreeModel) provider).refreshNode(target.findFolderAncestor());
        }
        return true;
    }

    /**
     * Placeholder targets accept no drop.
     */
    private boolean moveUnsupportedNode(final PlaceholderNode<?, ?> x, final List<UUID> uuid, DropTarget dropLoc) {
        return false;
    }

    /**
     * The dragged items are removed first, so indexOf sees the list without them. With [A,B,C,D],
     * B dragged AFTER D gives [A,C,D,B], and B dragged BEFORE C gives [A,B,C,D]. A reference
     * missing from the list gives index -1, which max clamps to 0 for every location. Any location
     * other than AFTER inserts at the reference's index.
     */
    private <T> void insertAtPosition(List<T> existing, Collection<?> toInsert, T referenceTarget,
                                  DropTarget dropLoc, Consumer<List<T>> treeViewerOperation) {
        existing.removeAll(toInsert);
        existing.addAll(Math.max((dropLoc == DropTarget.AFTER)
            ? existing.indexOf(referenceTarget) + 1
            : existing.indexOf(referenceTarget), 0), (Collection) toInsert);
        // Move items to the drop target
        treeViewerOperation.accept(existing);
    }

    /**
     * Walks from the given node up through its parents. True as soon as a QueryKeys node carries
     * the given id, false when the chain ends.
     */
    private boolean containsResourceWithId(MenuBuilder<?, ?> item, String movebleId) {
        while (true) {
            if (item == null) {
                return false;
            }
            if (item instanceof QueryKeys && ((QueryKeys<?>) item).getId().equals(movebleId)) {
                return true;
            }
            item = item.getParent();
        }
    }

    /**
     * Returns the first child of destination, other than source itself, for which isSameItem
     * holds, or null when none matches.
     */
    private MenuBuilder<?, ?> findSiblingMatching(final MenuBuilder<?, ?> destination, final MenuBuilder<?, ?> source) {
        for (MenuBuilder<?, ?> sibling : destination.getChildren()) {
            if (!Objects.equals(sibling, source) && sibling.isSameItem(source)) {
                return sibling;
            }
        }
        return null;
    }
}
