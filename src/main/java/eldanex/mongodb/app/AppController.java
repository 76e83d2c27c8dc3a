/*
 * Acts as the session hub of a MongoDB desktop client. It owns the root list of the connection
 * tree, opens and closes connections through the connection manager, and turns tree actions into
 * confirmation dialogs followed by background work: clear, drop, rename, create, index and
 * validation. Several connect entry points share one path: look up an open connection by id,
 * otherwise get a future from the connection manager, and when that future yields a connection,
 * add its node to connectionItems and refresh the window's tabs on the UI thread. Data-changing
 * actions hand a task and a callback to TaskRunner, often sharing a list or array that both of
 * them reference. Query methods pass their arguments straight to the query pipeline, and dispose
 * closes open connections on a pool with a bounded wait.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.ServerAddress;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.AppHost;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShellSupplier;
import t3.eldanex.gui.editing.documents.dialogs.DialogManager;
import t3.utils.context.ConnectionContext;
import t3.eldanex.gui.index.IndexModel;
import t3.eldanex.gui.reschema.ReschemaAction;
import t3.eldanex.gui.validation.ValidationRules;
import t3.veltavio.connection.VeltaVioConnection;
import t3.veltavio.connection.SqlConnectionItem;
import app.utils.BackgroundTask;
import app.utils.CollationConverter;
import app.utils.CollationException;
import app.utils.DbRefLink;
import app.utils.DocsViewContext;
import app.utils.FutureCallbacks;
import app.utils.TempFileEraser;
import app.utils.TextUtils;
import app.utils.ValueFormat;
import t3.utils.c.JobManager;
import t3.utils.analytics.AnalyticsTracker;
import t3.utils.analytics.DefaultAnalyticsTracker;
import t3.utils.actions.CommandId;
import app.utils.connman.ConnectDialog;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionHandler;
import app.utils.connman.ConnectionKind;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReplicaConnectException;
import app.utils.connman.SqlConnectionHandler;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.docsview.DocsViewEvent;
import t3.utils.docsview.ViewContext;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.install4j.Install4jHelper;
import t3.utils.mongo.DocumentCodec;
import t3.utils.json.JsonFormatter;
import t3.utils.extjson.JsonParser2;
import t3.utils.mongo.tasks.TaskRunner;
import t3.utils.importexport.ImportExportService;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.GroupNode;
import t3.utils.nodes.IndexInfo;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.TableDataSource;
import t3.utils.tree.TreeNode;
import t3.utils.online.OnlineService;
import app.utils.online.updates.UpdateManager;
import app.utils.online.updates.UpdateObserver;
import t3.utils.preferences.DefaultUserPreferences;
import t3.utils.preferences.UserPreferences;
import t3.utils.query.QueryCriteria;
import t3.utils.query.QueryOptions;
import t3.utils.query.QueryProjection;
import t3.utils.querying.pipeline.QueryPipeline;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.tasks.TaskManager;
import app.utils.uuid.AppSettings;
import t3.utils.sqlexport.SqlExporter;
import t3.utils.tasks.ThreadPools;
import t3.utils.tracking.ConnectionTracker;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.widgets.WidgetUtils;

/**
 * Top-level controller for MongoDB connections and their tree nodes.
 * 
 */
public class AppController implements AppHost, ConnectionContext {

    /**
     * Stores user preferences
     */
    private final UserPreferences userPreferences = new DefaultUserPreferences();

    /**
     * Service for tracking user interactions with the application
     */
    private final AnalyticsTracker analyticsTracker = new DefaultAnalyticsTracker();

    /**
     * Handles connection management
     */
    private final ConnectionManager connectionManager = ConnectionManager.getInstance();

    /**
     * Handles SQL connections.
     */
    private final SqlConnectionHandler veltaVioFactory = SqlConnectionHandler.getInstance();

    /**
     * Parses JSON into documents
     */
    private final JsonParser2 documentUpdater = new JsonParser2();

    /**
     * Controls the MongoDb docs view
     */
    private final ViewContext docsViewController;

    /**
     * Handles pipeline for queries
     */
    private final QueryPipeline queryPipeline = new QueryPipeline();

    /**
     * Created once per controller and returned as-is by getSettingsStore.
     */
    private final MongoRoleManager settingsStore = new MongoRoleManager();

    /**
     * Task manager read from the window in the constructor. It is handed to the import/export, SQL
     * export, reschema and dialog components and is returned by getNodeCountTasks.
     */
    private final TaskManager appServices;

    /**
     * A single import/export service is passed to both the SQL exporter and the docs view context,
     * so both work through the same instance.
     */
    private final ImportExportService queryRunner;
    private final FunctionService functionService = new FunctionService();

    /**
     * Built from appServices and queryRunner; returned by getSqlExporter.
     */
    private final SqlExporter sqlExporter;

    /**
     * Reads the main window's shell through a method reference each time it is asked.
     */
    private final ShellSupplier shellSupplier;

    /**
     * Returned by getScriptTasks; its connect callback is wired in the constructor.
     */
    private final ScriptTasks scriptTasks;

    /**
     * Held as a ReschemaAction and returned by getGridFsManager.
     */
    private final ReschemaAction gridFsManager;

    /**
     * Built with the shared task manager and a shell supplier; returned by getDialogManager.
     */
    private final DialogManager dialogManager;

    /**
     * Follows the background jobs of the documents views.
     */
    private final JobManager jobManager = new JobManager();

    /**
     * App's base window.
     */
    final TabOpener appWindow;

    /**
     * Assigned once in the constructor from the window's tab manager.
     */
    private OnlineService onlineService = null;

    /**
     * Root nodes of the connection tree.
     */
    private final List connectionItems = new ArrayList<>();

    /**
     * Runs disconnect requests in the background.
     */
    private final ExecutorService connectionExecutor = Executors.newCachedThreadPool();

    /**
     * Wires the controller to the window before building any component. The window receives this
     * session and the connectionItems list as its tree input, and only then is its task manager
     * read. Each component gets the shell as a method reference, so it reads the current shell
     * when it needs one instead of capturing it at construction. The constructor ends by
     * registering an update observer, starting an update check and hiding the splash screen.
     */
    public AppController(TabOpener parent) {
        appWindow = parent;
        appWindow.setMongoSession(this);
        // The tree is given the controller's own list object, not a copy made here.
        appWindow.setInput2(connectionItems);
        this.appServices = appWindow.getCodeFacade();

        // components initialization
        this.queryRunner = new ImportExportService(appServices, ConnectionManager.getInstance(), appWindow::getShell);
        // Must follow the queryRunner assignment, because the exporter is built from that
        // instance.
        this.sqlExporter = new SqlExporter(appServices, queryRunner, appWindow::getShell);
        this.shellSupplier = new ShellSupplier(appWindow::getShell);
        // Scripts reach connections through connectIfNeeded with metrics retrieval and showing
        // both turned off.
        this.scriptTasks = new ScriptTasks(appWindow::getShell, id -> connectIfNeeded(id, false, false));
        this.gridFsManager = new ReschemaAction(appServices, ConnectionManager.getInstance(), appWindow::getShell);
        this.dialogManager = new DialogManager(appServices, appWindow::getShell);
        // Also built from queryRunner, so it shares the service with the SQL exporter.
        this.docsViewController = new ViewContext(queryRunner);

        // update app logic
        onlineService = new OnlineService(appWindow.getTabManager());
        // The observer is registered before checkForUpdates starts, so the first check already has
        // a listener.
        UpdateManager updater = UpdateManager.getInstance();
        updater.addObserver(new UpdateObserver(parent));
        updater.checkForUpdates();

        // hide splash
        Install4jHelper.hideSplashScreen();
    }

