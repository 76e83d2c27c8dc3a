/*
 * Records usage events and passes each one to registered listeners as an event constant plus an
 * optional BSON Document of details. The single enum constant holds all shared state: the listener
 * list, the app version and license type, the Mongo and SQL connection handlers, and the ids of
 * collections already reported. Each public log method builds a small Document from its arguments,
 * often replacing text with a 32-bit hash or a count with a range label. It then calls the private
 * log, which hands that Document to every listener in turn. createGeneralDetails instead builds a
 * full snapshot document, and it needs both connection handlers set through their setters first.
 */
package t3.utils.telemetry;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;
import com.mongodb.MongoException;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseChecker;
import t3.common.edition.FreeEdition;
import t3.common.licensing.registered.AccountVerification;
import t3.common.license.pro.ProLicense;
import app.compare.ComparisonConfig;
import t3.datacompare.model.ComparisonJob;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.command.DataMaskingCommand;
import t3.eldanex.gui.featuretour.FeatureTour;
import t3.items.ItemKind;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import t3.tasks.DataMaskingDetails;
import t3.tasks.TaskEntry;
import app.utils.AppInfo;
import app.utils.CommonUtils;
import app.utils.FeatureFlags;
import app.utils.Platform;
import app.utils.connman.BaseConnection;
import app.utils.connman.ConnectionOrigin;
import t3.utils.connman.errors.ConnectionException;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionHandler;
import t3.utils.connman.version.SimpleVersion;
import t3.utils.display.DpiUtils;
import app.utils.docsview.ActiveViewKind;
import t3.utils.plan.ExplainMode;
import t3.utils.export.ExportJob;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.ExportDataSource;
import t3.utils.process.ProcessRunner;
import t3.utils.savedqueries.bookmarks.model.BookmarkEditResult;
import t3.utils.savedqueries.bookmarks.model.BookmarkOrigin;
import t3.utils.savedqueries.bookmarks.model.BookmarkRegistration;
import t3.utils.history.gui.SavedQueriesTab;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import t3.utils.tree.BucketCollectionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * Builds telemetry event documents and passes them to the registered listeners.
 */
public enum Telemetry {
    /**
     * The single enum constant makes this a process-wide singleton, so every field below is shared
     * by all callers that go through INSTANCE.
     */
    INSTANCE; //Singleton
    
    /**
     * Listeners are kept in registration order, and adding one is synchronized on this list. The
     * list keeps duplicates, so a listener added twice receives every event twice.
     */
    private final List<TelemetryListener> listeners = new ArrayList<>();
    /**
     * Holds ids of the form database.bucket.collection for which logDocumentCount has already sent
     * an event. Nothing in this class removes ids, so they last as long as the enum instance.
     * isCollectionDataAlreadySent reads this set so that callers can skip repeats.
     */
    private Set collectionDataSendPerSession = new HashSet<>();

    /**
     * Copied into the general snapshot as version; it stays null until setAppVersion is called.
     */
    private String appVersion;
    /**
     * Copied into the general snapshot as licenseType; it stays null until setLicenseType is
     * called.
     */
    private String licenseType;
    
    /**
     * Read by createGeneralDetails to count saved Mongo connections. setConnectionManager must run
     * first, or that method throws NullPointerException on the null field.
     */
    private ConnectionManager connectionManager;
    /**
     * Read by createGeneralDetails to count saved SQL connections. setSQLConnectionManager must
     * run before the snapshot is built.
     */
    private SqlConnectionHandler sqlConnectionHandler;

