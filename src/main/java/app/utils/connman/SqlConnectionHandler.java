/*
 * Manages SQL connections on the shared connection-manager base. A lazily created singleton owns a
 * SqlConnectionStore wired into a ConnectionTreeManager, builds and parses URIs through
 * ChangeFlags, and uses SqlConnectionDialog to create, edit and duplicate items. Connecting runs
 * the item's connector through submit; on success, it stamps the last-connected time and reports
 * telemetry. The panel exists only between initPanel and disposePanel, and the methods that read
 * its arguments need it present.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.resources.ConnectionPersister;
import t3.items.ItemKind;
import t3.model.ItemRecord;
import t3.h.cache.ResourceCache;
import t3.veltavio.connection.SqlConnectionDialog;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.connection.SqlConnectionPanel;
import t3.veltavio.dialect.SqlSession;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.FutureCallbacks;
import app.utils.NameUtils;
import t3.utils.connman.store.ConnectionStoreBase;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.connman.store.SqlConnectionStore;
import t3.utils.telemetry.Telemetry;

public class SqlConnectionHandler extends ConnectionManagerBase<SqlConnectionItem, SqlSession, SqlConnectionPanel> {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SqlConnectionHandler instance;
    protected final SqlConnectionStore store = new SqlConnectionStore();
    protected SqlConnectionPanel panel = null;
    /**
     * The mode from the last initPanel call, handed to the toolbar and menu actions; OTHER before
     * any call.
     */
    private ConnectionKind mode = ConnectionKind.OTHER;

    private SqlConnectionHandler() {
        // Items are persisted under the SQL connection item kind and rebuilt through
        // SqlConnectionItem's constructor.
        connectionTree = new ConnectionTreeManager(
                store,
                new ConnectionPersister(ItemKind.SQL_CONNECTION),
                SqlConnectionItem::new
        );
    }

    public static SqlConnectionHandler getInstance() {
        if (instance == null) {
            instance = new SqlConnectionHandler();
        }
        // Registers the instance with telemetry on every call, not only when it is created.
        Telemetry.INSTANCE.setSQLConnectionManager(instance);
        return instance;
    }

    @Override
    protected void initPanel(Shell shell, ConnectionKind panelMode) {
        this.mode = panelMode;
        // A new panel replaces any earlier one; disposePanel only drops the reference.
        panel = new SqlConnectionPanel(shell, this);
    }

    @Override
    protected void disposePanel() {
        panel = null;
    }

    @Override
    public ConnectionStoreBase<SqlConnectionItem, SqlSession> getConnectionStore() {
        return store;
    }

    public SqlConnectionPanel getPanel() {
        return panel;
    }

    @Override
    public ListenableFuture<SqlSession> connectAsync(SqlConnectionItem connection, ConnectionOrigin origin, MessageLogger msgLogger) {
        // The connector is created now, bound to msgLogger, and its connect method is handed to
        // submit, whose future is returned.
        final ListenableFuture<SqlSession> future = submit(connection.newConnector(msgLogger)::connect);
        // Only success is handled, so a failed connect sets no timestamp and logs no telemetry.
        // The timestamp goes on the item the session reports.
        FutureCallbacks.addCallback(future, sqlSession -> {
            SqlConnectionItem connectionItem = ((SqlSession) sqlSession).getConnectionItem();
            connectionItem.setLastConnected(Instant.now());
            Telemetry.INSTANCE.logConnected(connectionItem);
        });
        return future;
    }

    public void closeSession(SqlSession sqlSession) {
        try {
            sqlSession.close();
        } catch (Exception ex) {
            // Exceptions from close are logged as warnings and not rethrown.
            Logger.warn(ex);
        }
    }

    public SqlSession openConnection(Shell shell,
                                     Function callback,
                                     boolean closeOnSuccess,
                                     boolean withProgress,
                                     SqlConnectionItem conn,
                                     ConnectionKind mode,
                                     boolean silentMode) {
        // Returns null, before any connection attempt, when the edition lacks the SQL import
        // feature.
        if (!AppInfo.checkFeature(shell, EditionFeature.SQL_IMPORT)) {
            return null;
        }
        return super.openConnection(shell, callback, closeOnSuccess, withProgress, conn, mode, silentMode);
    }

    @Override
    Pair<String, UUID> parseUri(String uri) {
        return ChangeFlags.parseUri(uri);
    }

    @Override
    List<String> splitUris(String uri) {
        return ChangeFlags.splitUris(uri);
    }

    /** The connections of the URIs with their folder paths, as the import dialog lists them. */
    @Override
    public List parseUriList(String uris) {
        return ChangeFlags.parseUriList(uris);
    }

    @Override
    String buildUri(SqlConnectionItem connection, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri) {
        return ChangeFlags.connectionToUri(connection, snapshotResources, this::getItem, setRevealingFlag, provideCipherPropsInUri, useTlsInUri);
    }

    @Override
    String buildUriForIds(Collection<UUID> ids, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri) {
        return ChangeFlags.idsToUri(ids, this::getItem, snapshotResources, setRevealingFlag, provideCipherPropsInUri, useTlsInUri);
    }

    /**
     * Opens the new-connection dialog, prefilled with the panel's arguments and the target folder
     * id. On OK, it inserts the result at -1, the end, and returns it; otherwise it returns null.
     */
    SqlConnectionItem createConnection(UUID id) {
        SqlConnectionDialog connectionDialog = SqlConnectionDialog.create(getParentShell(), this);
        connectionDialog.setArguments(this.getPanel().getArguments());
        connectionDialog.setFolderId(id);
        int returnCode = connectionDialog.open();
        if (Window.OK == returnCode) {
            SqlConnectionItem connection = connectionDialog.getConnectionItem();
            insertConnections(-1, connection);
            return connection;
        }
        return null;
    }

    @Override
    public ListenableFuture<MongoConnectionInfo> openFromId(UUID connectionId, Shell shell, ConnectionOrigin contextProvider) {
        return null;
    }

    @Override
    public boolean updateConnection(UUID id, List<String> javaArguments) {
        SqlConnectionItem existingConnection = getItem(id);
        if (null == existingConnection) {
            return false;
        }
        SqlConnectionItem copy = existingConnection.copy();
        copy.setId(existingConnection.getId());
        SqlConnectionDialog connectionDialog = SqlConnectionDialog.createForConnection(getParentShell(), copy, this);
        connectionDialog.setArguments(javaArguments);

        final int dialogResultCode = connectionDialog.open();
        if (dialogResultCode != Window.OK) {
            return false;
        }
        return updateItem(existingConnection, connectionDialog.getConnectionItem());
    }

    @Override
    void cacheResource(UUID id) {
        ItemRecord<SqlConnectionItem> record = findRecord(id);
        if (null == record) {
            return;
        }
        ResourceCache.INSTANCE.ensureResourceContentIsCached(record);
        SqlConnectionItem connectionItem = record.getContent();
        saveConnection(connectionItem, getItems().indexOf(record) + 1);
    }


    /**
     * Inserts a copy, not the given item. The copy gets a fresh random id, no last-connected time,
     * and a name made unique among its siblings, and it is stored only after the user confirms the
     * dialog.
     */
    protected boolean saveConnection(SqlConnectionItem connection, int indexToReplace) {
        if (null == connection) {
            return false;
        }
        SqlConnectionItem connectionNew = new SqlConnectionItem(connection);
        connectionNew.setId(UUID.randomUUID());
        connectionNew.setLastConnected(null);

        // Collects the names of items whose parent id equals the source's; Objects.equals lets
        // null match null.
        List<String> names = getItems().stream()
                .filter(t -> Objects.equals(t.getParentId(), connection.getParentId()))
                .map(ItemRecord::getName)
                .toList();
        connectionNew.setName(NameUtils.uniqueName(connectionNew.getName(), names));

        SqlConnectionDialog connectionDialog = SqlConnectionDialog.createForConnection(getParentShell(), connectionNew, this);
        connectionDialog.setArguments(this.getPanel().getArguments());

        int returnCode = connectionDialog.open();
        if (Window.OK == returnCode) {
            // A copy moved to another folder in the dialog is appended with -1; otherwise it goes
            // to indexToReplace.
            if (!Objects.equals(connection.getParentId(), connectionNew.getParentId())) {
                insertConnections(-1, connectionNew);
            } else {
                insertConnections(indexToReplace, connectionNew);
            }
            return true;
        }
        return false;
    }

    @Override
    public List getActions() {
        // Both actions get the mode from the last initPanel call.
        return List.of(new ToolbarContext(mode), new MenuContext(mode));
    }

    protected SqlConnectionItem newConnection() {
        return new SqlConnectionItem();
    }

    @Override
    public ConnectionManagerDialog getChildPanel() {
        // Null when no panel is open.
        return this.getPanel();
    }

    @Override
    protected boolean saveConnectionAt(SqlConnectionItem info, int indexToReplace) {
        return saveConnection(info, indexToReplace);
    }

    /** Stores the connection at the end of the tree; false when it could not be saved. */
    public boolean addConnection(SqlConnectionItem connection) {
        return saveConnectionAt(connection, -1);
    }

    @Override
    protected SqlConnectionItem newConnectionTemplate() {
        return newConnection();
    }

    @Override
    SqlConnectionItem findConnection(UUID uuid) {
        return createConnection(uuid);
    }

    @Override
    public void closeConnection(SqlSession sqlSession) {
        closeSession(sqlSession);
    }
}