    /**
     * @return handles tracking user interactions with the application
     */
    @Override
    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    @Override
    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    /**
     * Linear scan of the root list that compares by identity (==), not equals. Only the exact
     * Connection2 object held by a node matches, and roots that are not ConnectionNode are
     * skipped. Returns -1 when nothing matches; disconnect and replaceConnection treat that as
     * nothing to do.
     */
    private int indexOfConnection(final Connection2 connection) {
        final int size = connectionItems.size();
        for (int i = 0; i < size; i++) {
            final Object item = connectionItems.get(i);
            if (item instanceof ConnectionNode && ((ConnectionNode) item).getConnection() == connection) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the number of root nodes in the tree
     */
    public int getNodeCount() {
        // Counts every root, including any root that is not a ConnectionNode.
        return connectionItems.size();
    }

    /**
     * @param id of the {@link Connection2}
     * @return true if the tree shows an open connection with the specified id
     */
    public boolean hasConnection(UUID id) {
        // Goes through findConnection, so it carries the same UI-thread lookup.
        return findConnection(id) != null;
    }

    /**
     * @param connectionId of the {@link Connection2}
     * @return the active connection with the specified id. Returns null if there is no active
     *         connection with the id.
     */
    public Connection2 findConnection(UUID connectionId) {
        // The tree lookup is wrapped in WidgetUtils.syncGet. A missing window or tree gives null
        // rather than an exception, and so does an id that is not in the tree.
        return (Connection2) WidgetUtils.syncGet(() -> {
            Connection2 connection = null;
            if (appWindow != null && appWindow.getViewTree() != null) {
                connection = appWindow.getViewTree().findConnection(connectionId);
            }
            return connection;
        });
    }

    /** Draws the connection nodes of the tree again, so that lookups by connection id see the current ones. */
    public void reload() {
        // Only the tree's listeners are refreshed; connectionItems itself is not changed.
        appWindow.getViewTree().refreshListeners();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the list the tree was
     * given.
     */
    public List getNodes() {
        return connectionItems;
    }

    /**
     * Snapshot of only the ConnectionNode roots, in tree order. Stream.toList builds a new
     * unmodifiable list, so a loop over it is not disturbed when connectionItems changes during
     * the loop.
     */
    public List<ConnectionNode> getConnectionNodes() {
        return connectionItems.stream()
                .filter(node -> node instanceof ConnectionNode)
                .map(node -> (ConnectionNode) node)
                .toList();
    }

    /**
     * Erases and deletes leftover temporary key files.
     */
    public void eraseTempFiles() {
        // Times the whole pass, including failures, for the info log at the end.
        StopWatch timer = new StopWatch();
        timer.start();

        // Searches only the temp directory itself (depth 1) and keeps only regular files;
        // try-with-resources closes the stream.
        try (Stream<Path> fileStream = Files.find(Paths.get(System.getProperty("java.io.tmpdir")), 1,
                (path, attr) -> attr.isRegularFile())) {
            // Both fixed parts are quoted so their characters match literally. The regex is
            // anchored at both ends, so a name must start with the prefix and end with the suffix,
            // with anything in between.
            final StringBuilder b = new StringBuilder("^")
                    .append(Pattern.quote("s3t-"))
                    .append(".*")
                    .append(Pattern.quote(".key"))
                    .append("$");
            final String keyFileRegex = b.toString();
            // Matching files are collected into a list first, so deleting starts only after the
            // directory listing has been fully read.
            final List<Path> tmpFiles = fileStream
                    .filter(path -> path.toFile().getName().matches(keyFileRegex))
                    .toList();

            // Each file has its own try, so one failing file does not stop the rest.
            for (Object file : tmpFiles.toArray()) {
                try {
                    Path casted = (Path) file;

                    // A failed erase is logged and the file is still deleted. A failed delete
                    // falls to the enclosing per-file catch.
                    try {
                        TempFileEraser.erase(casted);
                    } catch (Exception e) {
                        Logger.warn(e, "Could not erase temp file '" + casted.toString() + "'");
                    }

                    Files.delete(casted);
                } catch (Exception e) {
                    Logger.warn(e, "Error while erasing temp file '" + file + "'");
                }
            }

        } catch (Exception e) {
            // A failure while listing the directory ends the whole pass; the elapsed time is still
            // logged below.
            Logger.warn(e, "Error while erasing temp files.");
        }

        timer.stop();
        Logger.info("Erasing temp files took " + timer.getTime(TimeUnit.MILLISECONDS) + " ms");
    }

    /**
     * @return the {@link ConnectionManager} of this session.
     */
    @Override
    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * @return the {@link SqlConnectionHandler} of this session.
     */
    @Override
    public SqlConnectionHandler getVeltaVioFactory() {
        return veltaVioFactory;
    }

    /**
     * @return the {@link MongoRoleManager} of this session.
     */
    @Override
    public MongoRoleManager getSettingsStore() {
        return settingsStore;
    }

    /**
     * Common last step of the connect paths: ensures the node exists and is shown, then refreshes
     * the window's tabs. It works on the tree, so callers on other threads reach it through
     * syncRun, asyncRun or syncExec.
     */
    private void showConnection(Connection2 connection, final boolean isShowEditor) {

        addConnectionNode(connection, isShowEditor);

        appWindow.refreshTabs();
    }

    /**
     * Prompt user for the args needed to connect to a MongoDB database, and show in editor/viewer
     * 
     * @param showEditor true to show opened connection in an editor tab.
     * @return the connection, if it was made
     */
    @Override
    public Connection2 openNewConnection(final boolean showEditor) {
        // Interactive connect without retrieving server status.
        return connectWithDialog(showEditor, false);
    }

    /**
     * Interactive connect with metrics shown, and with server status retrieved only when asked.
     */
    public Connection2 connectWithDialog(final boolean showEditor, final boolean retrieveServerStatus) {
        return connectWithOptions(showEditor, retrieveServerStatus, null, true);
    }

    public Connection2 connectWithOptions(boolean showEditor, boolean retrieveServerStatus, MongoConnectionInfo preset,
            boolean showMetrics) {
        // connectInteractive receives findConnection as a lookup for already-open connections by
        // id. A null result shows nothing and is returned as null.
        Connection2 con = (Connection2) connectionManager.connectInteractive(appWindow.getShell(),
                this::findConnection, retrieveServerStatus, preset, showMetrics);
        if (con != null) {
            showConnection(con, showEditor);
        }
        return con;
    }

    public void openConnectionDialog() {
        // Same as openNewConnection(true), but it also retrieves server status.
        connectWithDialog(true, true);
    }

    @Override
    public Connection2 connectAndShow(final UUID connectionId, final boolean showEditor) {
        // Blocking connect that retrieves metrics and shows the result only when showEditor is
        // set.
        return connectIfNeeded(connectionId, true, showEditor);
    }

    /**
     * Synchronous connect. An already-open connection is returned at once. Otherwise the calling
     * thread blocks on the future from connectAsyncWith. Any cancellation, failure or interruption
     * is logged and gives null, and so does a null future.
     */
    public Connection2 connectIfNeeded(final UUID connectionId, final boolean retrieveMetrics, final boolean show) {
        Connection2 con = findConnection(connectionId);
        if (con != null) {
            return con;
        }

        ListenableFuture future = connectAsyncWith(connectionId, retrieveMetrics, show);
        if (future != null) {
            try {
                // connectFull's own callback also shows this connection on the UI thread.
                // addConnectionNode adds a node only when none exists, so the second show below
                // does not duplicate the node.
                con = (Connection2) future.get();
                if (con != null) {
                    // A final copy is needed because con is reassigned and a lambda needs an
                    // effectively final variable.
                    final Connection2 cx = con;
                    WidgetUtils.syncRun(() -> showConnection(cx, show));
                }
            } catch (CancellationException | ExecutionException | InterruptedException e) {
                Logger.error(e);
                return null;
            }
        } else {
            con = null;
        }

        return con;
    }

    @Override
    public ListenableFuture connectAsync(final UUID connectionId, final boolean show) {
        // Always uses the metrics path and the welcome-tab origin.
        return connectFull(connectionId, true, show, ConnectionOrigin.RECENT_CONNECTION_WELCOME_TAB);
    }

    public ListenableFuture connectAsyncWith(final UUID connectionId, final boolean retrieveMetrics,
            final boolean show) {
        // Like connectAsync, but the caller chooses whether to go through the manager by id or
        // connect straight from the stored configuration.
        return connectFull(connectionId, retrieveMetrics, show, ConnectionOrigin.RECENT_CONNECTION_WELCOME_TAB);
    }

    public ListenableFuture connectWithOrigin(final UUID connectionId, final boolean show, ConnectionOrigin origin) {
        // Metrics path with a caller-chosen origin.
        return connectFull(connectionId, true, show, origin);
    }

    public ListenableFuture connectConfigWithOrigin(MongoConnectionInfo config, final boolean show,
            ConnectionOrigin origin) {
        // Only config's id is used; the stored connection with that id is the one opened.
        return connectWithOrigin(config.getId(), show, origin);
    }

    /**
     * Connect to Mongodb server and open. Connection will be opened in background and the
     * {@link ListenableFuture} will be populated with the result.
     * 
     * @param connectionId the connection id to connect to
     * @param retrieveMetrics true to connect by id through the connection manager; false to connect
     *            directly with the stored configuration.
     * @param show true to display the connection in the tree; false otherwise.
     */
    public ListenableFuture connectFull(final UUID connectionId, boolean retrieveMetrics, final boolean show,
            ConnectionOrigin origin) {
        final Connection2 con = findConnection(connectionId);

        // An open connection is shown later on the UI thread and returned as an already completed
        // future, so callers handle the open and new cases the same way.
        if (con != null) {
            WidgetUtils.asyncRun(() -> showConnection(con, show));
            return Futures.immediateFuture(con);
        }

        ListenableFuture f;
        // true connects by id through connectWithProgress with the caller's origin. false looks up
        // the stored configuration and calls connectAsync with origin CONNECT and no dialog, so
        // the origin argument does not reach that path.
        if (retrieveMetrics) {
            f = connectionManager.connectWithProgress(connectionId, appWindow.getShell(), origin);
        } else {
            MongoConnectionInfo c = (MongoConnectionInfo) getConnectionManager().lookupConnection(connectionId);
            f = connectionManager.connectAsync(c, ConnectionOrigin.CONNECT, null);
        }
        // A null future means no connect was started. It is returned as is, and the blocking
        // callers turn it into a null connection. The callback shows only a non-null result.
        if (f != null) {
            FutureCallbacks.<Connection2>addCallback(f, c -> {
                if (c != null) {
                    WidgetUtils.asyncRun(() -> showConnection((Connection2) c, show));
                }
            });
        }
        return f;
    }

    /**
     * Connects to one server of a connection, with the given dialog showing the progress, and
     * shows the connection in the tree once it is open.
     */
    public ListenableFuture connect(final MongoConnectionInfo config, final ConnectDialog dialog, final ServerAddress address,
            final ConnectionOrigin origin) {
        // The dialog is told the target before the connect starts, and the chosen address goes in
        // through ConnectOptions.
        dialog.showConnectingTo(config);
        ListenableFuture f = connectionManager.connectAsync(config, origin, dialog, new ConnectOptions(address));
        if (f != null) {
            // On success the connection is always shown with show set to true.
            FutureCallbacks.<Connection2>addCallback(f, c -> {
                if (c != null) {
                    WidgetUtils.asyncRun(() -> showConnection((Connection2) c, true));
                }
            });
        }
        return f;
    }

    @Override
    public Connection2 connectById(final UUID connectionId) {
        // A lookup miss yields null, which connect(connection, preset) returns at once without
        // connecting.
        return connect((MongoConnectionInfo) connectionManager.lookupConnection(connectionId), null);
    }

    @Override
    public Connection2 connect(final MongoConnectionInfo connection) {
        return connect(connection, null);
    }

    @Override
    public Connection2 connect(final MongoConnectionInfo connection, ConnectOptions preset) {
        // Blocking connect through a progress dialog. Unlike connectIfNeeded, it does not add the
        // result to the tree; the caller receives only the Connection2. Any failure logs the error
        // and gives null.
        if (connection == null) {
            return null;
        }
        Connection2 result;
        ListenableFuture f = connectAsyncWithOptions(connection, preset);
        if (f != null) {
            try {
                result = (Connection2) f.get();
            } catch (CancellationException | ExecutionException | InterruptedException e) {
                Logger.error(e);
                return null;
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public ListenableFuture connectAsyncById(final UUID connectionId) {
        // Looks up the stored configuration by id and starts a connect with no options and no tree
        // display.
        return connectAsyncWithOptions((MongoConnectionInfo) connectionManager.lookupConnection(connectionId), null);
    }

    @Override
    public ListenableFuture connectAsyncWithOptions(MongoConnectionInfo config, ConnectOptions options) {
        // A new connect dialog is made on every call and shown with the target before the async
        // connect starts. No show callback is attached, so the tree is left unchanged here.
        final ConnectDialog dialog = connectionManager.newConnectDialog(appWindow.getShell());
        dialog.showConnectingTo(config);
        ListenableFuture f = connectionManager.connectAsync(config, ConnectionOrigin.CONNECT, dialog, options);
        return f;
    }

    @Override
    public void connectInBackground(final MongoConnectionInfo conn, ConnectionHandler handler, ConnectOptions options,
            ConnectionOrigin origin) {
        // quick return if already connected
        Connection2 c = findConnection(conn.getId());
        // The connect is logged before the already-open check, so reopening an open connection is
        // tracked as well.
        ConnectionTracker.INSTANCE.logConnected(conn, origin);
        if (c != null) {
            // An open connection is shown again and no new connect is made.
            showConnection(c, true);
            return;
        }

        // start the connect process
        new BackgroundTask(() -> {
            try {
                // prepareConnection may return null; then nothing else happens and no error is
                // shown.
                MongoConnectionInfo connection = connectionManager.prepareConnection(conn, appWindow.getShell());
                if (connection == null) {
                    return;
                }
                Connection2 connect = connectionManager.getConnectionPool().connect(connection, handler, options);
                if (connect != null) {
                    // If the handler reports background mode when the connect returns, the new
                    // connection is closed instead of shown. A failure to close it is still shown
                    // as an error dialog.
                    if (handler.isBackground()) {
                        try {
                            connect.close();
                        } catch (Exception e) {
                            Display.getDefault().syncExec(
                                    () -> Dialogs.showError(appWindow.getShell(), "Error Closing Cancelled Connection",
                                            e));
                        }
                    } else {
                        Display.getDefault().syncExec(() -> showConnection(connect, true));
                    }
                }
            } catch (ReplicaConnectException e) {
                // Replica failures get their own title and show only the message text. In
                // background mode both kinds of failure are only logged at debug level.
                if (handler.isBackground()) {
                    Logger.debug(e);
                } else {
                    Display.getDefault().syncExec(() -> {
                        Dialogs.showError(appWindow.getShell(), "Error Connecting to Replica Member", e.getMessage());
                    });
                }
            } catch (Exception e) {
                if (handler.isBackground()) {
                    Logger.debug(e);
                } else {
                    Display.getDefault().syncExec(() -> {
                        Dialogs.showError(appWindow.getShell(), "Error Connecting", e);
                    });
                }
            }

        }, "AppController::connect").start();

    }

    /**
     * Adds the connection's node to the tree if it is missing, then shows it.
     * 
     * @param connection the connection established
     * @param show passed on to the window when showing the node
     */
    private void addConnectionNode(final Connection2 connection, final boolean show) {
        // check if exists first
        ConnectionNode node = appWindow.getViewTree().findConnectionNode(connection);
        // A new node is appended to the end of the root list, then the view and its listeners are
        // refreshed as in reload. Connection tabs are reset only when saving the application state
        // is turned on.
        if (node == null) {
            node = ConnectionNode.of(connection);
            connectionItems.add(node);
            appWindow.getViewTree().refreshView(show);
            appWindow.getViewTree().refreshListeners();
            if (AppSettings.getInstance().isSaveApplicationStateEnabled()) {
                appWindow.resetConnectionTabs(connection);
            }
        }

        // Runs for both new and existing nodes, so repeating a show still reaches the window.
        appWindow.importSqlScript(node, show);
    }

    /**
     * Disconnects a connection with a given id and closes its tabs as well.
     * 
     * @param connectionId the connection id to close
     * @return true if successful, false otherwise
     */
    public boolean disconnectById(UUID connectionId) {
        // A miss returns false without touching tracking or tabs.
        Connection2 c = findConnection(connectionId);
        if (c != null) {
            return disconnect(c);
        }
        return false;
    }

    @Override
    public boolean disconnect(final Connection2 connection) {
        // Only a connection held by a root node, matched by identity, is disconnected. Any other
        // returns false before tracking.
        final int i = indexOfConnection(connection);
        if (i < 0) {
            // no action if not connected
            return false;
        }

        // Tracking event
        ConnectionTracker.INSTANCE.logDisconnected(connection.getConnectionInfo());

        // close all the tabs pointing to the indicated connection first
        if (appWindow.closeConnectionTabs(connection)) {
            // The node leaves the list at once, and the close runs on connectionExecutor so the
            // caller does not wait on the server.
            connectionItems.remove(i);
            Logger.debug("Closing " + connection.getConnectionInfo().getName());
            connectionExecutor.submit(() -> {
                connectionManager.closeConnection(connection);
            });
            appWindow.getViewTree().refreshView(true);
            return true;
        }

        return false;
    }

    /**
     * The saved connections offered for a quick connect, most recently used first.
     */
    public List<MongoConnectionInfo> getRecentConnections() {
        // Returns a new ArrayList, so a caller may change it without touching the manager's own
        // collection.
        return new ArrayList<>((Collection<MongoConnectionInfo>) connectionManager.getQuickConnects());
    }

    public void refreshConnection(final UUID connectionId) {
        // Compares ids with equals, not identity, so each root whose connection has this id is
        // revealed again; roots without a connection are skipped. A null id throws
        // NullPointerException as soon as a root with a connection is reached.
        for (ConnectionNode mc : getConnectionNodes()) {
            if (mc.getConnection() != null) {
                if (connectionId.equals(mc.getConnection().getId())) {
                    revealNode(mc.getConnection(), null);
                }
            }
        }
    }

    @Override
    public void revealNode(Connection2 connection, Object item) {
        // Uses the window's connection handler and no follow-up action.
        revealNodeWith(connection, item, appWindow.getConnectionHandler());
    }

    public void revealNodeThen(final Connection2 connection, final Object item, Runnable then) {
        // Same as revealNode, but then is passed to the connection manager along with the refresh.
        revealNodeFull(connection, item, appWindow.getConnectionHandler(), then);
    }

    public void revealNodeWith(final Connection2 connection, final Object item, ConnectionHandler handler) {
        // No follow-up action; the caller chooses the handler.
        revealNodeFull(connection, item, handler, null);
    }

    /**
     * The refresh keeps the user's place in the tree: the expanded paths are captured, the target
     * collection is selected, the connection's root item is collapsed, and the manager is asked to
     * refresh. A disposed shell ends the call before any of this.
     */
    public void revealNodeFull(final Connection2 connection, Object item, ConnectionHandler handler, Runnable then) {
        // skip if shell is disposed, already
        if (appWindow.getShell().isDisposed()) {
            return;
        }

        Connection2.ensureInitialized();

        // an index node is revealed through its target
        if (item instanceof IndexNode) {
            // The node is swapped for its target, so the selection step and the callback below
            // work with what the index belongs to.
            item = ((IndexNode) item).getTarget();
        }

        // remember the expanded paths
        final HashSet<String> expandedPaths = expandedPathsFor(connection);

        // select the collection node
        if (item instanceof CollectionNode) {
            CollectionNode cNode = (CollectionNode) item;
            appWindow.getViewTree().select(cNode, true);
        }
        // Matches the connection with equals. The root TreeItem is then found by its displayed
        // text equal to the node's name, and the search stops at the first match.
        for (ConnectionNode conNode : getConnectionNodes()) {
            if (conNode.getConnection().equals(connection)) {
                TreeItem[] roots = appWindow.getViewTree().getTreeControl().getItems();
                for (final TreeItem childItem : roots) {
                    if (childItem.getText().equals(conNode.getName())) {
                        childItem.setExpanded(false);
                        break;
                    }
                }
                break;
            }
        }

        // A live connection is kept (and stays with its open tabs), a dead one is opened again;
        // ReconnectCallback restores the expanded paths and the item afterwards.
        connectionManager.refreshConnection(connection, handler,
                new ReconnectCallback(this, expandedPaths, item), then);

    }

    /**
     * Works like revealNodeFull across all roots. The given connection's expanded paths are
     * captured, or an empty set when it is null, and every connection node is refreshed with a
     * ReconnectAllCallback. All callbacks share one expandedPaths set and the same target.
     */
    public void refreshTreeFor(final Connection2 connection, Object toExpand) {
        // skip if shell is disposed, already
        if (appWindow.getShell().isDisposed()) {
            return;
        }

        Connection2.ensureInitialized();

        // remember the expanded paths
        final HashSet<String> expandedPaths = connection != null ? expandedPathsFor(connection) : new HashSet<>();

        // select the collection node
        if (toExpand instanceof CollectionNode) {
            CollectionNode cNode = (CollectionNode) toExpand;
            appWindow.getViewTree().select(cNode, true);
        }
        // Every root is collapsed and every connection is refreshed here, not only the one
        // passed in.
        TreeItem[] roots = appWindow.getViewTree().getTreeControl().getItems();
        for (final TreeItem childItem : roots) {
            childItem.setExpanded(false);
        }
        for (Object e : connectionItems) {
            if (e instanceof ConnectionNode) {
                ConnectionNode cNode = (ConnectionNode) e;
                Connection2 c = cNode.getConnection();
                connectionManager.refreshConnection(c, appWindow.getConnectionHandler(),
                        new ReconnectAllCallback(this, expandedPaths, toExpand));
            }
        }
    }

    /**
     * Swaps a root node for one built on the replacement connection at the same position, keeping
     * tree order. A null replacement, or an old connection that is no longer a root by identity,
     * leaves everything unchanged. The old connection is closed only when the two topology ids
     * differ.
     */
    void replaceConnection(Connection2 con, Connection2 replacement,
            final HashSet<String> expandedPaths, Object toSelect) {
        if (replacement == null) {
            return;
        }
        int index = indexOfConnection(con);
        if (index < 0) {
            return;
        }

        if (con.getTopologyId() != replacement.getTopologyId()) {
            connectionManager.closeConnection(con);
        }

        ConnectionNode newNode = ConnectionNode.of(replacement);
        // The new node is inserted first, which shifts the old node to index + 1, where it is then
        // removed. Example: roots [A, B, C], replacing B at 1: add gives [A, B', B, C], then
        // remove(2) gives [A, B', C].
        connectionItems.add(index, newNode);
        // remove the old ConnectionNode
        connectionItems.remove(index + 1);
        TreeViewer viewer = appWindow.getViewTree().getTreeViewer();
        // Redraw is turned off so the refresh and the expansions below paint once. The finally
        // block turns it back on even if the refresh throws.
        viewer.getTree().setRedraw(false);
        try {
            viewer.refresh();

            // Only one level is restored: the new root, each database whose name is a saved path,
            // and the group node. A deeper saved path such as "sales.orders" equals no database
            // name, so it is not expanded here.
            viewer.setExpandedState(newNode, true);
            for (DatabaseNode db : newNode.getDatabases()) {
                if (expandedPaths.contains(db.getName())) {
                    viewer.setExpandedState(db, true);
                }
                // The database to select is matched by name against the new node's databases.
                if (toSelect instanceof DatabaseNode) {
                    if (((DatabaseNode) toSelect).getName().equals(db.getName())) {
                        viewer.setSelection(new StructuredSelection(db));
                    }
                }
            }
            GroupNode gn = newNode.getGroupNode();
            // The group node is matched by its toString value among the saved paths.
            if (gn != null && expandedPaths.contains(gn.toString())) {
                viewer.setExpandedState(gn, true);
            }
        } finally {
            viewer.getTree().setRedraw(true);
        }
    }

    /**
     * Builds a string for each viewer path under this connection's root, matched by identity. Each
     * string joins the segments after the root with '.' using their toString. Example: root >
     * "sales" > "orders" gives "sales.orders", and root > "sales" gives "sales". The root alone
     * gives an empty string, which is not stored.
     */
    private HashSet<String> expandedPathsFor(Connection2 con) {
        TreeViewer tv = appWindow.getViewTree().getTreeViewer();
        TreePath[] paths = tv.getExpandedTreePaths();
        final HashSet<String> expandedPaths = new HashSet<String>();
        for (int i = 0; i < paths.length; i++) {
            TreePath p = paths[i];

            if (p.getFirstSegment() instanceof ConnectionNode) {
                ConnectionNode c = (ConnectionNode) p.getFirstSegment();

                if (c.getConnection() == con) {
                    StringBuilder pstr = new StringBuilder();
                    for (int y = 1; y < p.getSegmentCount(); y++) {
                        if (y > 1) {
                            pstr.append('.');
                        }
                        pstr.append(p.getSegment(y).toString());
                    }

                    String pstrVal = pstr.toString();
                    if (!pstrVal.isEmpty()) {
                        expandedPaths.add(pstrVal);

                    }
                }
            }
        }
        return expandedPaths;
    }

    /**
     * @return the default {@link VeltaVioConnection}.
     */
    public VeltaVioConnection getDefaultVeltaVio() {
        // Same call as createConnectionOf with ConnectionKind.OTHER.
        return (VeltaVioConnection) getVeltaVioFactory().openConnection(appWindow.getShell(), null, true, true, null, ConnectionKind.OTHER, false);
    }

    public VeltaVioConnection createConnectionOf(ConnectionKind kind) {
        // Opens through the SQL handler with the given kind and returns the result cast to
        // VeltaVioConnection.
        return (VeltaVioConnection) getVeltaVioFactory().openConnection(appWindow.getShell(), null, true, true, null, kind, false);
    }

    public void showDefaultVeltaVio() {
        // Passes a null preset.
        showVeltaVio(null);
    }

    public void showVeltaVio(SqlConnectionItem preset) {
        // Differs from openVeltaVioWithOption only in its third argument (false here, true there);
        // the result is not returned.
        getVeltaVioFactory().openConnection(appWindow.getShell(), null, false, false, preset, ConnectionKind.OTHER, false);
    }

    public void openVeltaVioWithOption(SqlConnectionItem preset) {
        getVeltaVioFactory().openConnection(appWindow.getShell(), null, true, false, preset,
                ConnectionKind.OTHER, false);
    }

    @Override
    public void cancelDocsEvent(DocsViewEvent event) {
        // Delegates to the docs view context.
        docsViewController.cancel(event);
    }

    /** Tells the user, in a notice over the main window, where an export wrote its file. */
    public void notifyExported(Path path) {
        // The path is shown through its toString, as an info notice on the main shell.
        NotificationManager.INSTANCE.showNotice(appWindow.getShell(), NotificationType.INFO, "Exported to " + path);
    }

    @Override
    public void refreshDocsView() {
        docsViewController.shutdown();
    }

    @Override
    public void onShellClosed(Shell shell) {
        appWindow.applyFullSelection(shell);
    }

    @Override
    public DocsViewContext createFactory() {
        // Returns a new JsonFormatter on every call.
        return new JsonFormatter();
    }

    @Override
    public Connection2 getConnection() {
        // Read on the UI thread, like findConnection, so background callers can use it too.
        return WidgetUtils.syncGet(() -> {
            if (appWindow == null || appWindow.getViewTree() == null) {
                return null;
            }
            // Only the first selected connection node counts; an empty selection gives null.
            List<TreeNode> selected = appWindow.getViewTree().getSelectedConnections();
            return selected.isEmpty() ? null : selected.get(0).getConnection();
        });
    }

    @Override
    public ValueFormat getValueFormat() {
        // Returns a new JsonFormatter on every call.
        return new JsonFormatter();
    }

    @Override
    public JobManager getJobBuilder() {
        return jobManager;
    }

    @Override
    public void applyUpdatePreferences() {
        // Both classes are configured through static calls that read the same preferences object.
        JsonFormatter.configure(AppSettings.getInstance().getPreferences());
        JsonParser2.configure(AppSettings.getInstance().getPreferences());
    }

    @Override
    public ViewContext getDocsView() {
        return docsViewController;
    }

    @Override
    public TaskManager getNodeCountTasks() {
        // Returns the task manager taken from the window.
        return appServices;
    }

    public FunctionService getFunctionService() {
        return functionService;
    }

    @Override
    public ImportExportService getQueryRunner() {
        return queryRunner;
    }

    @Override
    public SqlExporter getSqlExporter() {
        return sqlExporter;
    }

    public ShellSupplier getShellSupplier() {
        return shellSupplier;
    }

    public ScriptTasks getScriptTasks() {
        return scriptTasks;
    }

    @Override
    public ReschemaAction getGridFsManager() {
        return gridFsManager;
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    @Override
    public void clearCollections(List<CollectionNode> colNodes) {
        // A null or empty list returns without a prompt.
        if (colNodes == null || colNodes.isEmpty()) {
            return;
        }
        // Every node is taken to share the first node's connection; only that connection is
        // checked and named in the prompt.
        final Connection2 con = colNodes.get(0).getConnection();
        if (con == null) {
            Dialogs.showWarning(appWindow.getShell(), "Clear Collection", "No connection found");
            return;
        }
        // show continue dialog
        final int dialogButton;
        if (colNodes.size() == 1) {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Clear Collection",
                    "Clear collection\n" + colNodes.get(0).getDatabaseName() + "." + colNodes.get(0).getName()
                            + "\non\n" + con.getDisplayName()
                            + " ?\n\nThis operation will remove all documents in the collection,"
                            + " though existing index definitions will be preserved."
                            + " It cannot be undone.",
                    3, new String[] { "&Clear Collection", "&Cancel" }, 0);
        } else {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Clear Collections",
                    "Clear " + colNodes.size() + " collections\non\n"
                            + con.getDisplayName() + " ?\n\nThis operation will remove all documents in"
                            + " the collection, though existing index definitions will"
                            + " be preserved. It cannot be undone.",
                    3, new String[] { "&Clear Collections", "&Cancel" }, 0);
        }
        // Dialogs.ask returns the index of the chosen button. Only 0, the Clear button and also
        // the default passed as the last argument, goes on; any other value returns.
        if (dialogButton != 0) {
            return;
        }

        // statsList is shared between the task and ClearCollectionsCallback, so both must receive
        // this same object.
        final ArrayList statsList = new ArrayList<>();
        TaskRunner.run(new DocsTableViewStateConverter(this, colNodes, statsList), null,
                new ClearCollectionsCallback(this, statsList));

    }

    @Override
    public void dropCollections(List<? extends NamedDataSource> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        // The kind comes from the first node only: "collection" for a CollectionNode, otherwise
        // "view". That one word is used for the whole list.
        final String kind = nodes.get(0) instanceof CollectionNode ? "collection" : "view";
        final Connection2 con2 = nodes.get(0).getConnection();
        if (con2 == null) {
            Dialogs.showWarning(appWindow.getShell(), "Drop Collection", "No connection found");
            return;
        }
        // show continue dialog
        final int dialogButton;
        String str = "";
        // The collection text also names index definitions and collection history; the view text
        // does not.
        if (nodes.get(0) instanceof CollectionNode) {
            str = "This operation will remove the " + (nodes.size() == 1 ? kind : TextUtils.pluralOf(kind))
                    + " including all documents, index definitions, Collection History. It cannot be undone.";
        } else {
            str = "This operation will remove the " + (nodes.size() == 1 ? kind : TextUtils.pluralOf(kind))
                    + ". It cannot be undone.";

        }
        if (nodes.size() == 1) {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Drop " + StringUtils.capitalize(kind),
                    "Drop " + kind + "\n" + nodes.get(0).getDatabaseName() + "." + nodes.get(0).getName()
                            + "\non\n" + con2.getDisplayName() + " ?\n\n" + str,
                    3, new String[] { "&Drop " + StringUtils.capitalize(kind), "&Cancel" }, 0);
        } else {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Drop " + StringUtils.capitalize(kind),
                    "Drop " + nodes.size() + " "
                            + TextUtils.pluralOf(kind)
                            + "\n"
                            + "on\n"
                            + con2.getDisplayName()
                            + " ?\n\n"
                            + str,
                    3, new String[] { "&Drop " + TextUtils.pluralOf(kind), "&Cancel" }, 0);
        }
        // As in clearCollections, only button 0 goes on.
        if (dialogButton != 0) {
            return;
        }

        // The prompt has already been answered, and deleteNodes asks nothing further.
        deleteNodes(nodes);
    }

    final void refreshCollections(List<? extends NamedDataSource> colNodes) {

        // Does nothing for a null or empty list.
        if (colNodes == null || colNodes.isEmpty()) {
            return;
        }

        // Gathers distinct database names so each database is selected once, all on the first
        // node's connection. Example: nodes in databases a, a, b select a and b once each. A
        // HashSet keeps no order, so the order of selection is not defined.
        Set<String> dbs = new HashSet<>();
        colNodes.forEach(c -> dbs.add(c.getDatabaseName()));
        dbs.forEach(db -> appWindow.selectDatabase(colNodes.get(0).getConnection(), db));
    }

    @Override
    public void deleteNodes(List<? extends NamedDataSource> nodes) {

        // Drops without asking. positions goes to both DropCollectionsTask and
        // DropCollectionsCallback, and the callback also receives the original nodes.
        final ArrayList positions = new ArrayList<>();
        TaskRunner.run(new DropCollectionsTask(this, nodes, positions), null,
                new DropCollectionsCallback(this, positions, nodes));
    }

    @Override
    public void dropIndexes(List<IndexNode> indexNodes) {
        // A null or empty list returns without a prompt; otherwise only button 0 goes on.
        if (indexNodes == null || indexNodes.isEmpty()) {
            return;
        }
        // show continue dialog
        final int dialogButton;
        if (indexNodes.size() == 1) {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Drop Index",
                    "Drop index " + indexNodes.get(0).getIndexName() + " ?\n\nThis operation cannot be undone.", 3,
                    new String[] { "&Drop Index", "&Cancel" }, 0);
        } else {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Drop indexes",
                    "Drop " + indexNodes.size() + " indexes?\n\nThis operation cannot be undone.", 3,
                    new String[] { "&Drop indexes", "&Cancel" }, 0);
        }
        if (dialogButton != 0) {
            return;
        }

        // run the task
        final ArrayList positions = new ArrayList<>();
        TaskRunner.run(new DropIndexesTask(this, indexNodes, positions), null,
                new ActionBar(this, positions));

    }

    @Override
    public void updateIndexState(List<IndexNode> indexNode, boolean hide) {
        // An empty list throws IndexOutOfBoundsException here. Every index is taken to be on the
        // first one's connection, and hide is passed to the task unchanged.
        final Connection2 con = indexNode.get(0).getConnection();
        TaskRunner.run(new IndexStateTask(this, indexNode, con, hide), null,
                new AuthSettings(this, con, indexNode));
    }

    public CollectionNode findCollectionNode(final Connection2 connection, final String database,
            final String collection) {
        // Matches roots by the id of their connection info, not by identity, and looks only at the
        // first matching root. A miss in that root's databases ends the search with null.
        for (final ConnectionNode c : getConnectionNodes()) {
            if (!c.getConnection().getConnectionInfo().getId().equals(connection.getConnectionInfo().getId())) {
                continue;
            }
            final DatabaseNode db = c.findDatabase(database);
            if (db != null) {
                final CollectionNode col = db.findCollection(collection);
                if (col != null) {
                    return col;
                }
            }
            break;
        }
        return null;
    }

    @Override
    public void createIndex(final Connection2 connection, final String database, final String coll,
            final IndexModel index,
            final boolean isShow, final String indexState, final Function onSuccess,
            final Consumer<Throwable> onFail) {
        // Runs before the try below, so a failure converting the keys is thrown to the caller
        // rather than passed to onFail.
        final Document doc = DocumentCodec.toDocument(index.getKeys());
        final IndexOptions opts;
        try {
            // Any exception while building the options is replaced by a generic
            // IllegalStateException passed to onFail, and createIndexWith is not reached.
            opts = index.toIndexOptions();
        } catch (final Exception ex) {
            final Exception visibleEx = new IllegalStateException(
                    "The input provided contains invalid "
                            + "parameters. Please make sure you have entered valid parameters");
            onFail.accept(visibleEx);
            return;
        }

        // if there is no index name, one is generated
        createIndexWith(connection, database, coll, doc, opts,
                isShow, indexState, onSuccess, onFail);

    }

    private void createIndexWith(final Connection2 con, final String database, final String coll,
            final Document keys, final IndexOptions opts, final boolean isShow,
            final String indexState, final Function onSuccess,
            final Consumer<Throwable> onFail) {

        // A missing name is generated from the keys before the task starts, so the task and the
        // callback both get the same final name, also kept in opts.
        if (opts.getName() == null) {
            final String name = CollationConverter.generateIndexName(keys);
            opts.name(name);
        }
        final String indexName = opts.getName();
        // A one-element array lets CreateIndexTask and CreateIndexCallback share one mutable flag.
        final boolean[] dialogShown = { false };
        TaskRunner.run(new CreateIndexTask(this, con, database, coll, isShow, indexState,
                dialogShown, keys, opts, indexName), null,
                new CreateIndexCallback(this, con, database, coll, dialogShown, indexState,
                        indexName, opts, onSuccess, onFail));
    }

    @Override
    public void openIndex(final Connection2 connection, final String database, final String collection,
            final String name,
            final Function<IndexModel, ListenableFuture> onSuccess) {
        // A one-slot holder: ResolveIndexTask and IndexReadyCallback both receive the same array,
        // and the callback is given onSuccess.
        final IndexModel[] index = new IndexModel[1];
        TaskRunner.run(new ResolveIndexTask(this, index, connection, database, collection, name), null,
                new IndexReadyCallback(this, index, onSuccess));
    }

    @Override
    public Collection2 parseJsonDocument(String json) throws JsonValidationException {
        // Parsing goes through the controller's one JsonParser2 instance.
        return documentUpdater.parse(json, true);
    }

    /**
     * Rename collection
     *
     * @param collection to rename
     */
    @Override
    public void renameCollection(final CollectionNode collection) {
        // prerequisites
        if (collection == null) {
            return;
        }
        // The database and the connection are checked before any dialog opens, and each failure is
        // shown as a collection error.
        final DatabaseNode database = collection.getDatabaseNode();
        if (database == null) {
            appWindow.showCollectionError(new Exception("Couldn't determine database of this collection"));
            return;
        }
        final Connection2 con = collection.getConnection();
        if (con == null) {
            appWindow.showCollectionError(new Exception("Currently not connected"));
            return;
        }
        // prompt for a new collection name
        final String title = "Rename collection\n" + collection.getDatabaseName() + "." + collection.getName() + "\non\n"
                + con.getDisplayName() + " ?\n\n"
                + "Warning:\nYou cannot use renaming with sharded and time-series collections.\n\n"
                + "Warning:\nThis operation obtains a global write lock and\n"
                + "will block other operations until it has completed.\n";
        // The current name is the default input; any button other than OK returns.
        final InputDialog dialog = new InputDialog(appWindow.getShell(), "Rename Collection",
                title, collection.getName(), null);
        final int dialogButton = dialog.open();
        if (dialogButton != Window.OK) {
            return;
        }
        final String newCollectionName = dialog.getValue();
        // The new name goes to RenameCollectionTask as typed. OpenConnectionTask is the callback
        // and receives both the old node and the new name.
        TaskRunner.run(new RenameCollectionTask(this, con, database, collection, newCollectionName), null,
                new OpenConnectionTask(this, collection, newCollectionName, con, database));
    }

    /**
     * Rename View
     *
     * @param view to Rename
     */
    @Override
    public void renameView(final TableDataSource view) {
        // prerequisites
        if (view == null) {
            return;
        }
        final DatabaseNode database = view.getDatabaseNode();
        if (database == null) {
            appWindow.showCollectionError(new Exception("Couldn't determine database of this view"));
            return;
        }
        final Connection2 con = view.getConnection();
        if (con == null) {
            appWindow.showCollectionError(new Exception("Currently not connected"));
            return;
        }
        // prompt for a new view name
        final InputDialog dialog = new InputDialog(appWindow.getShell(), "Rename View", "Rename view '"
                + database.getName() + "." + view.getName() + "' to:", view.getName(), null);
        final int dialogButton = dialog.open();
        if (dialogButton != Window.OK) {
            return;
        }
        final String newViewName = dialog.getValue();
        // Rejects the name when the database already holds a view by it, before any task starts.
        if (database.findView(newViewName) != null) {
            appWindow.showCollectionError(new Exception("A view with the name '" + newViewName + "' already exists."));
            return;
        }
        TaskRunner.run(new RenameViewTask(this, con, database, view, newViewName), null,
                new RenameViewCallback(this, view, newViewName, con, database));
    }

    /**
     * Fills storage options on opts. Size and document limits apply only when capped and only when
     * above 0, so 0 means no limit was given. Example: capped with sizeLimit 1048576 and
     * maxDocuments 0 sets only sizeInBytes(1048576). A parse error in the storage engine JSON
     * propagates as JsonValidationException.
     */
    private static void applyStorageOptions(CreateCollectionOptions opts, String storageEngine,
            boolean capped, long sizeLimit, long maxDocuments,
            boolean timeSeries, long expireAfterSeconds, TimeSeriesOptions timeSeriesOptions)
            throws JsonValidationException {

        // Always set, so a false value is also written to the options.
        opts.capped(capped);

        // size limit (bytes)
        if (capped) {
            if (sizeLimit > 0) {
                opts.sizeInBytes(sizeLimit);
            }
            if (maxDocuments > 0) {
                opts.maxDocuments(maxDocuments);
            }
        }

        if (!Strings.isNullOrEmpty(storageEngine)) {
            // A fresh parser is made because a static method cannot reach the controller's
            // documentUpdater. A document with no keys leaves the storage engine options unset.
            final Document d = DocumentCodec.toDocument(new JsonParser2().parse(storageEngine, false));
            if (!d.isEmpty()) {
                opts.storageEngineOptions(d);
            }
        }

        // time series
        if (timeSeries) {
            // Time series options are applied only when timeSeries is true, whatever
            // timeSeriesOptions holds.
            opts.timeSeriesOptions(timeSeriesOptions);
            // The expiry is set only for time series, and only when expireAfterSeconds is above 0.
            if (expireAfterSeconds > 0) {
                opts.expireAfter(expireAfterSeconds, TimeUnit.SECONDS);
            }
        }
    }

    private static void applyValidation(CreateCollectionOptions opts, ValidationRules validation) {

        // Null rules, or rules with an empty validator, leave opts without validation options.
        if (validation == null) {
            return;
        }

        // Copies the validator into a Document through a JSON round trip.
        final Document doc = Document.parse(validation.validator.toJson());
        if (validation.validator.isEmpty()) {
            return;
        }

        ValidationOptions vOpts = new ValidationOptions();
        vOpts.validator(doc);
        // Level and action strings become driver enums through fromString.
        vOpts.validationLevel(ValidationLevel.fromString(validation.validationLevel));
        vOpts.validationAction(ValidationAction.fromString(validation.validationAction));
        opts.validationOptions(vOpts);
    }

    /**
     * Create new collection
     *
     * @param nodeToAdd database to add the collection to
     * @param name of collection
     * @param isCapped true to apply the capped limit to the created collection;
     *            false otherwise.
     * @param sizeLimit in bytes for capped collections
     * @param maxDocuments rows limit for capped collections
     * @param storageEngineOptions storage engine options as JSON
     * @param validation rules
     * @param collation for the collection
     * @param timeSeries Collection option to enable support for time series
     * @param expireAfterSeconds number of seconds before expiring data if
     *            timeSeries is selected
     * @param timeSeriesOptions options for time series collections
     */
    @Override
    public void createCollection(final DatabaseNode nodeToAdd, final String name,
            final boolean isCapped, final long sizeLimit, long maxDocuments, final String storageEngineOptions,
            final ValidationRules validation, final Optional<Document> collation,
            boolean timeSeries, long expireAfterSeconds, TimeSeriesOptions timeSeriesOptions,
            ClusteredIndexOptions clusteredIndex) {

        // Checks the database node, its connection node and the connection in turn. A null
        // database node returns silently, and each of the other misses shows a collection error.
        if (nodeToAdd == null) {
            return;
        }

        final ConnectionNode connNode = nodeToAdd.getConnectionNode();
        if (connNode == null) {
            appWindow.showCollectionError(new Exception("No connection found"));
            return;
        }

        final Connection2 con = connNode.getConnection();
        if (con == null) {
            appWindow.showCollectionError(new Exception("Currently not connected"));
            return;
        }
        // opts collects every option before the asynchronous part starts. The chain below runs
        // createCollectionOn and then listIndexInfo on the common fork-join pool, because
        // supplyAsync is given no executor. whenComplete receives either the index list or the
        // exception from either step.
        final CreateCollectionOptions opts = new CreateCollectionOptions();

        // storage
        try {
            applyStorageOptions(opts, storageEngineOptions, isCapped, sizeLimit, maxDocuments, timeSeries,
                    expireAfterSeconds, timeSeriesOptions);
        } catch (JsonValidationException ex) {
            // A storage configuration error is shown as a fixed message, and nothing reaches the
            // server.
            appWindow.showCollectionError(new Exception("Invalid storage engine configuration."));
            return;
        }

        // validation (MongoDB 3.2 or above)
        if (con.isAtLeast(MongoServerVersion.ofMajorMinor(3, 2))) {
            applyValidation(opts, validation);
        }

        // collation, if given
        collation.ifPresent(coll -> {
            Collation c = null;
            // If the collation document cannot be converted, the error is logged and
            // opts.collation is given null.
            try {
                c = CollationConverter.toCollation(coll);
            } catch (CollationException ex) {
                Logger.error("[Add Collection] Unexpected error when parsing collation options from CollationOptionsComposite.");
            }
            opts.collation(c);
        });

        // clustered collection options
        if (clusteredIndex != null) {
            // Clustered index options are set only when given; saveCollection always passes null.
            opts.clusteredIndexOptions(clusteredIndex);
        }
        // create the collection in the background, then report the result on the UI thread
        CompletableFuture
                .supplyAsync(() -> createCollectionOn(nodeToAdd, name, con, opts))
                .thenApply(this::listIndexInfo)
                .whenComplete((indexes, ex) -> onCollectionCreated(indexes, ex, nodeToAdd, name, isCapped, con));
    }

    /**
     * Creates a collection with the options of the collection options dialog: capped limits,
     * validation, collation and, where a time field is given, time series.
     */
    public void saveCollection(final DatabaseNode nodeToAdd, final String name, final boolean isCapped,
            final long sizeLimit, final long maxDocuments, final Document validator, final String validationLevel,
            final String validationAction, final Optional<Document> collation, final String timeField,
            final String metaField, final String granularity) {
        // Adapts the dialog's separate fields to createCollection. Null or blank values leave the
        // ValidationRules defaults. A time field turns on time series, and the storage engine,
        // expiry and clustered index are passed as null, 0 and null. Granularity is upper-cased
        // before TimeSeriesGranularity.valueOf, so "hours" becomes HOURS; an unknown name throws
        // IllegalArgumentException.
        final ValidationRules validation = new ValidationRules();
        if (validator != null) {
            validation.validator = validator;
        }
        if (!Strings.isNullOrEmpty(validationLevel)) {
            validation.validationLevel = validationLevel;
        }
        if (!Strings.isNullOrEmpty(validationAction)) {
            validation.validationAction = validationAction;
        }
        final boolean timeSeries = !Strings.isNullOrEmpty(timeField);
        TimeSeriesOptions timeSeriesOptions = null;
        if (timeSeries) {
            timeSeriesOptions = new TimeSeriesOptions(timeField);
            if (!Strings.isNullOrEmpty(metaField)) {
                timeSeriesOptions.metaField(metaField);
            }
            if (!Strings.isNullOrEmpty(granularity)) {
                timeSeriesOptions.granularity(TimeSeriesGranularity.valueOf(granularity.toUpperCase()));
            }
        }
        createCollection(nodeToAdd, name, isCapped, sizeLimit, maxDocuments, null, validation, collation,
                timeSeries, 0, timeSeriesOptions, null);
    }

    /**
     * Runs off the UI thread and returns the collection handle so the next step can list its
     * indexes. A server error from createCollection propagates and completes the future
     * exceptionally.
     */
    private MongoCollection createCollectionOn(final DatabaseNode nodeToAdd, final String name,
            final Connection2 con, final CreateCollectionOptions opts) {
        final MongoDatabase database = con.getDatabase(nodeToAdd.getName());
        // create collection and load the result
        database.createCollection(name, opts);
        return database.getCollection(name);
    }

    private List<IndexInfo> listIndexInfo(MongoCollection newCol) {
        final List<IndexInfo> result = new ArrayList<>();
        // Builds one IndexInfo per index document that has a name. The hidden and clustered flags
        // come from whether those keys are present.
        Iterator<Document> iter = newCol.listIndexes().iterator();
        while (iter.hasNext()) {
            Document ix = iter.next();
            String indexName;
            if (ix.containsKey("name")) {
                indexName = ix.getString("name");
            } else {
                // skip entries without a name
                continue;
            }
            result.add(new IndexInfo(indexName, ix.containsKey("hidden"), ix.containsKey("clustered")));
        }
        return result;
    }

    /**
     * Reports the result of creating a collection on the UI thread.
     */
    private void onCollectionCreated(final List<IndexInfo> indexes, Throwable ex, final DatabaseNode nodeToAdd,
            final String name, final boolean capped, final Connection2 con) {
        // Moves back to the UI thread with asyncExec, since whenComplete runs on a pool thread and
        // SWT widgets may only be changed on the UI thread.
        Display.getDefault().asyncExec(() -> onCollectionCreatedUi(indexes, ex, nodeToAdd, name, capped, con));
    }

    private void onCollectionCreatedUi(final List<IndexInfo> indexes, Throwable ex, final DatabaseNode nodeToAdd,
            final String name, final boolean capped, final Connection2 con) {
        // On success the window adds the new node with its indexes; on failure it shows the error.
        // The database is selected again in both cases.
        if (ex == null) {
            appWindow.createCollection(nodeToAdd, name, capped, indexes);
        } else {
            appWindow.showCollectionError(ex);
        }
        appWindow.selectDatabase(con, nodeToAdd.getName());
    }

    /**
     * Adds gridfs bucket to the database
     * 
     * @param db the database to add the bucket to
     */
    @Override
    public void addGridFsBucket(final DatabaseNode db) {
        // A null database returns silently; a missing connection node or connection shows an error
        // dialog.
        if (db == null) {
            return;
        }

        final ConnectionNode connNode = db.getConnectionNode();
        if (connNode == null) {
            Dialogs.showError(appWindow.getShell(), "Add GridFS Bucket", "No connection found");
            return;
        }
        final Connection2 con = connNode.getConnection();
        if (con == null) {
            Dialogs.showError(appWindow.getShell(), "Add GridFS Bucket", "Currently not connected");
            return;
        }

        // prompt for bucket name
        final InputDialog dialog = new InputDialog(appWindow.getShell(), "Add GridFS Bucket",
                "Bucket Name", "", null);
        final int buttonPressed = dialog.open();
        if (buttonPressed != Window.OK) {
            return;
        }
        final String bucketName = dialog.getValue();

        // ensure this bucket is unique in this database
        final boolean alreadyExists = db.hasCollection(bucketName + ".chunks")
                || db.hasCollection(bucketName + ".files");
        if (alreadyExists) {
            Dialogs.showError(appWindow.getShell(), "Add GridFS Bucket", "A bucket '" + bucketName + "' already exists!");
            return;
        }

        // run the data loader
        TaskRunner.run(new AddBucketTask(this, con, db), null, new AddBucketCallback(this, db, bucketName, con));
    }

    @Override
    public void createDatabase(final ConnectionNode node) {
        if (node == null) {
            return;
        }
        final Connection2 con = node.getConnection();
        if (con == null) {
            appWindow.showAddDatabaseError(new Exception("Currently not connected"));
            return;
        }
        // Holds the last name typed; each new dialog starts with it, so a rejected name comes back
        // for editing.
        String dbName = "";

        // Database Add error checks
        final String ILLEGAL_DATABASE_CHARS_1 = "/\\.\" $";
        final String ILLEGAL_DATABASE_CHARS_2 = "*<>:|?";
        // Existing names are read once before the loop, so a database created elsewhere while the
        // dialog is open is not seen here.
        List<String> currentDBs = con.getDatabaseNames();

        // Repeats until a valid name starts a task or the dialog is closed without OK.
        while (true) {
            final DatabaseNameDialog dbNameDialog = new DatabaseNameDialog(appWindow.getShell(), dbName);
            final int dialogButton = dbNameDialog.open();

            if (dialogButton != Window.OK) {
                break;
            }
            dbName = dbNameDialog.getValue();

            // reject an empty name or one longer than 63 chars
            if (Strings.isNullOrEmpty(dbName) || dbName.length() > 63) {

                MessageDialog.openWarning(appWindow.getShell(), "Illegal Database Name", dbName
                        + "\n\nMongoDB database names must not be empty or longer than 63 characters.");
                continue;
            }

            // reject illegal chars
            if (StringUtils.containsAny(dbName,
                    ILLEGAL_DATABASE_CHARS_1 + ILLEGAL_DATABASE_CHARS_2)) {

                MessageDialog.openWarning(appWindow.getShell(), "Illegal Database Name", dbName
                        + "\n\nThe database name contains illegal characters. MongoDB database names must not contain the following characters:\n\n"
                        + ILLEGAL_DATABASE_CHARS_1 + ILLEGAL_DATABASE_CHARS_2);
                continue;
            }

            // reject the name of an existing database
            if (currentDBs.contains(dbName)) {

                MessageDialog.openWarning(appWindow.getShell(), "Duplicate Database Name",
                        "A database with name '" + dbName + "' already exists.");
                continue;
            }

            // Final copy for the task and callback. The loop breaks right after the task is
            // started.
            final String newDbName = dbName;
            TaskRunner.run(new CreateDatabaseTask(this, con, newDbName), null,
                    new OpenDocumentTask(this, node, newDbName));
            break;
        }

    }

    @Override
    public void dropDatabases(List<DatabaseNode> dbNodes) {
        // A null or empty list returns without a prompt; the first node's connection is the one
        // checked and named.
        if (dbNodes == null || dbNodes.isEmpty()) {
            return;
        }
        final Connection2 con = dbNodes.get(0).getConnection();
        if (con == null) {
            Dialogs.showWarning(appWindow.getShell(), "Drop Databases", "No connection found");
            return;
        }
        final int dialogButton;
        if (dbNodes.size() == 1) {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Drop Database",
                    "Drop database\n"
                            + dbNodes.get(0).getName()
                            + "\non\n"
                            + con.getDisplayName()
                            + " ?\n\nThis operation cannot be undone.",
                    3, new String[] { "&Drop Database", "&Cancel" }, 0);
        } else {
            dialogButton = Dialogs.ask(appWindow.getShell(), "Drop Databases",
                    "Drop " + dbNodes.size() + " databases\non\n" + con.getDisplayName()
                            + "?\n\nThis operation cannot be undone.",
                    3, new String[] { "&Drop Databases", "&Cancel" }, 0);
        }
        if (dialogButton != 0) {
            return;
        }

        // removed is shared between DropDatabasesTask and RestoreTabsTask, which also receives the
        // original nodes.
        final ArrayList removed = new ArrayList<>();
        TaskRunner.run(new DropDatabasesTask(this, dbNodes, removed), null,
                new RestoreTabsTask(this, removed, dbNodes));

    }