    public void addListener(TelemetryListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public void setConnectionManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public void setSQLConnectionManager(SqlConnectionHandler handler) {
        this.sqlConnectionHandler = handler;
    }

    /**
     * Bare events reach listeners with a null details document, so every listener must accept
     * null.
     */
    private void log(TelemetryEvent event) {
        log(event, null);
    }

    /**
     * Each listener gets the same Document instance in turn, so a listener that changes it changes
     * what later listeners see. With no listeners registered, the event is simply dropped.
     */
    private void log(TelemetryEvent event, Document doc) {
        for (TelemetryListener listener : listeners) {
            listener.receive(event, doc);
        }
    }

    /**
     * Classifies a Mongo connection for the connection events. The local check comes before the
     * network check, and a cloudDB field is written only for network connections. The cloud checks
     * run in the order isAtlasConnection, isDocumentDBConnection, isCosmosDBConnection; a network
     * host that matches only the general provider domains gets cloudDB "other". A host that is on
     * no list is typed "other" and gets no cloudDB field.
     */
    private Document createConnectionDetails(MongoConnectionInfo connection, ConnectionOrigin connectionMode) {
        Document doc = new Document();
        
        String connectionType = "other";
        
        if (isLocalConnection(connection)) {
            connectionType = "local";
        } else if (isNetworkConnection(connection)) {
            connectionType = "network";
            
            if (isAtlasConnection(connection)) {
                doc.append("cloudDB", "atlas");
            } else if (isDocumentDBConnection(connection)) {
                doc.append("cloudDB", "documentdb");
            } else if (isCosmosDBConnection(connection)){
                doc.append("cloudDB", "cosmosdb");
            } else {
                doc.append("cloudDB", "other");
            }
        }
        
        doc.append("type", connectionType);
        // Only a boolean for membership in a shared folder is sent, never the folder itself.
        doc.append("shared", connection.getSharingInfo().getSharedFolder() != null);

        // The mode field appears only when a ConnectionOrigin is given; the failure and disconnect
        // events pass null and so leave it out.
        if (connectionMode != null) {
            doc.append("mode", connectionMode.toString());
        }

        // A DIRECT proxy such as Proxy.NO_PROXY matches neither branch, so the proxy field is left
        // out.
        Proxy proxy = connection.toProxy();
        if (proxy.type() == Proxy.Type.SOCKS) {
            doc.append("proxy", "socks");
        } else if (proxy.type() == Proxy.Type.HTTP) {
            doc.append("proxy", "http");
        }
        
        // Only the name of the authentication mechanism is sent.
        doc.append("authMode", connection.getAuthMechanism().getName());

        return doc;
    }
    
    /**
     * SQL connections have no "other" class and no cloudDB or authMode fields. Anything not judged
     * local is reported as network, and that includes URI-based connections, which the local check
     * always rejects.
     */
    private Document createConnectionDetails(SqlConnection connection) {
        Document doc = new Document();

        String connectionType;

        if (isLocalConnection(connection)) {
            connectionType = "local";
        } else {
            connectionType = "network";
        }

        doc.append("type", connectionType);
        doc.append("shared", connection.getSharingInfo().getSharedFolder() != null);

        Proxy proxy = connection.getProxy();
        if (proxy.type() == Proxy.Type.SOCKS) {
            doc.append("proxy", "socks");
        } else if (proxy.type() == Proxy.Type.HTTP) {
            doc.append("proxy", "http");
        }

        return doc;
    }

    /**
     * Mongo and SQL connections use separate overloads with separate event constants, CONNECTED
     * and SQL_CONNECTED, so listeners can tell the two kinds apart.
     */
    public void logConnected(MongoConnectionInfo connection, ConnectionOrigin connectionMode) {
        Document rt = createConnectionDetails(connection, connectionMode);
        log(TelemetryEvent.CONNECTED, rt);
    }

    /**
     * A null exception still logs the event, only without a message field. Otherwise the text from
     * getMessage is sent unchanged.
     */
    public void logFailedConnection(ConnectionException ex, MongoConnectionInfo connection) {
        Document rt = createConnectionDetails(connection, null);
        if (ex != null) {
            rt.append("message", ex.getMessage());
        }
        log(TelemetryEvent.CONNECTION_FAILED, rt);
    }
    
    public void logConnected(SqlConnection connection) {
        Document rt = createConnectionDetails(connection);
        log(TelemetryEvent.SQL_CONNECTED, rt);
    }
    
    /**
     * The version string is sent as it is passed, without any parsing.
     */
    public void logConnectedVersion(String mongoDbVersion) {
        Document rt = new Document().append("version", mongoDbVersion);
        log(TelemetryEvent.CONNECTED_VERSION, rt);
    }
    
    public void logSQLConnectedVersion(String version) {
        Document rt = new Document().append("version", version);
        log(TelemetryEvent.SQL_CONNECTED_VERSION, rt);
    }

    /**
     * The disconnect events reuse the connection details; for Mongo they carry no mode, because
     * null is passed.
     */
    public void logDisconnected(MongoConnectionInfo connection) {
        Document rt = createConnectionDetails(connection, null);
        log(TelemetryEvent.DISCONNECTED, rt);
    }
    
    public void logDisconnected(SqlConnection connection) {
        Document rt = createConnectionDetails(connection);
        log(TelemetryEvent.SQL_DISCONNECTED, rt);
    }

    /**
     * This method and the ones after it log bare events that record where a connection was opened
     * from.
     */
    public void logOpenedConnectionFromMyConnectionResources() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES);
    }

    public void logOpenedConnectionFromConnectionManagerList() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
    }

    public void logOpenedConnectionFromToolbarDropDown() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN);
    }
    
    public void logOpenedConnectionFromQuickstartPage() {
        log(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE);
    }
    
    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        log(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART);
    }

    public void logColorCodeConnection() {
        log(TelemetryEvent.COLOR_CODE_CONNECTION);
    }
    
    public void logOpenedCollectionView() {
        log(TelemetryEvent.OPENED_COLLECTION_VIEW);
    }
    
    public void logOpenedCollectionViewCustomPageSize() {
        log(TelemetryEvent.OPENED_COLLECTION_VIEW_CUSTOM_PAGE_SIZE);
    }
    
    public void logOpenedViewView() {
        log(TelemetryEvent.OPENED_VIEW_VIEW);
    }
    
    public void logOpenedReferenceView() {
        log(TelemetryEvent.OPENED_REFERENCE_VIEW);
    }

    /**
     * Each boolean is copied into its own field, so a listener can see which parts of the find
     * query were set. mViewTypeLabel is sent as viewType and viewCollection as isView.
     */
    public void logExecutedFindQueryInCollectionView(
                                boolean isQuery, 
                                boolean isProjection, 
                                boolean isSort,
                                boolean isSkip, 
                                boolean isLimit, 
                                boolean isQueryBuilder, 
                                String mViewTypeLabel, 
                                boolean viewCollection, 
                                boolean isAllowDiskUse, 
                                boolean isCollation)
    {
        Document rt = new Document()
            .append("isQuery", isQuery)
            .append("isProjection", isProjection)
            .append("isSort", isSort)
            .append("isSkip", isSkip)
            .append("isLimit", isLimit)
            .append("isQueryBuilder", isQueryBuilder)
            .append("viewType", mViewTypeLabel)
            .append("isView", viewCollection)
            .append("allowDiskUse", isAllowDiskUse)
            .append("isCollation", isCollation);
        log(TelemetryEvent.EXECUTED_FIND_QUERY_IN_COLLECTION_VIEW, rt);
    }
    
    public void logCopyAndPasteItemBetweenConnections() {
        log(TelemetryEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS);
    }
    
    public void logOpenedIndexTab() {
        log(TelemetryEvent.OPENED_INDEX_TAB);
    }
    
    public void logOpenedIntelliShell() {
        log(TelemetryEvent.OPENED_INTELLISHELL);
    }
    
    /**
     * Null file text logs nothing. Otherwise only the 32-bit hash of the contents is sent, so
     * opening identical text twice yields the same number without the text leaving the method.
     */
    public void logOpenedFileInIntelliShell(String fileText) {
        if (fileText == null) {
            return;
        }
        Document doc = new Document("hash", hash(fileText));
        log(TelemetryEvent.OPENED_FILE_IN_INTELLISHELL, doc);
    }
    
    public void logEnabledQueryAssist() {
        log(TelemetryEvent.ENABLED_QUERY_ASSIST);
    }
    
    public void logDisabledQueryAssist() {
        log(TelemetryEvent.DISABLED_QUERY_ASSIST);
    }
    
    /**
     * executionType is stored under executionStyle, and viewType is stored as given.
     */
    public void logExecutedQueryInIntelliShell(String executionType, String viewType) {
        Document rt = new Document()
                .append("executionStyle", executionType)
                .append("viewType", viewType);
        log(TelemetryEvent.EXECUTED_QUERY_IN_INTELLISHELL, rt);
    }
    
    public void logOpenedSqlTab() {
        log(TelemetryEvent.OPENED_SQL_TAB);
    }
    
    /**
     * Follows the same rule as the IntelliShell file event: null content logs nothing, and
     * otherwise only the hash is sent.
     */
    public void logOpenedFileInSqlTab(String content) {
        if (content == null) {
            return;
        }
        Document doc = new Document("hash", hash(content));
        log(TelemetryEvent.OPENED_FILE_IN_SQL_TAB, doc);
    }
    
    /**
     * Here executionType is stored under activeTab, not under executionStyle as in the
     * IntelliShell event.
     */
    public void logExecutedQueryInSqlTab(String executionType, String viewType, String querySource) {
        Document rt = new Document()
                .append("activeTab", executionType)
                .append("viewType", viewType)
                .append("querySource", querySource);
        log(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, rt);
    }
    
    public void logOpenedAggregationScreen() {
        log(TelemetryEvent.OPENED_AGGREGATION_SCREEN);
    }
    
    /**
     * Null text logs nothing; otherwise only the hash of the pipeline file text is sent.
     */
    public void logOpenedFileInAggregationScreen(String fileText) {
        if (fileText == null) {
            return;
        }
        Document doc = new Document("hash", hash(fileText));
        log(TelemetryEvent.OPENED_FILE_IN_AGGREGATION_SCREEN, doc);
    }
    
    /**
     * Unlike the per-stage variants below, this event has no stageNum field, only the total
     * numStages.
     */
    public void logExecutedEntirePipelineInAggregationScreen(int numStages, boolean isRetainResults, String mViewTypeLabel, boolean viewCollection) {
        Document rt = new Document()
                .append("numStages", numStages)
                .append("isRetainResults", isRetainResults)
                .append("viewType", mViewTypeLabel)
                .append("isView", viewCollection);
        log(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, rt);
    }

    /**
     * stageSel is stored under stageNum beside the total numStages; stage 2 of a 5-stage pipeline,
     * for example, gives stageNum 2 and numStages 5.
     */
    public void logExecutedInputToStageInAggregationScreen(int stageSel, int numStages, boolean isRetainResults, String mViewTypeLabel, boolean viewCollection) {
        Document rt = new Document()
            .append("stageNum", stageSel)
            .append("numStages", numStages)
            .append("isRetainResults", isRetainResults)
            .append("viewType", mViewTypeLabel)
            .append("isView", viewCollection); 
        log(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, rt);
    }
    
    /**
     * Uses the same fields as the input-to-stage event; only the event constant differs.
     */
    public void logExecutedOutputFromStageInAggregationScreen(int stageSel, int numStages, boolean isRetainResults, String mViewTypeLabel, boolean viewCollection) {
        Document rt = new Document()
            .append("stageNum", stageSel)
            .append("numStages", numStages)
            .append("isRetainResults", isRetainResults)
            .append("viewType", mViewTypeLabel)
            .append("isView", viewCollection);
        log(TelemetryEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, rt);
    }
    
    public void logOpenedSearchTab() {
        log(TelemetryEvent.OPENED_SEARCH_TAB);
    }
    
    public void logOpenedCreateView() {
        log(TelemetryEvent.OPENED_CREATE_VIEW);
    }
    
    public void logOpenedEditView() {
        log(TelemetryEvent.OPENED_EDIT_VIEW);
    }
    
    public void logOpenedMapReduceScreen() {
        log(TelemetryEvent.OPENED_MAP_REDUCE_SCREEN);
    }
    
    /**
     * Null text logs nothing; otherwise only the hash of the file text is sent.
     */
    public void logOpenedFileInMapReduceScreen(String fileText) {
        if (fileText == null) {
            return;
        }
        Document doc = new Document("hash", hash(fileText));
        log(TelemetryEvent.OPENED_FILE_IN_MAP_REDUCE_SCREEN, doc);
    }
    
    /**
     * querySource is stored under activeTab, both when the builder is opened and when it is
     * executed.
     */
    public void logOpenedVisualQueryBuilder(String querySource) {
        Document rt = new Document().append("activeTab", querySource);
        log(TelemetryEvent.OPENED_VQB, rt);
    }
    
    public void logExecutedVisualQueryBuilder(String querySource) {
        Document rt = new Document().append("activeTab", querySource);
        log(TelemetryEvent.EXECUTED_VQB, rt);
    }
    
    public void logExecutedFullJobInMapReduceScreen(boolean isRetainResults, String mViewTypeLabel) {
        Document rt = new Document()
                .append("isRetainResults", isRetainResults)
                .append("viewType", mViewTypeLabel);
        log(TelemetryEvent.EXECUTED_FULL_JOB_IN_MAP_REDUCE_SCREEN, rt);
    }

    /**
     * phase is stored as a string under stage, unlike the numeric stageNum of the aggregation
     * events.
     */
    public void logExecutedInputToStageInMapReduceScreen(String phase, boolean isRetainResults, String mViewTypeLabel) {
        Document rt = new Document()
                .append("stage", phase)
                .append("isRetainResults", isRetainResults)
                .append("viewType", mViewTypeLabel);
        log(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, rt);
    }
    
    public void logExecutedOutputFromStageInMapReduceScreen(String phase, boolean isRetainResults, String mViewTypeLabel) {
        Document rt = new Document()
                .append("stage", phase)
                .append("isRetainResults", isRetainResults)
                .append("viewType", mViewTypeLabel);
        log(TelemetryEvent.EXECUTED_OUTPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, rt);
    }

    /**
     * Both view kinds are turned into labels by CommonUtils.getViewTypeLabel and sent under from
     * and to.
     */
    public void logSwitchedViewType(ActiveViewKind previousType, ActiveViewKind newType) {
        Document rt = new Document()
                .append("from", CommonUtils.getViewTypeLabel(previousType))
                .append("to", CommonUtils.getViewTypeLabel(newType));
        log(TelemetryEvent.SWITCHED_VIEW_TYPE, rt);
    }
    
    public void logOpenedStoredJsManager() {
        log(TelemetryEvent.OPENED_STORED_JS_MANAGER);
    }
    
    public void logOpenedSqlImportTab() {
        log(TelemetryEvent.OPENED_SQL_IMPORT_TAB);
    }
    
    public void logOpenedMigrationFromSqlTab() {
        log(TelemetryEvent.OPENED_MIGRATION_FROM_SQL_TAB);
    }
    
    public void logOpenedMigrationToSqlTab() {
        log(TelemetryEvent.OPENED_MIGRATION_TO_SQL_TAB);
    }
    
    public void logHackoladeSqlMigrationFileAdded() {
        log(TelemetryEvent.HACKOLADE_SQL_MIGRATION_FILE_ADDED);
    }
    
    public void logHackoladeSqlMigrationStarted() {
        log(TelemetryEvent.HACKOLADE_SQL_MIGRATION_STARTED);
    }
    
    public void logOpenedUsersTab() {
        log(TelemetryEvent.OPENED_USERS_TAB);
    }
    
    public void logOpenedRolesTab() {
        log(TelemetryEvent.OPENED_ROLES_TAB);
    }
    
    public void logOpenedGridFsTab() {
        log(TelemetryEvent.OPENED_GRIDFS_TAB);
    }
    
    public void logOpenedDataCompareAndSync() {
        log(TelemetryEvent.OPENED_DATA_COMPARE_AND_SYNC);
    }

    /**
     * Builds one sub-document per comparison config, in the order getComparisons returns them, and
     * sends them all as the comparisons list in a single event. A job with no comparisons still
     * logs an event, with an empty list.
     */
    public void logRanComparisonInDataCompareAndSync(ComparisonJob comparisonContext) {
        List<Document> comparisonDetails = new ArrayList<>();
        for (ComparisonConfig config : comparisonContext.getComparisons()) {
            // matchOn is "ID" when isMatchOnId is true and "SELECTED_FIELDS" otherwise.
            // numSelectedFields counts the effective match fields in both cases.
            String matchOn = config.isMatchOnId() ? "ID" : "SELECTED_FIELDS";
            int numSelectedFields = config.getEffectiveMatchFields().size();
            String compare = config.getCompareMode().toString();
            int numSpecifiedFields = config.getComparisonFields().size();
            int numIgnoredFields = config.getIgnoredFields().size();
            int batchSize = config.getBatchSize();
            // Only whether each side has a filter is sent, never the filter itself.
            boolean isSourceFilter = !CommonUtils.isEmpty(config.getSourceConfig().getFilter());
            boolean isTargetFilter = !CommonUtils.isEmpty(config.getTargetConfig().getFilter());
            // Objects.equals treats two null filters as equal, so a comparison with no filter on
            // either side reports isSameFilter true.
            boolean isSameFilter = Objects.equals(config.getSourceConfig().getFilter(), config.getTargetConfig().getFilter());

            Document rt = new Document()
                    .append("matchOn", matchOn)
                    .append("numSelectedFields", numSelectedFields)
                    .append("compare", compare)
                    .append("numSpecifiedFields", numSpecifiedFields)
                    .append("numIgnoredFields", numIgnoredFields)
                    .append("batchSize", batchSize)
                    .append("isSourceFilter", isSourceFilter)
                    .append("isTargetFilter", isTargetFilter)
                    .append("isSameFilter", isSameFilter)
                    .append("treatNumbersEqually", config.isNumbersEqual());

            comparisonDetails.add(rt);
        }
    
        Document doc = new Document("comparisons", comparisonDetails);
    
        log(TelemetryEvent.RAN_COMPARISON_IN_DATA_COMPARE_AND_SYNC, doc);
    }
    
    public void logOpenedSchemaExplorer() {
        log(TelemetryEvent.OPENED_SCHEMA_EXPLORER);
    }
    
    /**
     * inputN is stored under analyzeN next to the analyze mode, followed by three flags.
     */
    public void logRanAnalysisInSchemaExplorer(String analyze, int inputN, boolean omitArrayElement, boolean query, boolean sort) {
        Document rt = new Document()
                .append("analyze", analyze)
                .append("analyzeN", inputN)
                .append("isOmitArrayElements", omitArrayElement)
                .append("isQuery", query)
                .append("isSort", sort);
        log(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, rt);
    }

    /**
     * sqlFormat is always "N/A" for this import event, while the SQL migration events send a real
     * format name.
     */
    public void logExecutedImport(String importType, boolean isPastedInText) {
        Document rt = new Document()
                .append("sourceFormat", importType)
                .append("isFromClipboard", isPastedInText)
                .append("sqlFormat","N/A");
        log(TelemetryEvent.EXECUTED_IMPORT, rt);
    }
    
    /**
     * name() gives the enum constant's name, and a null format throws NullPointerException.
     */
    public void logExecutedMigrationFromSql(SqlFormat sqlFormat) {
        Document rt = new Document().append("sqlFormat", sqlFormat.name());
        log(TelemetryEvent.EXECUTED_MIGRATION_FROM_SQL, rt);
    }
    
    /**
     * The two counts go under numberOfExportUnits and numberOfIncrementalUnits, the same keys the
     * executed export event uses.
     */
    public void logExecutedMigrationToSql(SqlFormat sqlFormat, int exportDescriptorCount, int invalidExportDescriptorCount) {
        Document details = new Document()
                .append("sqlFormat", sqlFormat.name())
                .append("numberOfExportUnits", exportDescriptorCount)
                .append("numberOfIncrementalUnits", invalidExportDescriptorCount);
        log(TelemetryEvent.EXECUTED_MIGRATION_TO_SQL, details);
    }
    
    public void logExecutedReschema(int numOfTables) {
        Document details = new Document().append("numUnits", numOfTables);
        log(TelemetryEvent.EXECUTED_RESCHEMA, details);    
    }
    
    /**
     * The details come from createExportTelemetryDetails, and the origin text is passed through
     * unchanged.
     */
    public void logOpenExportTab(List<ExportDataSource> selectedTables, ExportFormat exportFormat, String substr) {
        Document details = createExportTelemetryDetails(selectedTables, exportFormat, substr);
        log(TelemetryEvent.OPENED_EXPORT_TAB, details);
    }

    /**
     * Returns a document with the export format's constant name, the list of source kinds and the
     * origin text; toList yields an unmodifiable list.
     */
    private Document createExportTelemetryDetails(List<ExportDataSource> selectedTables, ExportFormat exportFormat, String substr) {
        // Only the kinds of the sources are sent (such as "Collection"), in the order they were selected.
        List<String> exportSources = selectedTables.stream().map(ExportDataSource::getTypeName).toList();
        return new Document("format", exportFormat.name()).append("exportSources", exportSources).append("origin", substr);
    }

    public void logExecutedExport(ExportJob job, List<?> exportDetails) {
        Document details = createExportExecutionDetails(job, exportDetails);
        log(TelemetryEvent.EXECUTED_EXPORT, details);
    }

    /**
     * Counts the job's units whose isIncrementalExecution is true. A job with 5 units of which 2
     * are incremental, for example, gives numberOfExportUnits 5 and numberOfIncrementalUnits 2.
     * exportDetails is stored as given.
     */
    private Document createExportExecutionDetails(ExportJob job, List<?> exportDetails) {
        int numOfIncrementals = (int) job.getUnits().stream().filter(ExportDescriptor::isIncrementalExecution).count();
        return new Document()
                .append("numberOfExportUnits", job.getUnits().size())
                .append("numberOfIncrementalUnits", numOfIncrementals)
                .append("exportDetails", exportDetails);
    }
    
    /**
     * The database's server is identified only by the hash of its server key, so the same server
     * yields the same number across events without the key itself being sent.
     */
    private Document createDatabaseCountDetails(DatabaseNode database, int numCollections) {
        return new Document().append("hash", hash(database.getOwner().getConnection().getServerKey())).append("count", numCollections);
    }
    
    public void logDatabaseCount(DatabaseNode database, int numCollections) {
        Document details = createDatabaseCountDetails(database, numCollections);
        log(TelemetryEvent.DATABASE_COUNT, details);
    }
    
    /**
     * The hash input is the server key, a dot, then the collection name. Collections with the same
     * name on different servers therefore hash to different numbers.
     */
    private Document createCollectionCountDetails(CollectionNode collection, int numDocuments) {
        return new Document().append("hash", hash(collection.getConnectionNode().getConnection().getServerKey() + "." + collection.getName())).append("count", numDocuments);
    }
    
    public void logCollectionCount(CollectionNode collection, int numDocuments) {
        Document details = createCollectionCountDetails(collection, numDocuments);
        log(TelemetryEvent.COLLECTION_COUNT, details);
    }
    
    /**
     * Lets callers skip logDocumentCount for a collection already reported; logDocumentCount does
     * not make this check itself.
     */
    public boolean isCollectionDataAlreadySent(String id) {
        return collectionDataSendPerSession.contains(id);
    }
    
    /**
     * Sends only the size range, never the id. The id is recorded after the event, so
     * isCollectionDataAlreadySent returns true from then on. Calling this twice for one id sends
     * two events.
     */
    public void logDocumentCount(BucketCollectionNode mc, int numDocuments) {
        String id = mc.getDatabase().getName() + "." + mc.getBucketName() + "." + mc.getName();
        Document details = new Document().append("countRange", getBucket(numDocuments));
        log(TelemetryEvent.DOCUMENT_COUNT, details);

        collectionDataSendPerSession.add(id);
    }
    
    /**
     * Maps a document count to a range label. The first row is special-cased to "<1000". Every
     * other row matches from its inclusive lower bound to its exclusive upper bound and is
     * labelled lower-upper. For example, 999 gives "<1000", 1000 gives "1000-10000", and 250000
     * gives "100000-1000000". A count of 2000000000 passes every row and gives ">1000000000".
     * Negative counts also give "<1000".
     */
    private static String getBucket(long numDocuments) {
        long[][] buckets =
            {
                {0, 1000},
                {1000, 10000},
                {10000, 100000},
                {100000, 1000000},
                {1000000, 10000000},
                {10000000, 100000000},
                {100000000, 1000000000}
            };
        for (int i = 0; i < buckets.length; i++) {
            if (buckets[i][0] == 0) {
                if (numDocuments < buckets[i][1]) {
                    return "<1000";
                }
            } else if (numDocuments >= buckets[i][0] && numDocuments < buckets[i][1]) {
                return buckets[i][0] + "-" + buckets[i][1];
            }
        }
        return ">1000000000";
    }

    public void logInlineEditStarted() {
        log(TelemetryEvent.INLINE_EDIT_STARTED);
    }

    /**
     * currentLanguage is stored under the key "current language", which contains a space, next to
     * parentTab.
     */
    public void logOpenedQueryCodeTab(String parentTab, String currentLanguage) {
        Document rt = new Document()
                .append("parentTab", parentTab)
                .append("current language", currentLanguage);
        log(TelemetryEvent.OPEN_QUERY_CODE_SUBTAB, rt);
    }

    public void logQueryCodeSwitchComboLanguage(String parentTab, String previousLanguage, String newLanguage){
        Document rt = new Document().append("parentTab", parentTab)
                .append("from", previousLanguage)
                .append("to", newLanguage);

        log(TelemetryEvent.QUERY_CODE_SWITCHED_LANGUAGE_DETAILS,rt);
    }

    /**
     * The icon id is sent unchanged under toolIconId.
     */
    public void logClickOnToolbarIcon(String toolIconId) {
        Document rt = new Document().append("toolIconId", toolIconId);

        log(TelemetryEvent.TOOLBAR_ICON_CLICK, rt);
    }

    public void logOpenedCurrentOps() {
        log(TelemetryEvent.OPENED_CURRENT_OPS);
    }

    /**
     * A null exception still logs the event, with an empty details document; otherwise the Mongo
     * error code and message are sent.
     */
    public void logFailedReadingCurrentOps(MongoException e) {
        Document rt = new Document();
        if (e != null) {
            rt.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(TelemetryEvent.FAILED_READING_CURRENT_OPS, rt);
    }

    /**
     * location is stored under action, next to result.
     */
    public void logNonCommercialRestrictionsOnConnectionsDialogShown(String location, String result) {
        Document rt = new Document().append("action", location).append("result", result);
        log(TelemetryEvent.NON_COMMERCIAL_RESTRICTIONS_ON_CONNECTIONS_DIALOG_SHOWN, rt);
    }

    public void logNonCommercialRestrictionsOnSelectConnectionsWizardAction(String action) {
        Document rt = new Document().append("action", action);
        log(TelemetryEvent.NON_COMMERCIAL_RESTRICTIONS_ON_SELECT_CONNECTIONS_WIZARD_ACTION, rt);
    }

    /**
     * The exit code is sent as given, next to the from and to version strings.
     */
    public void logUpdateDownload(String fromVersion, String toVersion, int exitCode) {
        Document rt = new Document()
                .append("updatingFromVersion", fromVersion)
                .append("updatingToVersion", toVersion)
                .append("exitCode", exitCode);

        log(TelemetryEvent.UPDATE_DOWNLOAD, rt);
    }

    public void logChangedDefaultCollectionView(String previousViewType, String newViewType) {
        Document rt = new Document()
                .append("previousViewType", previousViewType)
                .append("newViewType", newViewType);

        log(TelemetryEvent.DEFAULT_COLLECTION_VIEW_CHANGED, rt);
    }

    /**
     * The explain verbosity is sent as its toString text; the executed event below uses the same
     * field.
     */
    public void logExplainFailed(ExplainMode planVerbosity) {
        Document rt = new Document()
                .append("verbosity", planVerbosity.toString());
        log(TelemetryEvent.EXPLAIN_FAILED, rt);
    }

    public void logExplainExecuted(ExplainMode planVerbosity) {
        Document rt = new Document()
                .append("verbosity", planVerbosity.toString());
        log(TelemetryEvent.EXPLAIN_EXECUTED, rt);
    }

    /**
     * createdNew is sent under isNewTarget.
     */
    public void logReschemaAddedTarget(boolean createdNew) {
        Document rt = new Document()
                .append("isNewTarget", createdNew);
        log(TelemetryEvent.RESCHEMA_ADDED_TARGET, rt);
    }

    /**
     * launch is "scheduled" when isCron is true and "manual" otherwise; the type comes from the
     * task entry.
     */
    public void logTaskExecuted(TaskEntry taskType, boolean isCron) {
        Document rt = new Document()
                .append("type", taskType.getType())
                .append("launch", isCron ? "scheduled" : "manual");
        log(TelemetryEvent.TASK_EXECUTED, rt);
    }

    /**
     * The list goes under type and the map under schedule, both stored as given.
     */
    public void logTaskScheduled(List<String> numOfTasks, Map<String, String> cronPeriods) {
        Document rt = new Document()
                .append("type", numOfTasks)
                .append("schedule", cronPeriods);
        log(TelemetryEvent.TASK_SCHEDULED, rt);
    }

    public void logTaskSchedulerOpened(List<String> numOfTasks) {
        Document rt = new Document()
                .append("type", numOfTasks);
        log(TelemetryEvent.OPENED_TASK_SCHEDULER, rt);
    }

    /**
     * The map is stored unchanged under type.
     */
    public void logTasksCloned(Map<String, Integer> mappings) {
        Document rt = new Document().append("type", mappings);
        log(TelemetryEvent.TASKS_CLONED, rt);
    }

    public void logDataMaskingOpened() {
        log(TelemetryEvent.OPENED_DATA_MASKING_TAB);
    }

    public void logIntelliShellScriptTabOpened() {
        log(TelemetryEvent.OPENED_INTELLISHELL_SCRIPT_TAB);
    }

    public void logDataMaskingExecuted(List<DataMaskingCommand> commands) {
        Document details = DataMaskingDetails.toDocument(commands);
        log(TelemetryEvent.EXECUTED_DATA_MASKING, details);
    }

    /**
     * Builds one document and picks the event from runAll: RUN_ALL_TASK_UNITS when it is true,
     * RUN_SELECTED_UNITS when it is false.
     */
    public void logRunTaskUnits(String taskName, String specification, boolean runAll) {
        Document rt = new Document()
                .append("taskTab", taskName)
                .append("runType", specification);

        if (runAll) {
            log(TelemetryEvent.RUN_ALL_TASK_UNITS, rt);
        } else {
            log(TelemetryEvent.RUN_SELECTED_UNITS, rt);
        }
    }

    /**
     * The unit id is sent in its string form, so unitId must be non-null. The command is sent as
     * the description from DataMaskingDetails.describeCommand.
     */
    public void logDataMaskingCmdExecuted(UUID unitId, DataMaskingCommand dataMaskingCommand) {
        Document rt = new Document();
        rt.put("unitID", unitId.toString());
        rt.put("executed_command", DataMaskingDetails.describeCommand(dataMaskingCommand));
        log(TelemetryEvent.EXECUTED_DATA_MASKING_COMMAND, rt);
    }

    /**
     * The shown and dismissed events send the same two fields, while the link event sends the
     * clicked link text in place of the banner text.
     */
    public void logInAppBannerShown(String notificationKey, String bannerText) {
        Document rt = new Document("bannerText", bannerText)
                .append("notificationKey", notificationKey);

        log(TelemetryEvent.INAPP_BANNER_SHOWN, rt);
    }

    public void logInAppBannerDismissed(String notificationKey, String bannerText) {
        Document rt = new Document("bannerText", bannerText)
                .append("notificationKey", notificationKey);

        log(TelemetryEvent.INAPP_BANNER_DISMISS_CLICKED, rt);
    }

    public void logInAppBannerLinkClicked(String notificationKey, String textLink) {
        Document rt = new Document("linkClicked", textLink)
                .append("notificationKey", notificationKey);

        log(TelemetryEvent.INAPP_BANNER_LINK_CLICKED, rt);
    }

    /**
     * Runs the action first and logs BOOKMARK_ADDED only if it returns true. The action's result
     * is returned so callers can act on it, and a false result logs nothing.
     */
    public boolean logBookmarkAdded(SavedQueriesTab tab, BookmarkRegistration origin, Supplier<Boolean> action) {
        if (action.get()) {
            logBookmarkEvent(tab, origin, TelemetryEvent.BOOKMARK_ADDED);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs BOOKMARK_ADDED directly, without running any action.
     */
    public void logBookmarkAdded(SavedQueriesTab tab, BookmarkRegistration origin) {
        logBookmarkEvent(tab, origin, TelemetryEvent.BOOKMARK_ADDED);
    }

    /**
     * Logs the opening of the edit dialog at once, then registers a callback that logs
     * BOOKMARK_EDITED when the future completes with a saved result. If the future is already
     * done, the callback runs during this call. If it completes exceptionally, thenAccept skips
     * the callback and no edited event is sent.
     */
    public void logEditBookmarkOpenedAndBookmarkEdited(SavedQueriesTab tab, BookmarkRegistration origin, CompletableFuture<BookmarkEditResult> action) {
        logEditBookmarkOpened(tab, origin);
        action.thenAccept(v -> {
            if (v.isSaved()) {
                INSTANCE.logBookmarkEdited(tab, origin, v);
            }
        });
    }

    public void logEditBookmarkOpened(SavedQueriesTab tab, BookmarkRegistration origin) {
        logBookmarkEvent(tab, origin, TelemetryEvent.OPEN_EDIT_BOOKMARK);
    }

    /**
     * Passes the edit result on so that the details include isBookmarkChanged.
     */
    public void logBookmarkEdited(SavedQueriesTab tab, BookmarkRegistration origin, BookmarkEditResult v) {
        logBookmarkEvent(tab, origin, TelemetryEvent.BOOKMARK_EDITED, v);
    }

    private void logBookmarkEvent(SavedQueriesTab tab, BookmarkRegistration origin, TelemetryEvent event) {
        logBookmarkEvent(tab, origin, event, null);
    }

    /**
     * A null tab or origin logs nothing. isBookmarkChanged is added only when a result is given,
     * and it is true only for BOOKMARK_SAVED_AND_CHANGED. The added and opened events pass null,
     * so they leave the field out.
     */
    private void logBookmarkEvent(SavedQueriesTab tab, BookmarkRegistration origin, TelemetryEvent event, BookmarkEditResult result) {
        if (tab == null || origin == null) {
            return;
        }
        Document doc = new Document("parentTab", tab.getTabName())
                .append("registeredFrom", origin.getLocation())
                .append("method", origin.getMethod());
        if (result != null) {
            doc.append("isBookmarkChanged", result == BookmarkEditResult.BOOKMARK_SAVED_AND_CHANGED);
        }
        log(event, doc);
    }

    /**
     * Caps each step time at 99,999 ms in place, which changes the caller's array, then sends the
     * array as text from Arrays.toString. For example, {1200, 150000} is sent as "[1200, 99999]".
     * A null array logs nothing, and tour must be non-null.
     */
    public void logFeatureTourUsage(FeatureTour tour, long[] msToNextStep) {
        if (msToNextStep == null) {
            return;
        }
        for (int i = 0; i < msToNextStep.length; i++) {
            if (msToNextStep[i] > 99_999L) {
                msToNextStep[i] = 99_999L;
            }
        }
        Document doc = new Document("tourId", tour.toString()).append("stepsTimes", Arrays.toString(msToNextStep));
        log(TelemetryEvent.FEATURE_TOUR_SHOWN, doc);
    }

    /**
     * Uses the same null guard and fields as logBookmarkEvent, but takes a BookmarkOrigin and
     * never adds isBookmarkChanged.
     */
    public void logBookmarkApplied(SavedQueriesTab tab, BookmarkOrigin origin) {
        if (tab == null || origin == null) {
            return;
        }
        Document doc = new Document("parentTab", tab.getTabName())
                .append("registeredFrom", origin.getLocation())
                .append("method", origin.getMethod());
        log(TelemetryEvent.BOOKMARK_APPLIED, doc);
    }

    /**
     * tab must be non-null, because its name is read directly.
     */
    public void logHistoryItemApplied(SavedQueriesTab tab) {
        Document doc = new Document("parentTab", tab.getTabName());
        log(TelemetryEvent.HISTORY_ITEM_APPLIED, doc);
    }

    /**
     * registeredFrom is always "Run button" for this event.
     */
    public void logBookmarkExecuted(String parentTabName, boolean isBookmarkChanged) {
        Document doc = new Document("parentTab", parentTabName);
        doc.append("registeredFrom", "Run button");
        doc.append("isBookmarkChanged", isBookmarkChanged);
        log(TelemetryEvent.BOOKMARK_EXECUTED, doc);
    }

    public void logCreateNewSharedFolder() {
        log(TelemetryEvent.CREATE_SHARED_FOLDER_OPENED);
    }

    /**
     * selectedResources is stored under resourceCount. The error list is added only when it is
     * non-empty, and errors must be non-null because isEmpty is called on it.
     */
    public void logCreateNewSharedFolderFinished(Map<String, Integer> selectedResources, int size, boolean success, List<String> errors) {
        Document rt = new Document("resourceCount", selectedResources);
        rt.append("userCount", size);
        rt.append("success", success);
        if (!errors.isEmpty()) {
            rt.append("error", errors);
        }

        log(TelemetryEvent.CREATE_SHARED_FOLDER_FINISHED, rt);
    }

    public void logManageUserRoleForSharedFolderOpened() {
        log(TelemetryEvent.MANAGE_SHARED_FOLDER_USER_ROLES_OPENED);
    }

    /**
     * The error list is added only when it is non-empty, and errors must be non-null.
     */
    public void logUserRoleChangedForSharedFolder(boolean success, List<String> errors) {
        Document rt = new Document("success", success);

        if (!errors.isEmpty()) {
            rt.append("error", errors);
        }
        
        log(TelemetryEvent.MANAGE_SHARED_FOLDER_USER_ROLES_ATTEMPTED, rt);
    }

    public void logEmailVerificationBannerOpened(String location) {
        Document rt = new Document("location", location);
        log(TelemetryEvent.EMAIL_VERIFICATION_PROMPT_ATTEMPTED, rt);
    }

    public void logRefreshServerResourcesClicked() {
        log(TelemetryEvent.REFRESH_RESOURCE_INFO_PANE_ATTEMPT);
    }

    /**
     * isDisabled is sent under teamSharingDisabled.
     */
    public void logDisableTeamSharingFromPreference(boolean isDisabled) {
        Document rt = new Document("teamSharingDisabled", isDisabled);
        log(TelemetryEvent.DISABLE_TEAM_SHARING_PREFERENCE_TAB, rt);
    }

    /**
     * Only the description of the item kind is sent.
     */
    public void logQuickShareInvitationOpened(ItemKind itemKind) {
        Document rt = new Document("type", itemKind.getDescription());
        log(TelemetryEvent.QUICKSHARE_SEND_INVITE_OPENED, rt);
    }

    public void logOnQuickShareInvitationSent(ItemKind itemKind, int selectedUsers,
            boolean success) {
        Document rt = new Document("type", itemKind.getDescription());
        rt.append("userCount", selectedUsers);
        rt.append("success", success);

        log(TelemetryEvent.QUICKSHARE_SEND_INVITE_FINISHED, rt);
    }

    /**
     * The success flag is stored under sharedFolder. The reject variant below uses the same
     * layout, with rejected and rejectAll.
     */
    public void logQuickShareAcceptInvite(boolean success, ItemKind itemKind, boolean isAccepted, boolean isAll) {
        Document rt = new Document("sharedFolder", success);
        rt.append("type", itemKind.getDescription());
        rt.append("accepted", isAccepted);
        rt.append("acceptAll", isAll);

        log(TelemetryEvent.QUICKSHARE_ACCEPT_INVITE, rt);
    }

    public void logQuickShareRejectInvite(boolean success, ItemKind itemKind, boolean isRejected, boolean isAll) {
        Document rt = new Document("sharedFolder", success);
        rt.append("type", itemKind.getDescription());
        rt.append("rejected", isRejected);
        rt.append("rejectAll", isAll);

        log(TelemetryEvent.QUICKSHARE_REJECT_INVITE, rt);
    }

    public void logInAppRegistrationBrowserLaunch() {
        log(TelemetryEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_BROWSER_LAUNCH);
    }

    public void logInAppRegistrationCancelPressed(String currentPage) {
        Document rt = new Document("currentPage", currentPage);
        log(TelemetryEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_CANCEL_PRESSED, rt);
    }

    /**
     * The flag is sent under trialDisabled.
     */
    public void logDisableTrialConfirmationDialogShown(boolean b) {
        Document rt = new Document("trialDisabled", b);
        log(TelemetryEvent.DISABLE_TRIAL_CONFIRMATION_DIALOG_SHOWN, rt);        
    }

    public void logDisabledQueryAssistByDefaultForNewIntelliShellTabs() {
        log(TelemetryEvent.DISABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
    }

    public void logEnabledQueryAssistByDefaultForNewIntelliShellTabs() {
        log(TelemetryEvent.ENABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
    }

    /**
     * The index methods below each log a bare event with no details.
     */
    public void logIndexOpen() {
        log(TelemetryEvent.INDEX_OPEN);
    }

    public void logIndexAdd() {
        log(TelemetryEvent.INDEX_ADD);
    }

    public void logIndexModify() {
        log(TelemetryEvent.INDEX_MODIFY);
    }

    public void logIndexDrop() {
        log(TelemetryEvent.INDEX_DROP);
    }

    public void logIndexHide() {
        log(TelemetryEvent.INDEX_HIDE);
    }

    public void logIndexUnHide() {
        log(TelemetryEvent.INDEX_UNHIDE);
    }

    public void logIndexCopy() {
        log(TelemetryEvent.INDEX_COPY);
    }

    public void logIndexPaste() {
        log(TelemetryEvent.INDEX_PASTE);
    }

    public void logCreateIndex() {
        log(TelemetryEvent.CREATE_INDEX);
    }

    public void logDropAndRecreateIndex() {
        log(TelemetryEvent.DROP_AND_RECREATE_INDEX);
    }

    /**
     * registeredFrom is sent as given; the validator change events that follow carry no details.
     */
    public void logValidatorOpen(String registeredFrom) {
        Document rt = new Document("registeredFrom", registeredFrom);
        log(TelemetryEvent.VALIDATOR_OPEN, rt);
    }

    public void logValidatorAdded() {
        log(TelemetryEvent.VALIDATION_ADDED);
    }

    public void logValidatorModified() {
        log(TelemetryEvent.VALIDATION_MODIFIED);
    }

    public void logValidatorSavedNoChanges() {
        log(TelemetryEvent.VALIDATION_SAVED_WITH_NO_CHANGES);
    }

    public void logServerStatusSuccessful() {
        log(TelemetryEvent.SERVER_STATUS_SUCCESSFUL);
    }

    /**
     * As with current ops, a null exception gives an empty document but the event is still logged.
     * The same pattern repeats for server status charts and build info.
     */
    public void logFailedReadingServerStatus(MongoException e) {
        Document rt = new Document();
        if (e != null) {
            rt.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(TelemetryEvent.FAILED_READING_SERVER_STATUS, rt);
    }

    public void logServerStatusChartsSuccessful() {
        log(TelemetryEvent.SERVER_STATUS_CHARTS_SUCCESSFUL);
    }

    public void logFailedReadingServerStatusCharts(MongoException e) {
        Document rt = new Document();
        if (e != null) {
            rt.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(TelemetryEvent.FAILED_READING_SERVER_STATUS_CHARTS, rt);
    }

    public void logServerBuildInfoSuccessful() {
        log(TelemetryEvent.SERVER_BUILD_INFO_SUCCESSFUL);
    }

    public void logFailedReadingServerBuildInfo(MongoException e) {
        Document rt = new Document();
        if (e != null) {
            rt.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(TelemetryEvent.FAILED_READING_SERVER_BUILD_INFO, rt);
    }

    /**
     * Every AI helper event carries registeredFrom as given.
     */
    public void logAiHelperOpened(String registeredFrom) {
        Document rt = new Document("registeredFrom", registeredFrom);
        log(TelemetryEvent.AI_HELPER_OPENED, rt);
    }

    public void logAiHelperSettingsOpened(String registeredFrom) {
        Document rt = new Document("registeredFrom", registeredFrom);
        log(TelemetryEvent.AI_HELPER_SETTINGS_OPEN, rt);
    }

    /**
     * errorCode and message are stored as given, even when null.
     */
    public void logAiHelperError(String registeredFrom, Integer errorCode, String message) {
        Document rt = new Document("registeredFrom", registeredFrom);
        rt.append("errorCode", errorCode);
        rt.append("message", message);
        log(TelemetryEvent.AI_HELPER_ERROR, rt);
    }

    public void logAiHelperAskQuestion(String registeredFrom) {
        Document rt = new Document("registeredFrom", registeredFrom);
        log(TelemetryEvent.AI_HELPER_ASK_QUESTION, rt);
    }

    public void logCollectionHistoryTreeItemClick() {
        log(TelemetryEvent.COLLECTION_HISTORY_TREE_ITEM_CLICK);
    }

    /**
     * The count is sent under restore_count, and the conflict and summary events below use their
     * own snake_case keys.
     */
    public void logCollectionHistoryRestoreOperationInit(long countToRestore) {
        log(TelemetryEvent.COLLECTION_HISTORY_RESTORE_OPERATION_INIT, new Document("restore_count", countToRestore));
    }

    public void logCollectionHistoryResolveConflictDialogOpen(long countOfConflicts) {
        log(TelemetryEvent.COLLECTION_HISTORY_RESOLVE_CONFLICT_DIALOG_OPEN, new Document("conflicts_count", countOfConflicts));
    }

    public void logCollectionHistorySummaryTableHasRecordsOnFirstOpen(int summaryTableAmountRecords) {
        log(TelemetryEvent.COLLECTION_HISTORY_SUMMARY_TABLE_HAS_RECORDS_ON_OPEN, new Document("summary_table_amount_records", summaryTableAmountRecords));
    }

    /**
     * The collection history enablement events carry no details; each source has its own constant.
     */
    public void logCollectionHistoryEnabledViaPrefTabGlobally() {
        log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_VIA_PREF_TAB_GLOBALLY);
    }

    public void logCollectionHistoryEnabledViaSuggestDialog() {
        log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_VIA_FIRST_TIME_SUGGEST_DIALOG);
    }

    public void logCollectionHistoryEnabledForSpecificConnection() {
        log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_FOR_SPECIFIC_CONNECTION);
    }

    public void logQueryProfilerOnSuccess() {
        log(TelemetryEvent.QUERY_PROFILER_ON_SUCCESS);
    }

    public void logQueryProfilerOffSuccess() {
        log(TelemetryEvent.QUERY_PROFILER_OFF_SUCCESS);
    }

    /**
     * The error text is sent under error, and the off variant below does the same.
     */
    public void logQueryProfilerOnFailed(String error) {
        log(TelemetryEvent.QUERY_PROFILER_ON_FAILED, new Document("error", error));
    }

    public void logQueryProfilerOffFailed(String error) {
        log(TelemetryEvent.QUERY_PROFILER_OFF_FAILED, new Document("error", error));
    }

    /**
     * From here on, the profiler methods log bare events for the permission level, entry point,
     * action and server topology.
     */
    public void logQueryProfilerWithViewAndEdit() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_VIEW_AND_EDIT);
    }

    public void logQueryProfilerWithViewOnly() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_VIEW_ONLY);
    }

    public void logQueryProfilerWithEditOnly() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_EDIT_ONLY);
    }

    public void logQueryProfilerWithNoPermission() {
        log(TelemetryEvent.QUERY_PROFILER_WITH_NO_PERMISSION);
    }

    public void logQueryProfilerFromConnectionTreeDatabase() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_DATABASE);
    }

    public void logQueryProfilerFromConnectionTreeCollection() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_COLLECTION);
    }
    public void logQueryProfilerFromShellMenuDatabase() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_SHELL_MENU_DATABASE);
    }
    public void logQueryProfilerFromShellMenuCollection() {
        log(TelemetryEvent.QUERY_PROFILER_FROM_SHELL_MENU_COLLECTION);
    }

    public void logQueryProfilerOpenExplainPlan() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_EXPLAIN_PLAN);
    }

    public void logQueryProfilerOpenViewFullJson() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_VIEW_FULL_JSON);
    }

    public void logQueryProfilerOpenInIntelliShell() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_INTELLISHELL);
    }

    public void logQueryProfilerOpenInCollectionTab() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_COLLECTION_TAB);
    }

    public void logQueryProfilerOpenInAggregationEditor() {
        log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_AGGREGATION_EDITOR);
    }

    public void logQueryProfilerOpenedInStandaloneServer() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_STANDALONE_SERVER);
    }

    public void logQueryProfilerOpenedInReplicaset() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_REPLICASET);
    }

    public void logQueryProfilerOpenedInReplicasetDirectConnection() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_REPLICASET_DIRECT_CONNECTION);
    }

    public void logQueryProfilerOpenedInShardedCluster() {
        log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_SHARDED_CLUSTER);
    }

    public void logQueryProfilerUnsupportedServer() {
        log(TelemetryEvent.QUERY_PROFILER_UNSUPPORTED_SERVER);
    }

    /**
     * @return a String containing output of "lsb_release -a" results
     */
    private static String getLinuxDistroInfo() {
        // Joins the output lines of lsb_release -a, each followed by a newline. If the process
        // call throws InterruptedException or IOException, the error is logged at debug level and
        // whatever was collected, usually an empty string, is returned.
        StringBuilder results = new StringBuilder();
        List<String> tokens = List.of("lsb_release", "-a");
        try {
            ProcessRunner.runProcess(tokens).forEach(r -> results.append(r).append('\n'));
        } catch (InterruptedException | IOException e) {
            Logger.debug(e, "Error whilst attempting to read distro info.");
        }
        return results.toString();
    }

    /**
     * Builds the GENERAL snapshot directly, with its own _id and event fields, instead of going
     * through log. It needs connectionManager and sqlConnectionHandler set, and it counts only
     * non-hidden Mongo connections. It also reads the SWT display and TabOpener.getCurrent().
     */
    Document createGeneralDetails() {
        int totalConnections = 0;
        int localCount = 0;
        int networkCount = 0;
        int otherCount = 0;

        int atlasCount = 0;
        int cosmosDbCount = 0;
        int documentDbCount = 0;
        
        int directCount = 0;
        int rsClusterCount = 0;

        int coloredConnectionCount = 0;
        // A raw set of distinct connection colours, compared with Color.equals; its size becomes
        // totalNumColours.
        Set colors = new HashSet<>();

        // Each tool map counts saved connections per option label or properties key. For example,
        // two connections with label A and one with label B give {A=2, B=1}.
        Map<String, Integer> sshInfo = new HashMap<>();
        Map<String, Integer> mongodumpInfo = new HashMap<>();
        Map<String, Integer> mongorestoreInfo = new HashMap<>();

        // getConnections is cast without checks to a list of MongoConnectionInfo. Hidden
        // connections are skipped entirely and appear in no count.
        for (MongoConnectionInfo c : (List<MongoConnectionInfo>) connectionManager.getConnectionStore().getConnections()) {
            if (!c.isHidden()) {
                totalConnections++;

                // Each visible connection lands in exactly one of the local, network or other
                // counts.
                if (isLocalConnection(c)) {
                    localCount++;
                } else if (isNetworkConnection(c)) {
                    networkCount++;
                } else {
                    otherCount++;
                }
                
                // The cloud counts ignore the local check and test in the order isAtlasConnection,
                // isCosmosDBConnection, isDocumentDBConnection. A host matching more than one list
                // is counted once, in the first that matches.
                if (isAtlasConnection(c)) {
                    atlasCount++;
                } else if (isCosmosDBConnection(c)) {
                    cosmosDbCount++;
                } else if (isDocumentDBConnection(c)) {
                    documentDbCount++;
                }
                
                // Only SINGLE mode counts as direct. Any other mode counts as replica set or
                // cluster, and so does a null result, because SINGLE.equals(null) is false.
                if (ClusterConnectionMode.SINGLE.equals(c.resolveClusterConnectionMode())) {
                    directCount++;
                } else {
                    rsClusterCount++;
                }

                // Only connections with a colour add to the count and the colour set; a null
                // colour counts nowhere.
                Color nativeColor = c.getSecrets().getColor();
                if (nativeColor != null) {
                    coloredConnectionCount++;
                    colors.add(nativeColor);
                }

                sshInfo.merge(c.getSshOptions().getLabel(), 1, Integer::sum);
                mongodumpInfo.merge(c.getMongodumpOptions().getSource().getPropertiesKey(), 1, Integer::sum);
                mongorestoreInfo.merge(c.getMongorestoreOptions().getSource().getPropertiesKey(), 1, Integer::sum);
            }
        }

        int totalNumSQLConnections = 0;
        int totalOracleSQLConnections = 0;
        int totalMySQLSQLConnections = 0;
        int totalDb2SQLConnections = 0;
        int totalMSSQLSQLConnections = 0;
        int totalPostgresSQLConnections = 0;
        int totalSybaseSQLConnections = 0;
        int totalLocalConnections = 0;
        int totalNetworkConnections = 0;

        // Each SQL connection counts once in the total and at most once per dialect, checked in
        // the order shown. A dialect matching none of the six counts only in the total, and every
        // connection is also counted as local or network.
        for (SqlConnection connection : sqlConnectionHandler.getConnectionStore().getConnections()) {
            totalNumSQLConnections ++;
            if (connection.getDialect().isOracle()) {
                totalOracleSQLConnections ++;
            } else if (connection.getDialect().isMySQL()) {
                totalMySQLSQLConnections ++;
            } else if (connection.getDialect().isDB2()) {
                totalDb2SQLConnections ++;
            } else if (connection.getDialect().isMSSQL()) {
                totalMSSQLSQLConnections ++;
            } else if (connection.getDialect().isPostgres()) {
                totalPostgresSQLConnections ++;
            } else if (connection.getDialect().isSybase()) {
                totalSybaseSQLConnections ++;
            }

            if (isLocalConnection(connection)) {
                totalLocalConnections++;
            }
            else {
                totalNetworkConnections++;
            }
        }

        int numTotalColorsUsed = colors.size();

        boolean showConnectionManagerAtStartUp =
                AppSettings.getInstance().isStartupWithCM();

        // Counts the open connection nodes of the current tab opener's Mongo service.
        int numOpenConnections = countNumOpenConnections();
        String eventEdition = AppInfo.getEventInfo().getEdition();
        // Falls back to "unknown" when the platform version or its text is null.
        String osVersion = Platform.get().getVersion() != null &&  Platform.get().getVersion().getVersionText() != null ? Platform.get().getVersion().getVersionText() : "unknown";

        // Boolean.TRUE.equals turns a null result into false for the flags it wraps. lmRegistered
        // is true when the license is a ProLicense or a FreeEdition. Each test group field reports
        // the stored toolbar setting only when the test group check passes, and the feature tour
        // field also requires a platform other than Linux; otherwise the value is "Non
        // applicable".
        Document rt = new Document("_id", new ObjectId())
            .append("event", TelemetryEvent.GENERAL.toString())
            .append("app", AppInfo.getAppName())
            .append("edition", AppInfo.getLicense().getEdition().getFullAppName())
            .append("version", appVersion)
            .append("theme", AppSettings.getInstance().getTheme().name())
            .append("sessionRestoreEnabled", Boolean.TRUE.equals(AppSettings.getInstance().isSaveApplicationStateEnabled()))
            .append("licenseType", licenseType)
            .append("lmRegistered", Boolean.TRUE.equals(AppInfo.getLicense() instanceof ProLicense || AppInfo.getLicense() instanceof FreeEdition))
            .append("currentlyOnTrial", Boolean.TRUE.equals(AppInfo.getTrialStatus().isActive()))
            .append("currentEdition", AppInfo.getCurrentLicense().isNone() ? "None" : AppInfo.getCurrentLicense().getEdition().displayString())
            .append("emailVerified", AccountVerification.isEmailVerified())
            .append("teamSharingAppProperty", AppSettings.getInstance().isEnableTeamSharing())
            .append("teamsSharingFeatureFlag", FeatureFlags.TEAM_SHARING.isEnabled())
            .append("globalToolbarTestGroup", AppSettings.getInstance().isTestGroupActiveFor(SimpleVersion.of(2023, 4, 1)) ? AppSettings.getInstance().getToolbarSetting(ToolbarSetting.GlobalToolbar) : "Non applicable")
            .append("featureTourTestGroup", AppSettings.getInstance().isTestGroupActiveFor(SimpleVersion.of(2023, 4, 1)) &&  !Platform.isLinux() ? AppSettings.getInstance().getToolbarSetting(ToolbarSetting.FeatureTour) : "Non applicable")
            .append("vqbTestGroup", AppSettings.getInstance().isTestGroupActiveFor(SimpleVersion.of(2023, 7, 0)) ? AppSettings.getInstance().getToolbarSetting(ToolbarSetting.VQB) : "Non applicable")
            .append("trialHasExpired", Boolean.TRUE.equals(new LicenseChecker().isTrialExpired()))
            .append("firstInstalledVersion", AppSettings.getInstance().getFirstInstalledAppVersion())
            .append("os", Platform.get().toString())
            .append("osName", System.getProperty("os.name", "unknown"))
            .append("osArch", System.getProperty("os.arch", "unknown"))
            .append("osVersion", osVersion)
            .append("osTheme", Display.isSystemDarkTheme() ? "dark" : "light")
            .append("checkForUpdates", AppSettings.getInstance().isCheckForUpdates())
            .append("notifyAboutUpdates", AppSettings.getInstance().isCheckForUpdates())
            .append("totalNumConnections", totalConnections)
            .append("numLocalConnections", localCount)
            .append("numNetworkConnections", networkCount)
            .append("numOtherConnections", otherCount)
            .append("numAtlasConnections", atlasCount)
            .append("numCosmosDBConnections", cosmosDbCount)
            .append("numDocumentDBConnections", documentDbCount)
            .append("numDirectConnections", directCount)
            .append("numRsOrClusterConnections", rsClusterCount)
            .append("numColouredConnections", coloredConnectionCount)
            .append("totalNumColours", numTotalColorsUsed)
            .append("showConnectionManagerAtStartUp", showConnectionManagerAtStartUp)
            .append("mongoToolInfo", sshInfo)
            .append("mongodumpToolInfo", mongodumpInfo)
            .append("mongorestoreToolInfo", mongorestoreInfo)
            .append("numOpenConnections", numOpenConnections)
            .append("numSQLConnections", new Document()
                    .append("total", totalNumSQLConnections)
                    .append("oracle", totalOracleSQLConnections)
                    .append("mysql", totalMySQLSQLConnections)
                    .append("db2", totalDb2SQLConnections)
                    .append("mssql", totalMSSQLSQLConnections)
                    .append("postgresql", totalPostgresSQLConnections)
                    .append("sybase", totalSybaseSQLConnections)
                    .append("local", totalLocalConnections)
                    .append("network", totalNetworkConnections)
            )
            .append("eventEdition", eventEdition);

        // Add DPI and screen size info
        try {
            // One-element arrays let the lambda write values back, because a lambda may capture
            // only effectively final locals. A value of -1 marks a slot that was never filled in.
            int[] iDpi = {-1};
            int[] jDpi = {-1};
            int[] rWidth = {-1};
            int[] rHeight = {-1};
            // syncExec runs the block on the UI thread and waits until it finishes.
            // Display.getCurrent() inside it is therefore that thread's display, and the arrays
            // are filled before they are read.
            Display.getDefault().syncExec(() -> {
                iDpi[0] = DpiUtils.getDpiX();
                jDpi[0] = DpiUtils.getDpiY();
                rWidth[0] = Display.getCurrent().getClientArea().width;
                rHeight[0] = Display.getCurrent().getClientArea().height;
            });
            rt.append("dpi", new Document()
                    .append("x", iDpi[0])
                    .append("y", jDpi[0])
            );

            rt.append("screen", new Document()
                    .append("w", rWidth[0])
                    .append("h", rHeight[0])
            );
        }
        catch (Exception e) {
            // An exception thrown before the appends, including one from the UI block, leaves out
            // both the dpi and screen fields; the rest of the document is still returned.
            Logger.debug(e, "Unable to determine DPI.");
        }

        // distroInfo is added only on Linux and comes from running an external process, so
        // building the snapshot waits for that process.
        if (Platform.isLinux()) {
            rt.append("distroInfo", getLinuxDistroInfo());
        }

        return rt;
    }

    /** A Mongo connection given by an SRV seedlist is never counted as local. */
    private boolean isLocalConnection(MongoConnectionInfo connection) {
        String host = connection.isSrvConnection() || connection.getServerLabels().isEmpty() ? "" : connection.getServerLabels().get(0);
        return host.contains("localhost") || host.contains("127.0.0.1") || host.equals("::1");
    }

    /**
     * URI-based connections never count as local; otherwise only the first host is tested, with
     * the same rules as the Mongo overload.
     */
    private boolean isLocalConnection(BaseConnection connection) {
        if (connection.isUriBased()) {
            return false;
        }
        String host = connection.getHosts().isEmpty() ? "" : connection.getHosts().get(0);
        return host.contains("localhost") || host.contains("127.0.0.1") || host.equals("::1");
    }

    /**
     * Attempt to match the hostname with a known host. It doesn't need to match perfectly, but contains a popular
     * match.
     */
    private boolean isNetworkConnection(MongoConnectionInfo connection) {
        // Any one of the three cloud checks is enough. Otherwise a first host or seedlist host
        // containing one of the listed provider domains makes the connection network.
        if (isAtlasConnection(connection) || isDocumentDBConnection(connection) || isCosmosDBConnection(connection)) {
            return true;
        }
        return isConnectionContainsHostnames(List.of(".mlab.com", ".dblayer.com", ".objectrocket.com", ".objectrocket.net", ".scalegrid.io", ".scalegrid.net", ".digitalocean.com", ".amazonaws.com"), connection);
    }
    
    /**
     * Either listed domain, found anywhere in the first host or the seedlist host, makes this
     * check true.
     */
    private boolean isCosmosDBConnection(MongoConnectionInfo connection) {
        return isConnectionContainsHostnames(List.of(".mongo.cosmos.azure.com", ".documents.azure.com"), connection);
    }
    
    /**
     * A host that matches here also contains ".amazonaws.com", one of the general network domains.
     */
    private boolean isDocumentDBConnection(MongoConnectionInfo connection) {
        return isConnectionContainsHostnames(List.of(".docdb.amazonaws.com"), connection);
    }
    
    /**
     * Either listed domain, found anywhere in the first host or the seedlist host, makes this
     * check true.
     */
    private boolean isAtlasConnection(MongoConnectionInfo connection) {
        return isConnectionContainsHostnames(List.of(".mongodb.net", ".mongodb.com"), connection);
    }
    
    /**
     * Matching is by substring, against both the first host and the SRV seedlist host. A domain
     * that appears anywhere in either is enough for a match.
     */
    private boolean isConnectionContainsHostnames(List<String> hosts, MongoConnectionInfo connection) {
        // With no server labels the result is false, and the seedlist host is never examined.
        if (connection.getServerLabels().isEmpty()) {
            return false;
        }

        String host = connection.getServerLabels().isEmpty() ? "" : connection.getServerLabels().get(0);
        // A null seedlist host is treated as empty, so only the host is matched.
        String connectionString = Strings.nullToEmpty(connection.getSrvServer());

        // Returns at the first domain found, so the order of the list does not change the result.
        for (String d : hosts) {
            if (host.contains(d) || connectionString.contains(d)) {
                return true;
            }
        }

        return false;
    }

    /**
     * TabOpener.getCurrent() must be available when the snapshot is built.
     */
    private int countNumOpenConnections() {
        return TabOpener.getCurrent().getMongoService().getConnectionNodes().size();
    }

    /**
     * @return an int taken from the SHA-512 hash of the given text
     */
    private int hash(String text) {
        // The text is turned into bytes with the platform default charset and hashed with SHA-512.
        // asInt then takes the first four bytes of the digest in little-endian order, so the same
        // text gives the same number under one charset. Null text throws NullPointerException,
        // which is why the file-text callers above return early on null.
        return Hashing.sha512()
                .hashBytes(text.getBytes())
                .asInt();
    }

    /**
     * The two telemetry switch events carry no details.
     */
    public void sendTelemetryEnabled() {
        log(TelemetryEvent.TELEMETRY_ENABLED);
    }

    public void sendTelemetryDisabled() {
        log(TelemetryEvent.TELEMETRY_DISABLED);
    }
}
