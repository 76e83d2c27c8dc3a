/*
 * Supplies the content of a JFace TreeViewer of sharing roots and keeps it in step with connection
 * stores, bookmark managers and resource caches. Construction starts buildRoots on a background
 * thread, runs the queued pendingTasks on the UI thread afterwards, and registers listeners that
 * are removed when the tree is disposed. With a null kind the tree shows every kind, including the
 * quick share requests and folder invites roots; with a kind set, only that kind's groups are
 * shown and refreshed. Cache events add, replace or drop DataSourceNode roots and reload the
 * affected roots, then end in refreshTree on the UI thread and fireChanged to listeners.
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.common.dialog.ServerSync;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.actions.BookmarkSelectionSet;
import t3.eldanex.gui.actions.ChangeSource;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.sharing.TreePositioner;
import app.sharing.invite.InvitationNotifier;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionHandler;
import t3.utils.connman.events.ConnectionListener;
import app.utils.gui.LinkPopup;
import t3.utils.widgets.WidgetUtils;

public class TreeModel implements ITreeContentProvider, BookmarkSelectionSet, ChangeSource {

    /**
     * Ordered roots; buildRoots puts the requests folder and invites group first, so
     * clearLoadedChildren can find them at positions 0 and 1. Rebuilds and lookups synchronize on
     * this list.
     */
    private final List rootNodes = Collections.synchronizedList(new ArrayList<>());
    protected final Set pendingIds = Collections.synchronizedSet(new HashSet<>());
    private final TabOpener appWindow;
    private final t3.items.ItemKind kind;
    public final TreeViewer viewer;
    protected final Tree tree;
    /**
     * The popup last opened by showPopupFor, closed before a new one opens.
     */
    LinkPopup popup;
    private final CompletableFuture loadFuture;
    /**
     * Copy-on-write, so listeners may add or remove themselves while fireChanged iterates.
     */
    private final List listeners = new CopyOnWriteArrayList<>();
    /**
     * Set only when kind is null; otherwise it stays null, and refreshNode ignores it.
     */
    protected QuickShareRequestsFolder requestsFolder;

    protected SharedFolderInvitesGroup invitesGroup;
    /**
     * Null until buildRoots has run; the refresh methods skip a null node.
     */
    protected LocalNode localNode;
    /** Work that waits until the roots are built; see {@link #runPendingTasks()}. */
    protected final List pendingTasks = new CopyOnWriteArrayList<>();

    public TreeModel(TabOpener appWindow, TreeViewer viewer, t3.items.ItemKind kind) {
        this.viewer = viewer;
        this.appWindow = appWindow;
        this.kind = kind;
        // Roots are built on the common pool, so refreshes arriving before that finishes find a
        // null localNode and return early.
        this.loadFuture = CompletableFuture.runAsync(this::buildRoots);
        // Pending tasks run once the roots exist; only tasks already in the list at that moment
        // are run then.
        loadFuture.thenRun(this::runPendingTasks);

        registerMongo(this::refreshMongo);
        registerSql(this::refreshSql);
        // The task refresh is hooked to application shutdown for every kind; refreshTasksFor still
        // skips it when the model shows another kind.
        registerShutdown(this::refreshTasks);
        registerBookmark(this::refreshBookmarks);
        registerResourceCache();
        registerQuickShare();
        registerInvites();
        // SharedFolderCache changes add or remove shared-folder roots, and ResourceCache changes
        // reload the roots that hold the changed records. Both listeners are kept in locals so the
        // dispose hook removes the same instances.
        t3.h.cache.CacheUpdateListener p = cacheListener();
        t3.h.cache.CacheUpdateListener p1 = this::applyCacheChanges;
        t3.h.cache.SharedFolderCache.INSTANCE.addCacheUpdatedListener(p);
        t3.h.cache.ResourceCache.INSTANCE.addCacheUpdatedListener(p1);
        // tree is assigned only here, after the registrations, which call viewer.getTree()
        // directly.
        tree = viewer.getTree();
        tree.addDisposeListener(e -> {
            t3.h.cache.SharedFolderCache.INSTANCE.removeCacheUpdatedListener(p);
            t3.h.cache.ResourceCache.INSTANCE.removeCacheUpdatedListener(p1);
        });
        // No hover highlight on the quick share and invite folders
        tree.addListener(SWT.EraseItem, e -> {
            // The highlight is kept while SharingPolicy.isEnabled() is true.
            if (t3.common.license.account.SharingPolicy.isEnabled()) {
                return;
            }
            TreeItem treeItem = tree.getItem(new Point(e.x, e.y));
            if (treeItem == null) {
                return;
            }

            Object data = treeItem.getData();
            if (data instanceof QuickShareRequestsFolder || data instanceof SharedFolderInvitesGroup) {
                // Clearing the HOT bit in the event detail stops SWT from drawing the hover state
                // for that row.
                e.detail &= ~SWT.HOT;
            }
        });

        tree.addMouseTrackListener(new HoverTracker(this));
    }

    void showPopupFor(MouseEvent e) {
        // Any earlier popup is closed first, even when no new one opens.
        closePopup();
        if (t3.common.license.account.SharingPolicy.isEnabled()) {
            return;
        }
        TreeItem treeItem = tree.getItem(new Point(e.x, e.y));
        if (treeItem == null) {
            return;
        }

        Object data = treeItem.getData();
        if (data instanceof QuickShareRequestsFolder) {
            // Opens at the mouse position converted to display coordinates; the link starts the
            // email verification request with the quick share texts.
            popup = new LinkPopup(tree.toDisplay(e.x, e.y), tree.getShell(),
                    "To receive Quick Share requests\nyou need to verify your email.\nTo continue, <a>click here</a>.",
                    () -> ServerSync.requestEmailVerification(TabOpener.getInstance().getShell(), "Receive Quick Share requests",
                            "receive Quick Share requests", "Quick Share requests"));
        } else if (data instanceof SharedFolderInvitesGroup) {
            popup = new LinkPopup(tree.toDisplay(e.x, e.y), tree.getShell(),
                    "To be invited to join a shared folder\nyou need to verify your email.\nTo continue, <a>click here</a>.",
                    () -> ServerSync.requestEmailVerification(TabOpener.getInstance().getShell(), "Join shared folder invites",
                            "be invited to join a shared folder", "Shared folder invites"));
        }
    }

    public void closePopup() {
        if (popup != null) {
            popup.close();
        }
    }

    /** Runs the work that waited for the roots, on the tree's UI thread. */
    public void runPendingTasks() {
        // Runs every queued task on each call; the list is not emptied.
        WidgetUtils.run(viewer.getTree(), () -> pendingTasks.forEach((Consumer<Runnable>) Runnable::run));
    }

    public CompletableFuture loadFuture() {
        return loadFuture;
    }

    /** Completes once the roots are built. */
    public CompletableFuture load() {
        return loadFuture;
    }

    /** Reloads every root and refreshes the tree. */
    public void reload() {
        // Holding the lock keeps cache events from swapping roots while they reload.
        synchronized (rootNodes) {
            rootNodes.forEach((Consumer<MenuBuilder>) MenuBuilder::reload);
        }
        refreshTree();
    }

    /** The roots and the loaded folders below them. */
    public List getFolders() {
        // Starts from a copy of the roots and then appends only the editable descendants from
        // collectAllChildren.
        List folders = new ArrayList<>(getRootNodes());
        ((Collection<MenuBuilder>) collectAllChildren()).stream()
                .filter(MenuBuilder::isEditable)
                .forEach(folders::add);
        return folders;
    }

    public Set collectExpandedIds() {
        Set nodes = new HashSet<>();
        if (viewer != null && !viewer.getTree().isDisposed()) {
            for (Object o : viewer.getExpandedElements()) {
                if (!(o instanceof QueryKeys)) {
                    continue;
                }
                QueryKeys node = (QueryKeys) o;
                // A node is kept only when its parent, as getParent below reports it, is expanded
                // too; a folder left open under a collapsed parent is not recorded.
                if (viewer.getExpandedState(getParent(node))) {
                    nodes.add(node.getId());
                }
            }
            return nodes;
        } else {
            // A null viewer or a disposed tree yields an empty set.
            return nodes;
        }
    }

    private void registerMongo(ConnectionListener listener) {
        // A null kind means every kind is shown, so the listener is added; the matching dispose
        // hook detaches it together with the tree.
        if (kind == null || kind == t3.items.ItemKind.MONGODB_CONNECTION) {
            ConnectionManager.getInstance().getConnectionStore().addListener(listener);
            viewer.getTree().addDisposeListener(e -> ConnectionManager.getInstance().getConnectionStore().removeListener(listener));
        }
    }

    private void registerSql(ConnectionListener listener) {
        if (kind == null || kind == t3.items.ItemKind.SQL_CONNECTION) {
            SqlConnectionHandler.getInstance().getConnectionStore().addListener(listener);
            viewer.getTree().addDisposeListener(e -> SqlConnectionHandler.getInstance().getConnectionStore().removeListener(listener));
        }
    }

    private void registerShutdown(Runnable listener) {
        appWindow.addShutdownTask(listener);
        viewer.getTree().addDisposeListener(e -> appWindow.removeShutdownTask(listener));
    }

    private void registerBookmark(Runnable listener) {
        if (kind == null || kind == t3.items.ItemKind.BOOKMARK) {
            // All five bookmark managers share the one listener, and all of them are detached on
            // dispose.
            List<t3.eldanex.gui.bookmark.BookmarkManager> managers =
                    List.of(BookmarkManager.localManager, BookmarkManager.networkManager, BookmarkManager.remoteManager,
                            BookmarkManager.archiveManager, BookmarkManager.externalManager);
            managers.forEach(m -> m.addListener(listener));
            viewer.getTree().addDisposeListener(e -> {
                managers.forEach(m -> m.removeListener(listener));
            });
        }
    }

    private void registerResourceCache() {
        Consumer p = (Consumer<List>) this::onResourcesChanged;
        TreePositioner.INSTANCE.addCacheUpdatedListener(p);
        viewer.getTree().addDisposeListener(e -> TreePositioner.INSTANCE.removeCacheUpdatedListener(p));
    }

    private void registerQuickShare() {
        // The quick share folder exists only when kind is null, so other models skip this
        // listener; registerInvites follows the same rule.
        if (kind != null) {
            return;
        }
        Runnable p = this::refreshQuickShare;
        InvitationNotifier.INSTANCE.addOnQuickShareUpdate(p);
        viewer.getTree().addDisposeListener(e ->
                InvitationNotifier.INSTANCE.removeOnQuickShareUpdate(p));
    }

    private void registerInvites() {
        if (kind != null) {
            return;
        }
        Runnable p = this::refreshInvites;
        InvitationNotifier.INSTANCE.addOnFolderInvitationsUpdate(p);
        viewer.getTree().addDisposeListener(e ->
                InvitationNotifier.INSTANCE.removeOnFolderInvitationsUpdate(p));
    }

    private void addItem(t3.teamsharing.DropPayload sharedFolder, int index) {
        DataSourceNode node = new DataSourceNode(sharedFolder, kind);
        // An index of -1 appends; any other value inserts at that index, which cacheListener uses
        // to keep a changed folder's position.
        if (index == -1) {
            rootNodes.add(node);
        } else {
            rootNodes.add(index, node);
        }
        // The node is loaded before the tree refresh so its children are present when the viewer
        // refreshes; the expansion then runs on the UI thread.
        node.reload();
        refreshTree();
        WidgetUtils.run(viewer.getTree(), () -> viewer.setExpandedState(node, true));
    }

    private void reloadItem(BookmarkableItem item) {
        item.reload();
    }

    protected void buildRoots() {
        synchronized (rootNodes) {
            // Clearing first drops every existing root, shared-folder roots included, so a second
            // call does not add duplicates.
            rootNodes.clear();
            if (kind == null) {
                requestsFolder = new QuickShareRequestsFolder();
                rootNodes.add(requestsFolder);

                invitesGroup = new SharedFolderInvitesGroup();
                rootNodes.add(invitesGroup);
            }
            localNode = new LocalNode(kind);
            rootNodes.add(localNode);
        }
    }

    private DataSourceNode findDataSource(String folderId) {
        synchronized (rootNodes) {
            // Matches the payload id in hex string form and returns null when no shared-folder
            // root has that id. The lock is reentrant, so cacheListener may call this while
            // already holding it.
            return (DataSourceNode) rootNodes.stream()
                    .filter(DataSourceNode.class::isInstance)
                    .map(DataSourceNode.class::cast)
                    .filter(i -> ((DataSourceNode) i).getPayload().getId().toHexString().equals(folderId))
                    .findFirst().orElse(null);
        }
    }

    private void refreshKind(t3.items.ItemKind it) {
        // Kinds other than these four are ignored.
        switch (it) {
            case BOOKMARK:
                refreshBookmarks();
                break;
            case SQL_CONNECTION:
                refreshSql();
                break;
            case MONGODB_CONNECTION:
                refreshMongo();
                break;
            case TASK:
                refreshTasks();
                break;
        }
    }

    private void refreshQuickShare() {
        refreshNode(requestsFolder);
    }

    private void refreshInvites() {
        refreshNode(invitesGroup);
    }

    private void refreshMongo() {
        refreshMongoFor(localNode);
    }

    private void refreshMongoFor(BookmarkableItem node) {
        // Skips when the roots are not built yet, or when the model shows a kind other than
        // MongoDB connections; the SQL, task and bookmark variants below work the same way.
        if (node == null || (kind != null && kind != t3.items.ItemKind.MONGODB_CONNECTION)) {
            return;
        }
        refreshNode(node.getFolderItem());
    }

    private void refreshSql() {
        refreshSqlFor(localNode);
    }

    private void refreshSqlFor(BookmarkableItem node) {
        if (node == null || (kind != null && kind != t3.items.ItemKind.SQL_CONNECTION)) {
            return;
        }
        refreshNode(node.getSqlFolderItem());
    }

    private void refreshTasks() {
        refreshTasksFor(localNode);
    }

    public void refreshTasksFor(BookmarkableItem node) {
        if (node == null || (kind != null && kind != t3.items.ItemKind.TASK)) {
            return;
        }
        refreshNode(node.getPlaceholderNode());
    }

    private void refreshBookmarks() {
        refreshBookmarksFor(localNode);
    }

    public void refreshBookmarksFor(BookmarkableItem node) {
        if (node == null || (kind != null && kind != t3.items.ItemKind.BOOKMARK)) {
            return;
        }
        refreshNode(node.getBookmarkGroup());
    }

    private t3.h.cache.CacheUpdateListener cacheListener() {
        // The listener returns at once, and the batch is handled on the common pool.
        return map -> CompletableFuture.runAsync(() -> {
            synchronized (rootNodes) {
                map.forEach((BiConsumer<t3.teamsharing.DropPayload, t3.h.cache.ItemKind>) (id, change) -> {
                    if (id == null) {
                        return;
                    }
                    DataSourceNode match = findDataSource(id.getId().toHexString());
                    // A CHANGED folder is removed and re-added from SharedFolderCache at its old
                    // index: a folder at index 3 comes back at 3, and a folder not yet shown gets
                    // -1 and is appended.
                    if (change == t3.h.cache.ItemKind.CHANGED) {
                        int index = -1;
                        if (match != null) {
                            index = rootNodes.indexOf(match);
                            rootNodes.remove(match);
                        }
                        addItem(t3.h.cache.SharedFolderCache.INSTANCE.getSharedFolder(id.getId().toHexString()), index);
                    } else {
                        // Any other change removes the folder's root.
                        rootNodes.remove(match);
                    }
                });
            }
            // After the whole batch comes one more tree refresh and a general change event with a
            // null node and id.
            refreshTree();
            fireChanged(null, null);
            refresh();
        });
    }

    public void onResourcesChanged(List candidates) {
        // Every candidate is treated as CHANGED. Example: three bookmarks and one SQL connection
        // refresh the bookmark and SQL groups once each, then all four records go through
        // applyCacheChanges.
        HashMap changed = new HashMap<>();
        Set kinds = new HashSet<>();
        candidates.forEach((Consumer<t3.model.ItemRecord>) r -> {
            kinds.add(r.getKind());
            changed.put(r, t3.h.cache.ItemKind.CHANGED);
        });
        kinds.forEach((Consumer<t3.items.ItemKind>) this::refreshKind);
        applyCacheChanges(changed);
    }

    private void applyCacheChanges(Map map) {
        // A set, so a root with many changed records reloads only once.
        Set reloads = new HashSet<>();
        map.forEach((BiConsumer<t3.model.ItemRecord, t3.h.cache.ItemKind>) (r, type) -> {
            if (r == null) {
                return;
            }
            String folderId = r.getFolderId();
            if (folderId == null) {
                // Records without a folder id belong to the local root.
                reloads.add(localNode);
                return;
            }
            DataSourceNode match = findDataSource(folderId);
            if (match != null) {
                reloads.add(match);
                // Listeners hear about each record under a shared folder, with its descriptor id;
                // local records only get the final general event.
                fireChanged(match, r.getDescriptor().getId());
                return;
            }
            // Records for folders that have no root are logged and otherwise ignored.
            Logger.debug("Received resource cache update for folder which doesn't exist: " + r);
        });
        reloads.forEach((Consumer<BookmarkableItem>) BookmarkableItem::reload);
        refreshTree();
        fireChanged(null, null);
    }

    protected void refreshNode(MenuBuilder node) {
        // Returns when the tree is disposed or the node is missing, as with requestsFolder in a
        // kind-specific model.
        if (WidgetUtils.isDisposed(viewer.getTree())) {
            return;
        }
        if (node == null) {
            return;
        }
        if (node instanceof BookmarkableItem) {
            reloadItem((BookmarkableItem) node);
        } else {
            node.reload();
        }
        refreshTree();
    }

    protected void refreshTree() {
        WidgetUtils.run(viewer.getTree(), () -> {
            // Runs on the UI thread just before viewer.refresh, so the two special roots lose
            // their existing child items before the refresh.
            clearLoadedChildren();
            viewer.refresh();
        });
    }

    private void clearLoadedChildren() {
        TreeItem[] roots = viewer.getTree().getItems();
        // Positions 0 and 1 are compared against the exact folder objects because only kind-null
        // models put them there; in other models the first roots are different nodes and are left
        // alone.
        if (roots.length > 0 && Objects.equals(roots[0].getData(), requestsFolder)) {
            roots[0].removeAll();
        }
        if (roots.length > 1 && Objects.equals(roots[1].getData(), invitesGroup)) {
            roots[1].removeAll();
        }
    }

    protected Collection collectAllChildren() {
        ArrayList children = new ArrayList<>();
        rootNodes.forEach(i -> {
            if (!(i instanceof BookmarkableItem)) {
                return;
            }
            BookmarkableItem r = (BookmarkableItem) i;
            // With no kind, children come from all four groups; the task group may be null, and it
            // is then skipped.
            if (kind == null) {
                children.addAll(r.getFolderItem().getNodes());
                children.addAll(r.getSqlFolderItem().getNodes());
                children.addAll(r.getBookmarkGroup().getNodes());
                PlaceholderNode taskGroup = r.getPlaceholderNode();
                if (taskGroup != null) {
                    children.addAll(taskGroup.getNodes());
                }
                return;
            }
            // With a kind set, only that kind's group is collected; other kinds add nothing.
            switch (kind) {
                case BOOKMARK:
                    children.addAll(r.getBookmarkGroup().getNodes());
                    break;
                case SQL_CONNECTION:
                    children.addAll(r.getSqlFolderItem().getNodes());
                    break;
                case MONGODB_CONNECTION:
                    children.addAll(r.getFolderItem().getNodes());
                    break;
                case TASK:
                    children.addAll(r.getPlaceholderNode().getNodes());
                    break;
            }
        });
        return children;
    }

    private List filterNodes(Collection items) {
        // Treats every collected child as a QueryKeys and keeps those whose id is in the given
        // collection.
        return ((Collection<QueryKeys>) collectAllChildren()).stream()
                .filter(i -> items.contains(i.getId()))
                .collect(Collectors.toList());
    }

    public Set collectEditableLoaded() {
        Set nodes = ((Collection<MenuBuilder>) collectAllChildren()).stream()
                .filter(MenuBuilder::isEditable)
                .filter(MenuBuilder::hasChildrenLoaded)
                .collect(Collectors.toSet());
        Set roots = ((List<MenuBuilder>) getRootNodes()).stream()
                .filter(MenuBuilder::hasChildrenLoaded)
                .collect(Collectors.toSet());
        nodes.addAll(roots);
        return nodes;
    }

    /**
     * Replaces the viewer's expanded set with the matching nodes plus every root, so all roots are
     * open afterwards.
     */
    public void expandFor(Set state) {
        Collection items = new ArrayList<>();
        items.addAll(filterNodes(state));
        items.addAll(getRootNodes());
        setExpanded(items);
    }

    public void setExpanded(Collection items) {
        viewer.setExpandedElements(items.toArray());
    }

    /**
     * Like expandFor, but keeps whatever is already expanded.
     */
    public void expandAlso(Set state) {
        Collection items = new ArrayList<>();
        items.addAll(filterNodes(state));
        items.addAll(getRootNodes());
        mergeExpanded(items);
    }

    public void mergeExpanded(Collection items) {
        if (viewer == null) {
            return;
        }
        // A set union, so elements that are already expanded are not listed twice.
        Collection expanded = Arrays.stream(viewer.getExpandedElements()).collect(Collectors.toSet());
        expanded.addAll(items);
        viewer.setExpandedElements(expanded.toArray());
    }

    public void restoreExpanded(Set state) {
        WidgetUtils.runWithViewer(viewer, () -> expandFor(state));
    }

    protected void expandAllAsync() {
        // The dispose check runs when the task executes, since the tree may be gone by then.
        viewer.getTree().getDisplay().asyncExec(() -> {
            if (!WidgetUtils.isDisposed(viewer.getTree())) {
                viewer.expandAll();
            }
        });
    }

    public List getRootNodes() {
        // Returns the live synchronized list, not a copy.
        return rootNodes;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer input must be a List of roots; any other input shows nothing.
        return inputElement instanceof List ? ((List) inputElement).toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object obj) {
        if (obj instanceof BookmarkableItem) {
            BookmarkableItem item = (BookmarkableItem) obj;
            // With a kind set, a root's children come from its group for that kind, so the group
            // level is skipped: in a SQL-only tree a shared folder lists its SQL connections
            // directly.
            if (kind != null) {
                obj = item.nodeFor(kind);
            }
        }
        return obj instanceof MenuBuilder ? ((MenuBuilder) obj).getChildren().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object child) {
        if (child instanceof MenuBuilder) {
            MenuBuilder menuBuilder = ((MenuBuilder) child).getParent();
            // A ContainerNode parent is skipped and its own parent returned, so parent lookups
            // pass over the group level.
            if (menuBuilder instanceof ContainerNode) {
                return menuBuilder.getParent();
            }
            return menuBuilder;
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object obj) {
        // Only children that are already loaded count, so a node with an empty child map shows no
        // expander.
        return obj instanceof MenuBuilder ? ((MenuBuilder) obj).hasChildrenLoaded() : false;
    }

    @Override
    public void addListener(BiConsumer listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(BiConsumer listener) {
        listeners.remove(listener);
    }

    @Override
    public void fireChanged(DataSourceNode node, String id) {
        // A null node and id mean a general change, as sent after each batch.
        listeners.forEach((Consumer<BiConsumer>) c -> c.accept(node, id));
    }

    @Override
    public void refresh() {
    }
}