    /**
     * Runs a query through the query pipeline.
     * 
     * @return the result of the query pipeline
     */
    @Override
    public boolean runQuery(final Connection2 connection, final String queryStr,
            final String database,
            final QueryCriteria criteria, final String sortStr, final int skip,
            final int limit, final QueryProjection projectionStr, int queryOffset) {
        // This method and each run or apply method below pass their arguments unchanged to the one
        // QueryPipeline instance and return whatever it returns.
        return queryPipeline.runQuery(connection, queryStr, database, criteria, sortStr, skip, limit, projectionStr,
                queryOffset);
    }

    @Override
    public boolean runQueryAsync(final Connection2 connection, final String queryStr,
            final String database,
            final QueryCriteria criteria, final String sortStr, final int skip,
            final int limit, final QueryProjection projectionStr, int queryOffset) {
        return queryPipeline.runQueryAsync(connection, queryStr, database, criteria, sortStr, skip, limit,
                projectionStr,
                queryOffset);
    }

    @Override
    public boolean runQueryFiltered(final Connection2 connection, final String queryStr,
            final String database,
            final QueryCriteria criteria, final String sortStr,
            final boolean sendToServer,
            final int skip, final int limit, final QueryProjection projectionStr, int queryOffset) {
        return queryPipeline.runQueryFiltered(connection, queryStr, database, criteria, sortStr, sendToServer, skip,
                limit, projectionStr, queryOffset);
    }

