package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import t3.h.cache.ResourceCache;
import t3.items.ItemMapper;
import t3.eldanex.gui.actions.BookmarkSelectionSet;
import t3.model.ItemRecord;
import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.store.ConnectionStoreBase;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.jsoneditor.Escaper;
import t3.utils.settings.PolicySettings;

/**
 * Common base of the managers of saved connections (MongoDB and SQL): keeps the items in a
 * connection tree, connects on a shared background executor and opens the manager panel.
 *
 * @param <T> the saved connection settings
 * @param <C> the open connection
 * @param <P> the manager panel
 */
public abstract class ConnectionManagerBase<T, C, P> implements DiscoveryService {

    private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(BackgroundTask.threadFactory("ConnectionManager connect thread")));

    protected ConnectionTreeManager connectionTree;
    private volatile Future<?> pendingConnect;

    // ---- hooks; where the two managers name the same hook differently, the name that is called
    // defaults to the other one, and the other one's default refuses, so no call can loop

    public abstract List getActions();

    abstract Pair parseUri(String uri) throws ConnectionException;

    List<String> splitUris(String uris) {
        throw unsupported("splitUris");
    }

    public List parseUriList(String uris) {
        return splitUris(uris);
    }

    String buildUri(T connection, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri) {
        return toUriString((MongoConnectionInfo) connection, snapshotResources, setRevealingFlag, provideCipherPropsInUri, useTlsInUri);
    }

    String toUriString(MongoConnectionInfo connection, boolean stripPeplToPing, boolean includeFTDCSettings, boolean keepSecrets, boolean isCloning) {
        throw unsupported("buildUri");
    }

    String buildUriForIds(Collection<UUID> ids, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri) {
        List<T> items = ids.stream().map(this::getItem).filter(Objects::nonNull).collect(Collectors.toList());
        return exportConnections(items, true, true, provideCipherPropsInUri, setRevealingFlag);
    }

    String exportConnections(Collection connections, boolean includeRootNode, boolean includeGroup, boolean includeAfterCommandScripts, boolean keepSecrets) {
        return ((Collection<T>) connections).stream()
                .map(c -> buildUri(c, includeRootNode, includeGroup, includeAfterCommandScripts, keepSecrets))
                .collect(Collectors.joining("\n"));
    }

    T findById(UUID id) {
        return getItem(id);
    }

    protected void initPanel(Shell shell, ConnectionKind mode) {
        createDialog(shell, mode);
    }

    protected void createDialog(Shell shell, ConnectionKind context) {
        throw unsupported("initPanel");
    }

    protected void disposePanel() {
        clearDialog();
    }

    /** The base keeps no panel of its own, so there is nothing to let go here. */
    protected void clearDialog() {
    }

    public ConnectionManagerDialog getChildPanel() {
        return getConnectionView();
    }

    /** Null while no manager panel is open; the base opens none itself. */
    public ConnectionManagerDialog getConnectionView() {
        return null;
    }

    public ConnectionStoreBase getConnectionStore() {
        return connectionTree.getStore();
    }

    public ConnectionStoreBase getConnectionModelView() {
        return getConnectionStore();
    }

    public ListenableFuture openFromId(UUID id, Shell shell, ConnectionOrigin origin) {
        throw unsupported("connectWithProgress");
    }

    public ListenableFuture connectWithProgress(UUID id, Shell shell, ConnectionOrigin origin) {
        return openFromId(id, shell, origin);
    }

    public boolean updateConnection(UUID id, List<String> folderNames) {
        throw unsupported("saveConnection");
    }

    public boolean saveConnection(UUID id, List<String> folderNames) {
        return updateConnection(id, folderNames);
    }

    void cacheResource(UUID id) {
        throw unsupported("duplicateConnection");
    }

    void duplicateConnection(UUID id) {
        cacheResource(id);
    }

    protected T newConnectionTemplate() {
        return newConnectionInfo();
    }

    protected T newConnectionInfo() {
        throw unsupported("newConnectionTemplate");
    }

    private UnsupportedOperationException unsupported(String hook) {
        return new UnsupportedOperationException(getClass().getSimpleName() + " does not implement " + hook);
    }

    T findConnection(UUID id) {
        return getItem(id);
    }

    public T lookupConnection(UUID id) {
        return getItem(id);
    }

    /** Stores the item in the tree; false when it could not be saved. */
    protected boolean saveConnectionAt(T info, int index) {
        return connectionTree.syncAndPersist(List.of((CollectionNames) info));
    }

    public ListenableFuture<C> connectAsync(T connection, ConnectionOrigin origin, MessageLogger logger) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " connects through its own connectAsync");
    }

    ListenableFuture discoverReplicaSet(MongoConnectionInfo connectionInfo, MessageLogger tracker) {
        return null;
    }

    /** Replica set discovery for the connection dialog; only the MongoDB manager discovers. */
    @Override
    public ListenableFuture discover(MongoConnectionInfo info, ConnectDialog dialog) {
        return discoverReplicaSet(info, dialog);
    }

    @Override
    public void close(Connection2 connection) {
        closeConnection((C) connection);
    }

    /** Closes an open connection; connections that are not closeable are left alone. */
    public void closeConnection(C connection) {
        if (connection instanceof AutoCloseable closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
    }

    public boolean supportsCloning() {
        return false;
    }

    public boolean supportsEditing() {
        return false;
    }

    public List getDefaultActions() {
        return getActions();
    }

    public void resolveConnections(List connections, boolean isSyncClusterAddress, Shell parent, Consumer callback) {
        callback.accept(connections);
    }

    protected void adjustQuickConnectCount(Collection items) {
        // only the MongoDB manager keeps quick connects
    }

    // ---- connecting

    /**
     * Opens a connection to the given item, or, with none given, to the one the user picks in the
     * manager panel opened in the given mode. The callback gets the open connection; errors are
     * shown unless silent.
     */
    public C openConnection(Shell shell, Function callback, boolean closeOnSuccess, boolean withProgress,
            T connection, ConnectionKind mode, boolean silentMode) {
        C result;
        if (connection == null) {
            initPanel(shell, mode);
            try {
                ConnectionManagerDialog panel = getChildPanel();
                if (panel == null || panel.open() != Window.OK) {
                    return null;
                }
                result = (C) (Object) panel.getConnection();
            } finally {
                disposePanel();
            }
        } else {
            ProgressTrackerDialog progress = null;
            if (withProgress) {
                progress = new ProgressTrackerDialog(shell);
                progress.setCloseWhenDone(closeOnSuccess);
                progress.addCancelCallback(this::cancelConnect);
            }
            ListenableFuture<C> future = connectAsync(connection, ConnectionOrigin.CONNECT, progress != null ? progress : new LogBuffer());
            if (future == null) {
                return null;
            }
            if (progress != null) {
                progress.setBlockOnOpen(true);
                progress.open();
            }
            try {
                result = future.get();
            } catch (CancellationException e) {
                return null;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException e) {
                Logger.warn(e.getCause(), "Failed to connect");
                if (!silentMode) {
                    Dialogs.showError(shell, "Connection failed", e.getCause());
                }
                return null;
            }
        }
        if (result != null && callback != null) {
            callback.apply(result);
        }
        return result;
    }

    /** Runs the task on the shared connect executor; the last submitted task is the one cancelConnect stops. */
    public <X> ListenableFuture<X> submit(Callable<X> task) {
        ListenableFuture<X> future = EXECUTOR.submit(task);
        pendingConnect = future;
        return future;
    }

    public boolean isConnecting() {
        Future<?> f = pendingConnect;
        return f != null && !f.isDone();
    }

    public void cancelConnect() {
        Future<?> f = pendingConnect;
        if (f != null) {
            f.cancel(true);
        }
    }

    /** The active shell, or the first open one when the application is not in front. */
    public Shell getParentShell() {
        Display display = Display.getDefault();
        return display.syncCall(() -> {
            Shell shell = display.getActiveShell();
            if (shell == null && display.getShells().length > 0) {
                shell = display.getShells()[0];
            }
            return shell;
        });
    }

    // ---- items

    public ConnectionTreeManager getTreeManager() {
        return connectionTree;
    }

    public List<ItemRecord> getItems() {
        return connectionTree.getAllResources();
    }

    public <R extends ItemMapper> ItemRecord<R> findRecord(UUID id) {
        return id == null ? null : connectionTree.findNodeByUuid(id);
    }

    /** The settings of the item with this id, loaded if needed; null for an unknown id. */
    public T getItem(UUID id) {
        ItemRecord record = findRecord(id);
        if (record == null) {
            return null;
        }
        ItemRecord cached = ResourceCache.INSTANCE.ensureResourceContentIsCached(record);
        return cached == null ? null : (T) cached.getContent();
    }

    /** The connections (not folders) of the tree. */
    public List<T> getConnections() {
        return getAllConnections().stream()
                .filter(c -> !(c instanceof CollectionNames n) || !n.isGroup())
                .collect(Collectors.toList());
    }

    public List<T> getAllConnections() {
        return (List<T>) connectionTree.getCachedResources();
    }

    public List<String> getFolderNames() {
        return connectionTree.getFolderResources().stream().map(ItemRecord::getName).collect(Collectors.toList());
    }

    /** The folder records, for folderExists. */
    public List<ItemRecord> getFolderOptions() {
        return connectionTree.getFolderResources();
    }

    /** Whether one of the given folders directly under the parent already has this name. */
    public boolean folderExists(UUID parentId, String name, List<ItemRecord> folders) {
        return folders.stream().anyMatch(f -> Objects.equals(f.getParentId(), parentId) && Objects.equals(f.getName(), name));
    }

    /** Creates a folder under the given parent and saves it. */
    public CollectionNames createFolder(String name, UUID parentId) {
        CollectionNames folder = (CollectionNames) newConnectionTemplate();
        folder.setParentId(parentId);
        folder.setName(name);
        folder.setGroup(true);
        addItem(-1, (T) folder);
        return folder;
    }

    /**
     * Edits a folder: asks for its new name and saves it, refusing a name another folder of the
     * same level has. A top-level folder sits under the given root. True when the folder changed.
     */
    public boolean removeFolder(CollectionNames folder, CollectionNames root) {
        Shell shell = getParentShell();
        InputDialog input = new InputDialog(shell, "Edit Connection Folder", "Please enter your connection folder name",
                folder.getName(), text -> text.trim().isEmpty() ? "" : null);
        if (input.open() != Window.OK) {
            return false;
        }
        String name = Escaper.DEFAULT.escape(input.getValue().trim());
        if (name.equals(folder.getName())) {
            return false;
        }
        UUID parentId = folder.getParentId() != null ? folder.getParentId() : root.getId();
        if (folderExists(parentId, name, getFolderOptions())) {
            MessageDialog.openInformation(shell, "Edit Connection Folder",
                    "A folder by the name of '" + name + "' already exists at this level.");
            return false;
        }
        String oldName = folder.getName();
        folder.setName(name);
        boolean saved = connectionTree.syncAndPersist(List.of(folder));
        if (PolicySettings.isAuditLogEnabled()) {
            ConfigurePage.recordAudit(ZonedDateTime.now(), "Connection Manager", oldName, "Edit Folder", saved);
        }
        return saved;
    }

    /**
     * Moves each dropped item under the parent id it is mapped to, or with copy set places a copy
     * there (a copied folder takes copies of its contents along), and saves them. The same-named
     * siblings that dropped items replace (replaced: item id to sibling id) and the selection are
     * left to the caller. The flag learns whether anything moved; the moved items or copies are returned.
     */
    public Collection<T> moveConnections(UUID ancestor, Map<Object, UUID> parents, Consumer<Boolean> movedFlag,
            Map<UUID, UUID> replaced, boolean copy, BookmarkSelectionSet selection) {
        List<CollectionNames> changed = new ArrayList<>();
        List<T> result = new ArrayList<>();
        parents.forEach((item, parentId) -> {
            CollectionNames node = (CollectionNames) item;
            CollectionNames target = copy ? copyTree(node, changed) : node;
            target.setParentId(parentId != null ? parentId : ancestor);
            changed.add(target);
            result.add((T) target);
        });
        boolean moved = !changed.isEmpty() && connectionTree.syncAndPersist(changed);
        movedFlag.accept(moved);
        return result;
    }

    /** A copy of the node with a new id; the copies of a folder's contents go into copies. */
    private CollectionNames copyTree(CollectionNames node, List<CollectionNames> copies) {
        CollectionNames copy = node.copy();
        copy.setId(UUID.randomUUID());
        for (CollectionNames child : connectionTree.collectChildren(node, false)) {
            CollectionNames childCopy = copyTree(child, copies);
            childCopy.setParentId(copy.getId());
            copies.add(childCopy);
        }
        return copy;
    }

    public void addItem(int index, T item) {
        addItems(index, List.of(item));
    }

    /** Adds the items to the tree and saves them; the tree orders its items itself, so index is only logged. */
    public void addItems(int index, List<T> items) {
        if (items.isEmpty()) {
            return;
        }
        Logger.debug("adding {0} connection(s) at {1}", items.size(), index);
        connectionTree.syncAndPersist((Collection) items);
    }

    @SafeVarargs
    public final void insertConnections(int index, T... items) {
        addItems(index, Arrays.asList(items));
    }

    /** Replaces the stored settings of an item by the edited ones, keeping its id. */
    public boolean updateItem(T oldItem, T newItem) {
        ((CollectionNames) newItem).setId(((CollectionNames) oldItem).getId());
        return connectionTree.syncAndPersist(List.of((CollectionNames) newItem));
    }

    /** Removes the items; a removed folder takes what it holds, at any depth, with it. */
    public void removeItems(List items) {
        Set<CollectionNames> removed = new LinkedHashSet<>((List<CollectionNames>) items);
        ((List<CollectionNames>) items).forEach(item -> removed.addAll(connectionTree.collectChildren(item, true)));
        adjustQuickConnectCount(removed);
        connectionTree.moveToStore(removed);
    }

    /** Connection settings of other tools found on this computer, offered for import; the base finds none. */
    public List<T> getDetectedConnections() {
        return new ArrayList<>();
    }

    /** The folder entries of the tree, for an import that files connections by folder path. */
    public FolderModel getFolderModel() {
        return new FolderModel(connectionTree.getConnectedResources());
    }

    /** The records that team shares bring into the tree, as opposed to those of the local store. */
    public SharedStore getSharedStore() {
        return () -> connectionTree.getAllResources().stream().filter(r -> r.getShareId() != null).collect(Collectors.toList());
    }

    /** The shared records of a manager. */
    public interface SharedStore {
        List<ItemRecord> getAll();
    }

    /** The folders an import can reuse: those of the tree, plus those the import registers or adds to the list. */
    public static final class FolderModel {
        private final List<CollectionNames> folders;

        FolderModel(List<CollectionNames> folders) {
            this.folders = folders;
        }

        public List<CollectionNames> getFolders() {
            return folders;
        }

        public void register(List<CollectionNames> items) {
            items.stream().filter(f -> !folders.contains(f)).forEach(folders::add);
        }
    }

    /** Tells the colour store which connection ids are still saved, so that it can drop the rest. */
    static final class ActiveColorStore {
        private ActiveColorStore() {
        }

        static void setActiveIds(Set<String> ids) {
            Set<UUID> uuids = new HashSet<>();
            for (String id : ids) {
                try {
                    uuids.add(UUID.fromString(id));
                } catch (IllegalArgumentException e) {
                    Logger.debug("not a connection id: " + id);
                }
            }
            ColorPreferenceStore.setActiveIds(uuids);
        }
    }

    /** The ids of the saved connections, known at start-up. */
    static final class ActiveIdStore {
        private static final Set<String> ACTIVE = new HashSet<>();

        private ActiveIdStore() {
        }

        static synchronized void setActiveIds(Set<String> ids) {
            ACTIVE.clear();
            ACTIVE.addAll(ids);
        }
    }

    /** The connection filters the manager window applies when the caller gives none. */
    static final class ConnectionActionDefaults {
        private ConnectionActionDefaults() {
        }

        static List getDefaultActions() {
            return new ArrayList<>(List.of(new AuthFeatureGate()));
        }
    }
}
