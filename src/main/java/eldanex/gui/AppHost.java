package eldanex.gui;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;
import org.bson.Document;
import org.eclipse.swt.widgets.Shell;

import app.utils.DbRefLink;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionHandler;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionHandler;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.eldanex.gui.index.IndexModel;
import t3.eldanex.gui.reschema.ReschemaAction;
import t3.eldanex.gui.validation.ValidationRules;
import t3.utils.actions.CommandId;
import t3.utils.analytics.AnalyticsTracker;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.preferences.UserPreferences;
import t3.utils.query.QueryCriteria;
import t3.utils.query.QueryOptions;
import t3.utils.query.QueryProjection;
import t3.utils.sqlexport.SqlExporter;
import t3.utils.tasks.TaskManager;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.TableDataSource;

/**
 * The application services that the main window reaches through its controller: the connections
 * and their tree nodes, and the operations on their databases, collections, indexes and queries.
 */
public interface AppHost {

    AnalyticsTracker getAnalyticsTracker();

    UserPreferences getUserPreferences();

    SqlConnectionHandler getVeltaVioFactory();

    MongoRoleManager getSettingsStore();

    Connection2 openNewConnection(boolean showEditor);

    Connection2 connectAndShow(UUID connectionId, boolean showEditor);

    ListenableFuture connectAsync(UUID connectionId, boolean show);

    Connection2 connectById(UUID connectionId);

    Connection2 connect(MongoConnectionInfo connection);

    Connection2 connect(MongoConnectionInfo connection, ConnectOptions preset);

    ListenableFuture connectAsyncById(UUID connectionId);

    ListenableFuture connectAsyncWithOptions(MongoConnectionInfo config, ConnectOptions options);

    void connectInBackground(MongoConnectionInfo conn, ConnectionHandler handler, ConnectOptions options,
            ConnectionOrigin origin);

    boolean disconnect(Connection2 connection);

    void revealNode(Connection2 connection, Object item);

    void refreshDocsView();

    void onShellClosed(Shell shell);

    void applyUpdatePreferences();

    TaskManager getNodeCountTasks();

    SqlExporter getSqlExporter();

    ReschemaAction getGridFsManager();

    void clearCollections(List<CollectionNode> colNodes);

    void dropCollections(List<? extends NamedDataSource> nodes);

    void deleteNodes(List<? extends NamedDataSource> nodes);

    void dropIndexes(List<IndexNode> indexNodes);

    void updateIndexState(List<IndexNode> indexNode, boolean hide);

    void createIndex(Connection2 connection, String database, String coll,
            IndexModel index,
            boolean isShow, String indexState, Function onSuccess,
            Consumer<Throwable> onFail);

    void openIndex(Connection2 connection, String database, String collection,
            String name,
            Function<IndexModel, ListenableFuture> onSuccess);

    Collection2 parseJsonDocument(String json) throws JsonValidationException;

    void renameCollection(CollectionNode collection);

    void renameView(TableDataSource view);

    void createCollection(DatabaseNode nodeToAdd, String name,
            boolean isCapped, long sizeLimit, long maxDocuments, String storageEngineOptions,
            ValidationRules validation, Optional<Document> collation,
            boolean timeSeries, long expireAfterSeconds, TimeSeriesOptions timeSeriesOptions,
            ClusteredIndexOptions clusteredIndex);

    void addGridFsBucket(DatabaseNode db);

    void createDatabase(ConnectionNode node);

    void dropDatabases(List<DatabaseNode> dbNodes);

    boolean runQuery(Connection2 connection, String queryStr,
            String database,
            QueryCriteria criteria, String sortStr, int skip,
            int limit, QueryProjection projectionStr, int queryOffset);

    boolean runQueryAsync(Connection2 connection, String queryStr,
            String database,
            QueryCriteria criteria, String sortStr, int skip,
            int limit, QueryProjection projectionStr, int queryOffset);

    boolean runQueryFiltered(Connection2 connection, String queryStr,
            String database,
            QueryCriteria criteria, String sortStr,
            boolean sendToServer,
            int skip, int limit, QueryProjection projectionStr, int queryOffset);

    boolean runQueryFilteredAsync(Connection2 connection, String queryStr,
            String database,
            QueryCriteria criteria, String sortStr,
            boolean sendToServer,
            int skip, int limit, QueryProjection projectionStr, int queryOffset);

    void applyQueryList(Connection2 connection, String queryStr, String database,
            QueryCriteria criteria, List ids, String state);

    void applyQueryBatch(Connection2 connection, String queryStr,
            String database,
            QueryCriteria criteria, List changes);

    void applyQueryBatchFlags(Connection2 connection, String queryStr,
            String database,
            QueryCriteria criteria, List changes, boolean preserveOrder,
            boolean preserveCase);

    void applyQueryOptions(Connection2 connection, String query, String row,
            QueryCriteria criteria, QueryOptions options);

    void applyQueryOptionsTo(Connection2 connection, String queryStr, String row,
            QueryCriteria criteria, QueryOptions options, String outputCollection);

    boolean runQueryOptions(Connection2 connection, String queryStr,
            String database, QueryCriteria criteria, QueryOptions options,
            String connectionId);

    void resetQuery(QueryCriteria query);

    void resetConnections();

    Collection<Connection2> getConnections();

    boolean isCommandAvailable(CommandId cmd);

    List<MongoConnectionInfo> getConnectionsFor(CommandId commandId);

    DbRefLink toDbRefLink(DocumentNode node);

    void fetchValidation(Connection2 connection, String database, String collection,
            Function<ValidationRules, ListenableFuture> onSuccess);

    void saveValidation(Connection2 connection, String db, String collection, ValidationRules rules,
            Consumer<Throwable> onFailure);
}