    @Override
    public boolean runQueryFilteredAsync(final Connection2 connection, final String queryStr,
            final String database,
            final QueryCriteria criteria, final String sortStr,
            final boolean sendToServer,
            final int skip, final int limit, final QueryProjection projectionStr, int queryOffset) {
        return queryPipeline.runQueryFilteredAsync(connection, queryStr, database, criteria, sortStr, sendToServer,
                skip,
                limit, projectionStr, queryOffset);
    }

    @Override
    public void applyQueryList(final Connection2 connection, final String queryStr, final String database,
            final QueryCriteria criteria, List ids, final String state) {
        queryPipeline.applyQueryList(connection, queryStr, database, criteria, ids, state);
    }

    @Override
    public void applyQueryBatch(final Connection2 connection, final String queryStr,
            final String database,
            final QueryCriteria criteria, List changes) {
        queryPipeline.applyQueryBatch(connection, queryStr, database, criteria, changes);
    }

    @Override
    public void applyQueryBatchFlags(final Connection2 connection, final String queryStr,
            final String database,
            final QueryCriteria criteria, List changes, boolean preserveOrder,
            boolean preserveCase) {
        queryPipeline.applyQueryBatchFlags(connection, queryStr, database, criteria, changes, preserveOrder,
                preserveCase);
    }

    @Override
    public void applyQueryOptions(final Connection2 connection, final String query, final String row,
            final QueryCriteria criteria, final QueryOptions options) {
        queryPipeline.applyQueryOptions(connection, query, row, criteria, options);
    }

    @Override
    public void applyQueryOptionsTo(final Connection2 connection, final String queryStr, final String row,
            final QueryCriteria criteria, final QueryOptions options, final String outputCollection) {
        queryPipeline.applyQueryOptionsTo(connection, queryStr, row, criteria, options, outputCollection);
    }

    @Override
    public boolean runQueryOptions(final Connection2 connection, final String queryStr,
            final String database, final QueryCriteria criteria, final QueryOptions options,
            final String connectionId) {
        return queryPipeline.runQueryOptions(connection, queryStr, database, criteria, options, connectionId);
    }

    @Override
    public void resetQuery(QueryCriteria query) {
        queryPipeline.resetQuery(query);
    }

    /**
     * Resets the connection manager.
     */
    @Override
    public void resetConnections() {
        // Delegates to the manager's resetAll; the root list here is not changed.
        connectionManager.resetAll();
    }

    /**
     * @return the connections of the connection manager
     */
    @Override
    public Collection<Connection2> getConnections() {
        // Comes from the connection manager, not from the tree's roots.
        return connectionManager.getAll();
    }

    @Override
    public boolean isCommandAvailable(final CommandId cmd) {
        // True only when getConnectionsFor finds at least one connection for the command.
        return !getConnectionsFor(cmd).isEmpty();
    }

    @Override
    public List<MongoConnectionInfo> getConnectionsFor(final CommandId commandId) {
        // Only commands in QUICK_CONNECT_LIST can have connections. Any other command gets an
        // empty immutable list, so isCommandAvailable is false for it.
        if (!ConnectionManager.QUICK_CONNECT_LIST.contains(commandId)) {
            return Collections.emptyList();
        }
        return connectionManager.getConnectionsByType(commandId);
    }

    /**
     * Queues a close for each connected root, then stops taking new work and waits up to 5
     * seconds. shutdownNow then interrupts any close still running and returns the requests that
     * never started, whose count is logged; after a timely finish that count is 0. The shared
     * thread pools are shut down last.
     */
    public void dispose() {
        for (ConnectionNode selectedNode : getConnectionNodes()) {
            final Connection2 con = selectedNode.getConnection();
            // Roots without a connection, or whose connection is no longer connected, are skipped.
            if (null != con && con.isConnected()) {
                connectionExecutor.submit(() -> {
                    connectionManager.closeConnection(con);
                });
            }
        }
        connectionExecutor.shutdown();
        try {
            if (!connectionExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                Logger.debug("Could not finish closing connections in time, moving on.");
            }
        } catch (InterruptedException e) {
            Logger.warn(e, "An error occurred while trying to close all connections.");
        }

        List<Runnable> remaining = connectionExecutor.shutdownNow();
        Logger.debug("Remaining disconnect requests: " + remaining.size());

        ThreadPools.shutdownAll();
    }

    /**
     * Ends the session: closes the connections, then disposes the main window's shell once the
     * event that asked for the exit has finished.
     */
    public void exit() {
        // dispose runs first and may block the calling thread for up to five seconds. The shell is
        // disposed later through asyncExec, and isDisposed is checked again inside because the
        // shell may already be gone by then.
        dispose();
        final Shell shell = appWindow.getShell();
        if (!shell.isDisposed()) {
            shell.getDisplay().asyncExec(() -> {
                if (!shell.isDisposed()) {
                    shell.dispose();
                }
            });
        }
    }

    /**
     * Asks the update service for a newer version; a silent check reports only when one is found.
     */
    public void checkForUpdates(boolean silent) {
        // A silent check uses the same call as the constructor's startup check.
        if (silent) {
            UpdateManager.getInstance().checkForUpdates();
        } else {
            UpdateManager.getInstance().performManualUpdateCheck();
        }
    }

    /** Puts the databases selected in the connection tree on its clipboard, ready to paste. */
    public void copy(List<DatabaseNode> databases) {
        // Does nothing for an empty list; otherwise the tree copies its databases.
        if (!databases.isEmpty()) {
            appWindow.getViewTree().copyDatabases();
        }
    }

    /** Takes collections that were dropped outside a drop task out of the tree. */
    public void onCollectionsDropped(List collections) {
        // Removes the nodes from the window, then selects each affected database once through
        // refreshCollections. An empty list does nothing.
        if (!collections.isEmpty()) {
            appWindow.removeNodes(collections);
            refreshCollections(collections);
        }
    }

    /**
     * Builds a link from a DBRef field value.
     *
     * @param node the field; a link without target is returned if it doesn't hold a DBRef
     */
    @Override
    public DbRefLink toDbRefLink(final DocumentNode node) {
        // Starts from an empty link with a null id and empty names. That link is returned
        // unchanged unless the field type is DBREF and the value really is a DBRef; both checks
        // are needed because the type tag and the value are separate. Otherwise the id, database
        // and collection come straight from the DBRef, and the database name is null when the
        // reference names none.
        DbRefLink dashboardRedirect = new DbRefLink(null, "", "");
        if (node.getFieldType() != FieldType.DBREF) {
            return dashboardRedirect;
        }

        if (!(node.getValue() instanceof DBRef)) {
            return dashboardRedirect;
        }

        final DBRef reference = (DBRef) node.getValue();
        dashboardRedirect.id = reference.getId();
        dashboardRedirect.databaseName = reference.getDatabaseName();
        dashboardRedirect.collectionName = reference.getCollectionName();

        return dashboardRedirect;
    }

    @Override
    public void fetchValidation(Connection2 connection, String database, String collection,
            Function<ValidationRules, ListenableFuture> onSuccess) {
        // run the download, and show it in UI when its loaded
        final ValidationRules results = new ValidationRules();
        // results is filled by LoadValidationTask and passed to ApplyResultTask, which is also
        // given onSuccess.
        TaskRunner.run(new LoadValidationTask(this, connection, database, collection, results), null,
                new ApplyResultTask(this, results, onSuccess));
    }

    @Override
    public void saveValidation(Connection2 connection, String db, String collection, ValidationRules rules,
            Consumer<Throwable> onFailure) {
        // run the save task, then call onFailure if there is a problem
        TaskRunner.run(new SaveValidationTask(this, connection, db, collection, rules), null,
                new SaveValidationCallback(this, onFailure));
    }

    private static boolean isErrorResponse(final Document response) {
        // A response counts as an error when ok is missing or is not exactly 1.0. Example: {ok:
        // 0.0} is an error and {ok: 1.0} is not.
        return !response.containsKey("ok") || response.getDouble("ok") != 1d;
    }

    /**
     * Ids added by markSuppressed stay until clearSuppressedConnections runs; adding the same id
     * twice keeps one entry.
     */
    private Set<UUID> suppressedConnectionIds = new HashSet<>();

    public void markSuppressed(UUID id) {
        suppressedConnectionIds.add(id);
    }

    public boolean isSuppressed(UUID id) {
        // False for any id that was never added, or that was added before the last clear.
        return suppressedConnectionIds.contains(id);
    }

    public void clearSuppressedConnections() {
        suppressedConnectionIds.clear();
    }
}
