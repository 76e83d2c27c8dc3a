/*
 * Turns the view layer's import, export and copy requests into progress tasks and background jobs.
 * Import and export requests first take an operation lock keyed by the request id. They then build
 * a parent ProgressTask, authenticate the Mongo connections they need, and pair a source with a
 * sink in an ExportTask. submitBackgroundTask sends that task to a thread pool and registers its
 * Future with the TaskRegistry under a DocsViewEvent chain. Listeners from createListenerFor
 * report progress back to the tasks, whose success and error callbacks release the lock and run
 * the caller's callbacks. A copy of a collection onto itself goes through a temporary collection
 * in two chained passes.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.config.AppFlags;
import eldanex.gui.ImportExportSettings;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTaskBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TableNode;
import t3.mongotools.ClientConnection;
import t3.mongotools.RestoreTool;
import t3.veltavio.NamespaceUtils;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.connection.SqlConnectionSourceAdapter;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.ErrorTextFormatter;
import app.utils.ComputingMap;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionHandler;
import t3.utils.connman.provider.ConnectionFactory;
import t3.utils.connman.provider.ConnectionHandle;
import t3.utils.connman.provider.FixedConnectionProvider;
import app.utils.docsview.ChainedBackgroundTask;
import app.utils.docsview.DocsListenerBase;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewLoader;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.utils.export.CollectionMode;
import t3.utils.export.DataLocation;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportSettings;
import t3.utils.export.KerberosLinkListener;
import t3.utils.export.RecordsExport;
import t3.utils.export.CopyMode;
import t3.utils.export.TransferRequest;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.formatoptions.FormatOption;
import t3.utils.export.imports.BsonImportItem;
import t3.utils.export.imports.CollectionImportItem;
import t3.utils.export.imports.CollectionLocation;
import t3.utils.export.imports.CsvImportItem;
import t3.utils.export.imports.ExportItem;
import t3.utils.export.imports.JsonImportItem;
import t3.utils.export.imports.SqlImportItem;
import t3.utils.export.model.ExportSource;
import t3.utils.export.unit.CollectionExportDescriptor;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.export.unit.AbstractJobExport;
import t3.utils.export.unit.MongoDumpExportDescriptor;
import t3.utils.importexport.incremental.ExportLockRegistry;
import t3.utils.importexport.sink.ConnectionSink;
import t3.utils.data.importexport.sink.ConsumingSink;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.importexport.source.CsvSource;
import t3.utils.importexport.source.PagedQuery;
import t3.utils.importexport.source.SqlTableSource;
import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.task.ExportTask;
import t3.utils.importexport.task.ExportTaskFactory;
import t3.utils.importexport.task.ExportTaskHandle;
import t3.utils.tasks.ProgressFlag;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.query.model.ParsedQuery;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.ThreadPools;
import t3.utils.tools.RestoreToolProvider;

/**
 * Object responsible for hiding complexity of executing Import, Export and Copy operations and
 * exposing individual operations via a clear api to the view/presentation layer.
 * <p>
 * There are broadly 4 different kinds of operations that are supported:
 * <li>Copy Collection</li>
 * <li>Copy Collection with Temp Pass</li>
 * <li>Import</li>
 * <li>Export</li>
 */
public class ImportExportService {

    /**
     * Builds the progress tasks, parent and child, for most operations; importFromSql builds its
     * unit task through the current TabOpener instead, and importJsonItem cancels a file task
     * through it.
     */
    private final TaskManager taskManager;
    /**
     * Looks up stored connection info by id. The info is authenticated through
     * ConnectionManager.prepareConnection before use, and a null lookup makes exportUnit fail with
     * "connection no longer exists".
     */
    private final ConnectionRegistry connectionManager;
    /**
     * Raw supplier whose value is cast to an SWT Shell. It is passed to the already-running dialog
     * and to prepareConnection.
     */
    private final Supplier shellProvider;
    /** What runs once the export of that id has succeeded. */
    private final Map<UUID, Runnable> exportDoneActions = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Only stores the three collaborators; no work starts until an entry point is called.
     */
    public ImportExportService(
            TaskManager taskManager,
            ConnectionRegistry connectionManager,
            Supplier shellProvider) {
        this.taskManager = taskManager;
        this.connectionManager = connectionManager;
        this.shellProvider = shellProvider;
    }

    /**
     * @param importItems    request for import and its parameters
     * @param backgroundTask currently running background task
     * @param unlockCallback run when the import has finished
     * @param suppressDialog if true and this operation is already running, don't show dialog to warn about it
     */
    public void startImport(
            TransferRequest importItems,
            BackgroundTask backgroundTask,
            Runnable unlockCallback,
            boolean suppressDialog) {

        // tryLock is called on every path, so a held lock is detected whether or not dialogs are
        // suppressed. It returns false while the same request id is still locked.
        boolean lockAcquired = OperationLock.getInstance().tryLock(importItems.getId());
        // With dialogs allowed, a second start of the same request shows a warning and returns
        // before any task exists, so nothing is added to the task list.
        if (!suppressDialog && !lockAcquired) {
            OperationLock.getInstance().showAlreadyRunning("Import", "This import is already running.", this.shellProvider);
            return;
        }

        // The parent task's success callback releases the lock. Its error callback releases it for
        // any error other than OperationCancelledException. Progress is counted as finished child
        // tasks, and the description counts the request's items.
        ProgressTask task = taskManager.newTask()
                .name("Import")
                .onSuccess(s -> {
                    OperationLock.getInstance().unlock(importItems.getId());
                    return null;
                })
                .onError(t -> {
                    if (!(t instanceof OperationCancelledException)) {
                        OperationLock.getInstance().unlock(importItems.getId());
                    }
                })
                .flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Importing " + importItems.getItems().size() +
                        TextUtils.pluralize(" unit", importItems.getItems().size()))
                .build();

        // With dialogs suppressed, the already-running notice goes through the freshly built task
        // instead of a dialog, which is why the task is built before this check.
        if (suppressDialog && !lockAcquired) {
            OperationLock.getInstance().reportAlreadyRunning("import", "This import is already running.", task);
            return;
        }

        // Only the first item's type selects the import path, and an empty item list makes get(0)
        // throw here. The JSON and BSON paths then skip items of other types; the CSV, SQL and
        // collection paths use the first item alone.
        ExportItem firstImportItem = (ExportItem) importItems.getItems().get(0);

        // Passed on as each import's unlockCallback. It releases the lock on the request id before
        // running the caller's callback, so the caller is notified only once the id is free.
        Runnable runOnce = () -> {
            OperationLock.getInstance().unlock(importItems.getId());
            unlockCallback.run();
        };

        // If the first item matches none of these five types, no import method is called.
        if (firstImportItem instanceof BsonImportItem) {
            importFromBson(importItems, runOnce, backgroundTask, task, suppressDialog);
        } else if (firstImportItem instanceof JsonImportItem) {
            importFromJson(importItems, runOnce, backgroundTask, task, suppressDialog);
        } else if (firstImportItem instanceof CollectionImportItem) {
            importFromCollection(importItems, runOnce, backgroundTask, task, suppressDialog);
        } else if (firstImportItem instanceof CsvImportItem) {
            importFromCsv(importItems, runOnce, backgroundTask, task, suppressDialog);
        } else if (firstImportItem instanceof SqlImportItem) {
            importFromSql(importItems, runOnce, backgroundTask, task, suppressDialog);
        }
    }

    /**
     * @param exportItems    request for export and its parameters
     * @param backgroundTask currently running background task
     * @param suppressDialog if true and this operation is already running, don't show dialog to warn about it
     */
    /** Starts an export of records to files; onDone runs once the export has succeeded. */
    public void startRecordsExport(RecordsExport export, BackgroundTask backgroundTask, Runnable onDone, boolean showProgress) {
        // The action is stored before the export starts, so the parent task's success callback can
        // find it by the same id. showProgress is inverted into suppressDialog, so a run without
        // progress reports an already-running export through its task instead of a dialog.
        exportDoneActions.put(export.getId(), onDone);
        startExport(export, backgroundTask, !showProgress);
    }

    public void startExport(
            KerberosLinkListener exportItems,
            BackgroundTask backgroundTask,
            boolean suppressDialog) {

        // Same lock protocol as startImport, keyed by the export request id: with dialogs allowed,
        // a held lock shows a warning and returns before a task is built.
        boolean lockAcquired = OperationLock.getInstance().tryLock(exportItems.getId());
        if (!suppressDialog && !lockAcquired) {
            OperationLock.getInstance().showAlreadyRunning("export", "This export is already running.", this.shellProvider);
            return;
        }

        // On success the lock is released, and any action stored by startRecordsExport for this id
        // is removed and run once. Errors other than OperationCancelledException release the lock,
        // and every error leaves a stored action in place.
        ProgressTask task = taskManager.newTask()
                .name("Export")
                .onSuccess(s -> {
                    OperationLock.getInstance().unlock(exportItems.getId());
                    Runnable done = exportDoneActions.remove(exportItems.getId());
                    if (done != null) {
                        done.run();
                    }
                    return null;
                })
                .onError(t -> {
                    if (!(t instanceof OperationCancelledException)) {
                        OperationLock.getInstance().unlock(exportItems.getId());
                    }
                })
                .flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Exporting " + exportItems.getUnits().size() +
                        TextUtils.pluralize(" unit", exportItems.getUnits().size()))
                .build();

        // With dialogs suppressed, a held lock is reported on the new task rather than through a
        // dialog.
        if (suppressDialog && !lockAcquired) {
            OperationLock.getInstance().reportAlreadyRunning("export", "This export is already running.", task);
            return;
        }

        // Scans every unit, tracked or not, for incremental execution. One such unit fails the
        // whole export before any unit starts when the edition lacks EditionFeature.PYLO.
        boolean hasIncrementalExport = false;
        for (ExportDescriptor exportUnit : (List<ExportDescriptor>) exportItems.getUnits()) {
            if (exportUnit.isIncrementalExecution()) {
                hasIncrementalExport = true;
                break;
            }
        }
        if (hasIncrementalExport && !AppInfo.hasFeature(EditionFeature.PYLO)) {
            task.fail("Incremental execution", new Throwable("One or more units in this export have incremental " +
                    "execution enabled which is only available in Studio 3T Ultimate. If you wish to " +
                    "use this feature, please upgrade to a Studio 3T Ultimate license."));
            return;
        }

        // Shared by all units of this request, so units reading from the same connection id reuse
        // one managed ConnectionHandle. exportUnit fills it from its background jobs while holding
        // the map's lock.
        Map connectionHandles = new HashMap<>();
        List exportUnitIds = new ArrayList<>();

        // Units whose target is not tracked are skipped and left out of the telemetry ids. Dump
        // units go through exportFromSource; every other unit goes to exportUnit, which only
        // starts a background job, so this loop can return before those exports finish.
        for (ExportDescriptor exportUnit : (List<ExportDescriptor>) exportItems.getUnits()) {
            if (!exportUnit.getTarget().isTracked()) {
                continue;
            }
            if (exportUnit instanceof MongoDumpExportDescriptor) {
                exportFromSource(task, (MongoDumpExportDescriptor) exportUnit, backgroundTask, suppressDialog);
            } else {
                exportUnit(exportItems, task, exportUnit, connectionHandles, backgroundTask, suppressDialog);
            }
            exportUnitIds.add(exportUnit.getId());
        }
        // Logs the request together with the ids collected above; the list is empty when no unit
        // target is tracked.
        t3.utils.telemetry.Telemetry.INSTANCE.logExecutedExport(exportItems, exportUnitIds);
    }

    /**
     * Runs a MongoDumpExportDescriptor unit under its own child task, labelled "<source> ->
     * <Output type>" with the output type's text capitalized. The unit builds its execution from
     * the background task's tools context and output settings. It then runs with this service, the
     * monitor, the task manager and the unit task. Errors thrown while building or running, and
     * errors reported back through onError, are logged and fail only this unit's task.
     */
    private void exportFromSource(
            ProgressTask task,
            MongoDumpExportDescriptor exportUnit,
            BackgroundTask backgroundTask,
            boolean suppressDialog) {
        ProgressTask unitTask = this.taskManager.newTask()
                .parent(task)
                .label(exportUnit.getSource().describe()
                        .append(" -> ")
                        .append(StringUtils.capitalize(exportUnit.getOutputType().userFriendlyString)))
                .flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Exporting from 1 source")
                .build();

        // Shared by thrown and reported failures, so both log a warning and fail the unit task
        // through failTask with the error's message.
        Consumer<Throwable> onError = e -> {
            Logger.warn(e);
            failTask(unitTask, e.getMessage(), e);
        };

        try {
            exportUnit.buildExecution(backgroundTask.getToolsContext(), backgroundTask.getOutputSettings())
                    .runExport(this, backgroundTask.getMonitor(), this.taskManager, unitTask, onError, suppressDialog);
        } catch (Exception e) {
            onError.accept(e);
        }
    }

    /**
     * Run an export operation for a given unit
     *
     * @param exportItems       source parameters
     * @param task              generic progress implementation
     * @param exportUnit        details about a single export unit
     * @param connectionHandles maps connection ids to handles, so the same handle is reused
     *                          for the same connection id
     * @param backgroundTask    the Background task running this operation
     * @param suppressDialog    passed on to the authentication of the connection
     */
    private void exportUnit(
            KerberosLinkListener exportItems,
            ProgressTask task,
            ExportDescriptor exportUnit,
            Map connectionHandles,
            BackgroundTask backgroundTask,
            boolean suppressDialog) {

        // The unit id keys ExportLockRegistry, which learns of success or failure through this
        // unit task's callbacks. createWriteListener records incremental values under the same id.
        UUID taskUuid = exportUnit.getId();
        ProgressTask unitTask = this.taskManager.newTask()
                .parent(task)
                .label(exportUnit.getSource().describe())
                .flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Preparing export...")
                .onSuccess(s -> {
                    ExportLockRegistry.getInstance().onExportSucceeded(taskUuid);
                    return null;
                })
                .onError(t -> ExportLockRegistry.getInstance().onExportFailed(taskUuid))
                .build();

        // Fetched from the supplier on the calling thread before the background job is created,
        // then captured for authentication inside it.
        final Shell shell = (Shell) this.shellProvider.get();

        // The body runs when the app.utils.BackgroundTask started below runs it, so connection
        // lookup, authentication and export generation happen there and not in this method's
        // caller.
        app.utils.BackgroundTask task_ = new app.utils.BackgroundTask(() -> {
            List detailHeaders = new ArrayList();
            Exception error = null;
            try {
                ConnectionHandle connectionHandle = null;

                // Only sources that carry a connection id get a connection handle; for any other
                // source, buildUnitOperations receives a null handle.
                if (exportUnit.getSource() instanceof SerializableExportSource) {
                    UUID connectionId = ((SerializableExportSource) exportUnit.getSource()).getConnectionId();
                    MongoConnectionInfo connectionInfo = connectionManager.getConnection(connectionId);
                    // A connection removed after the export was set up ends here, and the thrown
                    // message becomes the unit task's failure text.
                    if (connectionInfo == null) {
                        throw new Exception("connection no longer exists");
                    }

                    // prepareConnection may prompt on the captured shell unless suppressDialog is
                    // set; a null result means authentication did not succeed.
                    MongoConnectionInfo authed = ConnectionManager.getInstance().prepareConnection(connectionInfo, shell, suppressDialog);
                    if (authed == null) throw new Exception("Authentication failed");

                    connectionInfo = authed;

                    // Units of one request may run at the same time, so the check and the insert
                    // happen under the map's lock. The first unit for a connection id creates the
                    // managed handle from its authenticated info, and later units reuse that
                    // handle.
                    synchronized (connectionHandles) {
                        if (connectionHandles.containsKey(connectionId)) {
                            connectionHandle = (ConnectionHandle) connectionHandles.get(connectionId);
                        } else {
                            connectionHandle = ConnectionFactory.createManaged(connectionInfo);
                            connectionHandles.put(connectionId, connectionHandle);
                        }
                    }
                }

                // Turns the unit into one DetailHeader per source collection, each pairing a
                // CollectionSource with a ready sink.
                detailHeaders.addAll(buildUnitOperations(exportItems.getSettings(), exportUnit, connectionHandle, backgroundTask));

            } catch (Exception e) {
                Logger.warn(e);
                error = e;
            }
            // Any exception above is logged, then fails the unit task with its message.
            if (error != null) {
                failTask(unitTask, error.getMessage(), error);
            }

            // An empty header list fails the unit with a source-missing message. The list is empty
            // either after an exception or when generateExport yielded no source.
            if (detailHeaders.size() == 0) {
                unitTask.fail("Export Operation Failed", new Throwable("Export has failed because source doesn't exist."));
            }

            // Set from the header count even after a failure above.
            unitTask.setDescription("Exporting from " + TextUtils.pluralize(detailHeaders.size(), "source"));

            // Each header becomes a cancellable child task named "<source display> -> <type>",
            // whose progress is added at the end and shown as a percentage. runExportOperation
            // submits each ExportTask to the background pool without waiting, so all collections
            // of a unit are queued one after another.
            for (Iterator iterator = detailHeaders.iterator(); iterator.hasNext(); ) {
                DetailHeader detailHeader = (DetailHeader) iterator.next();

                CollectionSource source = detailHeader.getSource();
                ProgressTask detailTask = this.taskManager.newTask()
                        .parent(unitTask)
                        .name(source.getDisplayString() + " -> " + detailHeader.getType())
                        .flags(ProgressFlag.ADD_PROGRESS_AT_END, ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)
                        .withDescription("Exporting documents")
                        .cancellable(true)
                        .build();

                // Headers built without an output path leave the task's path unset.
                if (detailHeader.hasOutputPath())
                    detailTask.setPath(detailHeader.getOutputPath());

                runExportOperation(new ExportTask(source, detailHeader.getSink()), detailTask);
            }
        }, "ImportExportService::exportWithImporterExporter");
        task_.start();
    }

    /**
     * Imports one SQL table into a Mongo collection, reading only the first item of the request.
     * It checks the edition for Oracle, Sybase and DB2 sources and authenticates the target
     * connection. It then builds a child task and runs a SqlTableSource into a ConnectionSink
     * wrapped by the data masking builder.
     */
    public void importFromSql(TransferRequest importItems,
                              Runnable unlockCallback,
                              BackgroundTask backgroundTask,
                              ProgressTask progressTask,
                              boolean suppressDialog) {

        // This item names the SQL connection, the catalog, schema and table, the columns, the
        // filter and the Mongo target.
        SqlImportItem firstImportItem = (SqlImportItem) importItems.getItems().get(0);

        SqlConnectionHandler sqlConnectionHandler = SqlConnectionHandler.getInstance();

        SqlConnectionItem connectionItem = (SqlConnectionItem) sqlConnectionHandler.getItem(firstImportItem.getSqlConnectionId());

        // Each unlicensed database type only logs an error and returns, before any child task or
        // target connection exists.
        if (connectionItem.getDatabaseType().isOracle() && !AppInfo.hasFeature(EditionFeature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (connectionItem.getDatabaseType().isSybase() && !AppInfo.hasFeature(EditionFeature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }

        if (connectionItem.getDatabaseType().isDB2() && !AppInfo.hasFeature(EditionFeature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }

        SqlConnectionSourceAdapter sourceAdapter = new SqlConnectionSourceAdapter(connectionItem);

        // Authentication happens before the task is built, so the task name can show the server
        // summary, or "n/a" when authentication failed.
        MongoConnectionInfo authed = ConnectionManager.getInstance().prepareConnection(connectionManager.getConnection(firstImportItem.getTargetConnectionId()), (Shell) this.shellProvider.get(), suppressDialog);

        TabOpener tabFactory = TabOpener.getCurrent();

        // Runs the unlock callback whatever argument it gets. It serves as the success callback
        // and, through onError, runs after any error.
        Function afterAuth = s -> {
            unlockCallback.run();
            return null;
        };

        // Formats the error text and hands it to afterAuth, which ignores its argument, so every
        // error also runs the unlock callback.
        Consumer onError = (Consumer<Throwable>) e -> afterAuth.apply(ErrorTextFormatter.format("", e));

        // Named like "catalog.schema.table from <server> (<connection>) → db.collection@<server
        // summary>", with catalog and schema joined by NamespaceUtils.
        ProgressTask unitTask = tabFactory.getCodeFacade()
                .newTask()
                .parent(progressTask)
                .onSuccess(afterAuth)
                .onError(onError)
                .name("Import from SQL: " + NamespaceUtils.join(firstImportItem.getCatalog(), firstImportItem.getSchema()) +
                        "." + firstImportItem.getTable() + " from " + connectionItem.getServer().getDisplayName() +
                        " (" + connectionItem.getName() + ") → " + firstImportItem.getDatabase() +
                        "." + firstImportItem.getCollection() + "@" + (authed == null ? "n/a" : authed.getServerSummary()))
                .flags(ProgressFlag.ADD_PROGRESS_AT_END)
                .withDescription("Importing documents")
                .cancellable(true)
                .build();

        // onError runs the unlock callback at once; failTask then resets and fails the task later,
        // from a job on the background pool.
        if (authed == null) {
            Exception e = new Exception("Authentication failed");
            onError.accept(e);
            Logger.warn(e);
            failTask(unitTask, e.getMessage(), e);
            return;
        }

        // A managed handle built from the authenticated info and used only by this import's sink.
        ConnectionHandle connectionHandle = ConnectionFactory.createManaged(authed);

        // May be null when the target has no masking table; the rule list then stays empty.
        TableNode tableNode = firstImportItem.getTarget().getDataMasking().getTableNode();

        // Writes to the first item's target database and collection with its collection mode.
        ConnectionSink connectionSink = new ConnectionSink(connectionHandle, firstImportItem.getDatabase(),
                firstImportItem.getCollection(), firstImportItem.getCollectionMode());

        List dataMaskingRules = new ArrayList();
        boolean hasDataMasking = false;
        // Rules are taken only when the data masking flag is on and a table node exists, and
        // hasDataMasking needs at least one rule. With masking active and
        // AppFlags.isMaskingLimited(), the source reads at most AppFlags.MASKING_DOCUMENT_LIMIT
        // rows; otherwise it is given -1.
        if (AppFlags.isDataMaskingEnabled() && tableNode != null) {
            dataMaskingRules = tableNode.getRules();
            hasDataMasking = tableNode.getRuleCount() > 0;
        }

        SqlTableSource tableSource = new SqlTableSource(sourceAdapter,
                firstImportItem.getCatalog(),
                firstImportItem.getSchema(),
                firstImportItem.getTable(),
                firstImportItem.getColumns(),
                firstImportItem.getFilter(),
                hasDataMasking && AppFlags.isMaskingLimited() ?
                        AppFlags.MASKING_DOCUMENT_LIMIT : -1);

        // The masking builder wraps the sink even when the rule list is empty. runImportOperation
        // attaches the chain to unitTask and submits the transfer to the background pool.
        runImportOperation(
                new ExportTask(tableSource,
                        DataMaskingTaskBuilder.create(connectionSink, dataMaskingRules, null)
                                .build().toSink()), unitTask);
    }

    /**
     * Imports one CSV source into a Mongo collection from the request's first item. It follows the
     * same authentication, unlock and masking rules as importFromSql.
     */
    public void importFromCsv(TransferRequest importItems,
                              Runnable unlockCallback,
                              BackgroundTask backgroundTask,
                              ProgressTask progressTask,
                              boolean suppressDialog) {
        CsvImportItem firstImportItem = (CsvImportItem) importItems.getItems().get(0);
        DataLocation csvFormat = firstImportItem.getSource();

        MongoConnectionInfo authed = ConnectionManager.getInstance().prepareConnection(connectionManager.getConnection(firstImportItem.getTarget().getConnectionId()), (Shell) this.shellProvider.get(), suppressDialog);

        // get target parameters
        String targetSchema = firstImportItem.getTarget().getCollection();
        // targetCollection holds the target's database name and targetSchema its collection name.
        // Both the task name and ConnectionSink receive them in that order: database, then
        // collection.
        String targetCollection = firstImportItem.getTarget().getDatabase();
        CollectionMode collectionMode = firstImportItem.getTarget().getCollectionMode();

        // get ui settings from data masking rules
        TableNode tableNode = firstImportItem.getTarget().getDataMasking().getTableNode();

        Function afterAuth = s -> {
            unlockCallback.run();
            return null;
        };

        Consumer onError = (Consumer<Throwable>) e -> afterAuth.apply(ErrorTextFormatter.format("", e));

        // Named "Import from CSV:<source> → db.collection@<server>", and built before the null
        // check so an authentication failure can be shown on it.
        ProgressTask unitTask = this.taskManager.newTask()
                .parent(progressTask)
                .onSuccess(afterAuth)
                .onError(onError)
                .name("Import from CSV:" + csvFormat + " → " + targetCollection + "." + targetSchema + "@" + (authed == null ? "n/a" : authed.getServerSummary()))
                .flags(ProgressFlag.ADD_PROGRESS_AT_END, ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)
                .withDescription("Importing documents")
                .cancellable(true)
                .build();

        if (authed == null) {
            Exception e = new Exception("Authentication failed");
            onError.accept(e);
            Logger.warn(e);
            failTask(unitTask, e.getMessage(), e);
            return;
        }

        ConnectionHandle connectionHandle = ConnectionFactory.createManaged(authed);

        // Writes into the database named by targetCollection and the collection named by
        // targetSchema.
        ConnectionSink connectionSink = new ConnectionSink(connectionHandle, targetCollection,
                targetSchema, collectionMode);

        CsvSource readerAdapter;

        List dataMaskingRules = new ArrayList();
        boolean hasDataMasking = false;
        if (AppFlags.isDataMaskingEnabled() && tableNode != null) {
            dataMaskingRules = tableNode.getRules();
            hasDataMasking = tableNode.getRuleCount() > 0;
        }

        // Any IOException while opening the CSV is reported as "File not found" on the unit task,
        // whatever its cause. The row limit is MASKING_DOCUMENT_LIMIT only with masking rules and
        // the limited flag, else -1.
        try {
            readerAdapter = new CsvSource(csvFormat, firstImportItem.getParserSettings(),
                    hasDataMasking && AppFlags.isMaskingLimited() ? AppFlags.MASKING_DOCUMENT_LIMIT : -1);
        } catch (IOException e) {

            Logger.warn(e);
            failTask(unitTask, "File not found", e);
            return;
        }

        runImportOperation(
                new ExportTask(readerAdapter,
                        DataMaskingTaskBuilder.create(connectionSink, dataMaskingRules, null)
                                .build().toSink()), unitTask);
    }

    /**
     * Imports every JSON item of the request into the first item's target connection, each item
     * under its own file task below one parent unit task.
     */
    public void importFromJson(TransferRequest importItems,
                               Runnable unlockCallback,
                               BackgroundTask backgroundTask,
                               ProgressTask progressTask,
                               boolean suppressDialog) {

        List importItemList = importItems.getItems();
        // An empty request does nothing here, not even run the unlock callback.
        if (importItemList.isEmpty()) return;

        // Only the first item's target connection is authenticated, and all JSON items write
        // through its single handle.
        UUID connectionId = ((ExportItem) importItemList.get(0)).getTarget().getConnectionId();

        MongoConnectionInfo authed = ConnectionManager.getInstance().prepareConnection(connectionManager.getConnection(connectionId), (Shell) this.shellProvider.get(), suppressDialog);

        Function afterAuth = s -> {
            unlockCallback.run();
            return null;
        };

        Consumer onError = (Consumer<Throwable>) e -> afterAuth.apply(ErrorTextFormatter.format("", e));

        // A one-element array, the form withDescription takes here; the target name reads "n/a"
        // when authentication failed.
        String[] description = {String.format("Target: %s", authed == null ? "n/a" : authed.getName())};
        ProgressTask unitTask = this.taskManager.newTask()
                .parent(progressTask)
                .onSuccess(afterAuth)
                .onError(onError)
                .name("Import JSON")
                .flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.NO_DONE_MESSAGE_IN_DESCRIPTION,
                        ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription(description)
                .cancellable(true)
                .build();

        if (authed == null) {
            Exception e = new Exception("Authentication failed");
            onError.accept(e);
            Logger.warn(e);
            failTask(unitTask, e.getMessage(), e);
            return;
        }

        ConnectionHandle connectionHandle = ConnectionFactory.createManaged(authed);

        // Telemetry failures are only debug-logged, so they can't stop the import.
        try {
            t3.utils.telemetry.Telemetry.INSTANCE.logExecutedImport(ExportFormat.JSON_MONGO_SHELL.toString(), false);
        } catch (Exception ex) {
            Logger.debug(ex, "Error attempting to log executed import.");
        }

        // Items of other types are skipped. Each JSON item schedules its own transfer without
        // waiting, and the returned chain lists are not kept.
        for (ExportItem e : (List<ExportItem>) importItemList) {
            if (e instanceof JsonImportItem) {
                importJsonItem(connectionHandle, unitTask, (JsonImportItem) e);
            }

        }
    }


    /**
     * Schedules one JSON item and returns the event chains created so far. With validation, it
     * builds a file task with two children: validation runs first, and the document import starts
     * from the validation success callback. Without validation, a single file task runs the import
     * at once. With validation, the returned list gains the import chain only once validation has
     * succeeded, as that chain is added from the callback.
     */
    private List importJsonItem(ConnectionHandle connectionHandle,
                                ProgressTask unitTask,
                                JsonImportItem importItem) {

        List imports = new ArrayList();

        DataLocation jsonFormat = importItem.getSource();

        // As in importFromCsv, targetCollection holds the database and targetSchema the
        // collection.
        String targetSchema = importItem.getTarget().getCollection();
        String targetCollection = importItem.getTarget().getDatabase();
        CollectionMode collectionMode = importItem.getTarget().getCollectionMode();

        // get ui settings from data masking rules
        TableNode tableNode = importItem.getTarget().getDataMasking().getTableNode();

        // Validation runs only when the source is a DocsTableViewStateConverter, whose path it
        // reads, and the item asks for it.
        boolean isFormatSelected = (jsonFormat instanceof DocsTableViewStateConverter && importItem.isValidationEnabled());
        if (isFormatSelected) {
            String uri = ((DocsTableViewStateConverter) jsonFormat).getPath().toString();
            // Parent of the two steps; its progress counts finished children, so it is half done
            // once validation ends.
            ProgressTask fileTask = this.taskManager.newTask()
                    .parent(unitTask)
                    .name(uri + " → " + targetCollection + "." + targetSchema)
                    .flags(ProgressFlag.ADD_PROGRESS_AT_END, ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                    .cancellable(true)
                    .build();

            ProgressTask validatingFileImportTask = this.taskManager.newTask()
                    .parent(fileTask)
                    .name("Validating JSON file -")
                    .flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .cancellable(true)
                    .build();

            ProgressTask docFileImportTask = this.taskManager.newTask()
                    .parent(fileTask)
                    .name("Importing documents -")
                    .flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .cancellable(true)
                    .build();

            // the documents are imported only after the file has been validated
            validatingFileImportTask.setOnSuccess(s -> {
                // Runs inside the validation success callback, so the document import is submitted
                // only then. Its chain is attached both to its own task and to the file task.
                DocsViewEvent importTask = this.runJob(
                        ImportSourceFactory.create(jsonFormat, connectionHandle, targetCollection, targetSchema, collectionMode, tableNode), docFileImportTask);

                docFileImportTask.attach(importTask);
                fileTask.attach(importTask);

                imports.add(importTask);

                return null;
            });

            // A failure of either step cancels the whole file task through the task manager.
            validatingFileImportTask.setOnFailure(t -> taskManager.cancel(fileTask));
            docFileImportTask.setOnFailure(t -> taskManager.cancel(fileTask));
            // Validation reads the file at uri through importFileAsync on the background pool and
            // reports to the validation task.
            DocsViewEvent importTask = this.importFileAsync(
                    uri, validatingFileImportTask);

            validatingFileImportTask.attach(importTask);
            fileTask.attach(importTask);

            imports.add(importTask);
        } else {
            // Without validation, one task covers the file and shows its progress as a percentage.
            ProgressTask fileTask = this.taskManager.newTask()
                    .parent(unitTask)
                    .name(jsonFormat + " → " + targetCollection + "." + targetSchema)
                    .flags(ProgressFlag.ADD_PROGRESS_AT_END, ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .withDescription("Importing documents")
                    .cancellable(true)
                    .build();
            DocsViewEvent importTask = this.runJob(
                    ImportSourceFactory.create(jsonFormat, connectionHandle, targetCollection, targetSchema, collectionMode, tableNode), fileTask);

            fileTask.attach(importTask);

            imports.add(importTask);
        }

        return imports;
    }


    /**
     * Restores BSON input into the first item's target connection. After authenticating, it builds
     * a parent unit task and gets a restore tool supplier bound to the shell and the authenticated
     * connection. It then logs telemetry and hands all items to importBsonArchives.
     */
    public void importFromBson(TransferRequest importItems,
                               Runnable unlockCallback,
                               BackgroundTask backgroundTask,
                               ProgressTask progressTask,
                               boolean suppressDialog) {
        ExportItem firstImportItem = (ExportItem) importItems.getItems().get(0);
        UUID connectionId = firstImportItem.getTarget().getConnectionId();

        Function afterAuth = s -> {
            unlockCallback.run();
            return null;
        };
        Consumer onError = (Consumer<Throwable>) e -> afterAuth.apply(ErrorTextFormatter.format("", e));

        MongoConnectionInfo authed = ConnectionManager.getInstance()
                .prepareConnection(connectionManager.getConnection(connectionId),
                        (Shell) this.shellProvider.get(),
                        suppressDialog);

        String[] description = {String.format("Target: %s", authed == null ? "n/a" : authed.getName())};
        ProgressTask unitTask = this.taskManager.newTask()
                .parent(progressTask)
                .onSuccess(afterAuth)
                .onError(onError)
                .name("BSON Import")
                .flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.NO_DONE_MESSAGE_IN_DESCRIPTION,
                        ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription(description)
                .cancellable(true)
                .build();

        if (authed == null) {
            Exception e = new Exception("Authentication failed");
            onError.accept(e);
            Logger.warn(e);
            failTask(unitTask, e.getMessage(), e);
            return;
        }
        // The supplier is resolved later, in importBsonArchives; a null tool there fails the unit
        // task.
        Supplier restoreToolProvider = new RestoreToolProvider(backgroundTask.getToolsContext())
                .forConnection((Shell) this.shellProvider.get(), authed);
        try {
            t3.utils.telemetry.Telemetry.INSTANCE.logExecutedImport(ExportFormat.BSON_ARCHIVE.toString(), false);
        } catch (Exception ex) {
            Logger.debug(ex, "Error attempting to log executed import.");
        }
        importBsonArchives(authed, restoreToolProvider, unitTask, importItems);
    }


    /**
     * Copies one collection, possibly across servers, as an import. The first item gives the
     * source and the target, and both connections are authenticated. A paged query over the source
     * then feeds a masked ConnectionSink.
     */
    public void importFromCollection(TransferRequest importItems,
                                     Runnable unlockCallback,
                                     BackgroundTask backgroundTask,
                                     ProgressTask progressTask,
                                     boolean suppressDialog) {
        CollectionImportItem firstImportItem = (CollectionImportItem) importItems.getItems().get(0);

        CollectionLocation source = firstImportItem.getSourceLocation();
        String targetSchema = firstImportItem.getTarget().getCollection();
        // Here too targetCollection holds the database name and targetSchema the collection name.
        String targetCollection = firstImportItem.getTarget().getDatabase();
        CollectionMode collectionMode = firstImportItem.getTarget().getCollectionMode();

        // Source and target are prepared separately, so two prompts may appear; either one
        // returning null fails the unit.
        MongoConnectionInfo originInfo = ConnectionManager.getInstance().prepareConnection(connectionManager.getConnection(firstImportItem.getSourceLocation().getConnectionId()), (Shell) this.shellProvider.get(), suppressDialog);
        MongoConnectionInfo targetInfo = ConnectionManager.getInstance().prepareConnection(connectionManager.getConnection(firstImportItem.getTarget().getConnectionId()), (Shell) this.shellProvider.get(), suppressDialog);

        Function afterAuth = s -> {
            unlockCallback.run();
            return null;
        };

        Consumer onError = (Consumer<Throwable>) e -> afterAuth.apply(ErrorTextFormatter.format("", e));

        // e.g. source db.a copied into db.b gives "Import collection: db.a@<summary> →
        // db.b@<summary>", with "n/a" for a connection that failed to authenticate.
        String description = "Import collection: " + source.getDatabase() + "." + source.getCollection() +
                "@" + (originInfo == null ? "n/a" : originInfo.getServerSummary()) + " → " + targetCollection + "." + targetSchema +
                "@" + (targetInfo == null ? "n/a" : targetInfo.getServerSummary());

        ProgressTask unitTask = this.taskManager.newTask()
                .parent(progressTask)
                .onSuccess(afterAuth)
                .onError(onError)
                .name(description)
                .flags(ProgressFlag.ADD_PROGRESS_AT_END, ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)
                .withDescription("Importing documents")
                .cancellable(true)
                .build();

        if (originInfo == null || targetInfo == null) {
            Exception e = new Exception("Authentication failed");
            onError.accept(e);
            Logger.warn(e);
            failTask(unitTask, e.getMessage(), e);
            return;
        }
        // One managed handle for reading and another for writing, even when both come from the
        // same connection.
        ConnectionHandle sourceConnectionHandle = ConnectionFactory.createManaged(originInfo);
        ConnectionHandle sinkConnectionHandle = ConnectionFactory.createManaged(targetInfo);

        ConnectionSink connectionSink = new ConnectionSink(sinkConnectionHandle, targetCollection,
                targetSchema, collectionMode);

        // get ui settings from data masking rules
        List dataMaskingRules = new ArrayList();
        boolean hasDataMasking = false;
        TableNode tableNode = firstImportItem.getTarget().getDataMasking().getTableNode();
        if (AppFlags.isDataMaskingEnabled() && tableNode != null) {
            dataMaskingRules = tableNode.getRules();
            hasDataMasking = tableNode.getRuleCount() > 0;
        }

        // Reads the whole source collection with no filter; ParsedQuery.of gets null in place of a
        // connection, and the source handle is given to PagedQuery.
        PagedQuery collectionQuerySource = new PagedQuery(sourceConnectionHandle,
                ParsedQuery.of(null, source.getDatabase(), source.getCollection()), true, true);

        // With masking rules and the limited flag, the query itself is capped at
        // AppFlags.MASKING_DOCUMENT_LIMIT documents, set through the PagedQuery's target field.
        if (hasDataMasking && AppFlags.isMaskingLimited()) {
            ((ParsedQuery) collectionQuerySource.target).setLimit(AppFlags.MASKING_DOCUMENT_LIMIT);
        }

        unitTask.attach(
                runImportOperation(
                        new ExportTask(collectionQuerySource,
                                DataMaskingTaskBuilder.create(connectionSink, dataMaskingRules, null)
                                        .build().toSink()), unitTask));
    }

    /**
     * Resets and fails the task from a job submitted to the background pool under a new chain, so
     * the caller returns before the failure is shown. The reset comes first, so earlier progress
     * is cleared before the failure is set.
     */
    private void failTask(ProgressTask task, String message, Throwable error) {
        submitBackgroundTask(app.utils.docsview.BackgroundTask.of(() -> {
            task.reset();
            task.fail(message, error);
        }), new DocsViewEvent(), task);
    }

    /**
     * Wraps a sink so that each document passing through also records the value of the unit's
     * incremental field in ExportLockRegistry, under the unit id. A document without that field
     * records nothing.
     */
    private ConsumingSink createWriteListener(final ExportDescriptor unit, Sink targetSink) {
        return new ConsumingSink(targetSink, (Consumer<Collection2>)
                document -> {
                    DocumentNode documentNode = document.getChild(unit.getPyloFieldName());
                    if (documentNode != null) {
                        ExportLockRegistry.getInstance().recordValue(unit.getId(), unit.getPyloFieldName(), documentNode);
                    }
                });
    }

    /**
     * Builds the DetailHeaders for one non-dump unit. generateExport yields (name,
     * CollectionSource) pairs, and each pair gets its own sink. Collection units call createSink
     * with the monitor. Job exports build a file sink per pair, or one from the unit's own target
     * when that target isn't a DocsTableViewStateConverter. Incremental units wrap each sink with
     * createWriteListener. Other unit types log an error and return an empty list, which fails the
     * unit in exportUnit.
     */
    private List buildUnitOperations(
            ExportSettings settings,
            ExportDescriptor exportUnit,
            ConnectionHandle connectionHandle,
            BackgroundTask backgroundTask) throws Exception {

        List detailHeaders = new ArrayList();

        // Should we use the table preview?
        TableNode tableNode = exportUnit.getDataMaskingUnit().getTableNode();
        // The table view is used only when masking rules exist and the unit supports it; a missing
        // table node or zero rules export without it.
        boolean useTable = tableNode != null && tableNode.getRuleCount() != 0 && exportUnit.usesTableView();

        List exportedCollections = exportUnit.generateExport(connectionHandle, settings, useTable, true);

        if (exportUnit instanceof CollectionExportDescriptor) {
            for (Iterator cursor = exportedCollections.iterator(); cursor.hasNext(); ) {
                Pair pair = (Pair) cursor.next();
                CollectionSource source = (CollectionSource) pair.getSecond();

                Sink sink = ((CollectionExportDescriptor) exportUnit).createSink(
                        backgroundTask.getMonitor());
                if (exportUnit.isIncrementalExecution()) {
                    sink = createWriteListener(exportUnit, sink);
                }

                detailHeaders.add(new DetailHeader(exportUnit.getFormat().getDescriptionTitle(), source, sink));
            }
        } else if (exportUnit instanceof AbstractJobExport) {
            if (exportUnit.getTarget().getContainer() instanceof DocsTableViewStateConverter) {
                for (Iterator cursor = exportedCollections.iterator(); cursor.hasNext(); ) {
                    Pair pair = (Pair) cursor.next();

                    String sourceName = (String) pair.getFirst();
                    Path nodePath = ((DocsTableViewStateConverter) exportUnit.getTarget().getContainer()).getPath();
                    // With an empty name, the node path is the file itself; otherwise the file is
                    // <node path>/<name><extension>, e.g. node path /out, name users and extension
                    // .json give /out/users.json.
                    Path exportVirtualPath = (Strings.isNullOrEmpty(sourceName) ? nodePath : Paths.get(nodePath.toString(), (String) pair.getFirst() + exportUnit.getFileExtension()));

                    // The virtual path is resolved to the real destination, which is also kept on
                    // the header as the detail task's path.
                    Path exportFileDestination = exportUnit.resolveOutputPath(exportVirtualPath);

                    // A named pair writes inside the node path, so that directory is prepared
                    // first; an unnamed pair writes to the node path itself.
                    if (!Strings.isNullOrEmpty(sourceName))
                        exportUnit.prepareDirectory(exportUnit.resolveOutputPath(nodePath));

                    Sink sink = ((AbstractJobExport) exportUnit).createUnit(
                            new ExportSource(DocsTableViewStateConverter.fromPath(exportFileDestination)), backgroundTask.getOutputSettings());
                    if (exportUnit.isIncrementalExecution()) {
                        sink = createWriteListener(exportUnit, sink);
                    }

                    detailHeaders.add(new DetailHeader(exportUnit.getFormat().getDescriptionTitle(), (CollectionSource) pair.getSecond(), sink, exportFileDestination));
                }
            } else {

                // Without a path container, every pair gets a sink built from the same unit
                // target, and no output path is set.
                for (Iterator iterator = exportedCollections.iterator(); iterator.hasNext(); ) {
                    Pair pair = (Pair) iterator.next();

                    Sink sink = ((AbstractJobExport) exportUnit).createUnit(exportUnit.getTarget(), backgroundTask.getOutputSettings());
                    if (exportUnit.isIncrementalExecution()) {
                        sink = createWriteListener(exportUnit, sink);
                    }

                    detailHeaders.add(new DetailHeader(exportUnit.getFormat().getDescriptionTitle(), (CollectionSource) pair.getSecond(), sink));
                }
            }
        } else if (exportUnit instanceof MongoDumpExportDescriptor) {
            // startExport sends dump units to exportFromSource, so reaching this branch leaves the
            // list empty.
            Logger.error("Shouldn't receive a BSONExportUnit at this point");
        } else {
            Logger.error("Unsupported export unit: " + exportUnit);
        }

        return detailHeaders;
    }

    /**
     * Schedules one restore per BSON item under a tree of tasks. There is a task per target
     * database, a task per database.collection namespace in the item's format options, and
     * indeterminate tasks for namespaces that first appear while restoring. All items share one
     * failure handler, which fails the unit task and cancels the restores scheduled so far.
     * Returns an unmodifiable list of chains, or an empty list when no restore tool is available.
     */
    private List importBsonArchives(final MongoConnectionInfo info,
                                    final Supplier restoreToolProvider,
                                    final ProgressTask unitTask,
                                    final TransferRequest importItems) {
        List triggers = new ArrayList();
        List mongoRestoreTasks = new ArrayList();

        // The --stopOnError option on any single BSON item changes the failure message for all of
        // them.
        boolean stopOnError = false;
        for (ExportItem e : (List<ExportItem>) importItems.getItems()) {
            if (!(e instanceof BsonImportItem)) continue;

            if (!(((BsonImportItem) e).getRestoreOptions().findOption("--stopOnError").isPresent())) continue;

            stopOnError = true;
            break;
        }
        final boolean stopOnError_ = stopOnError;

        // mongoRestoreTasks is read when the failure happens, so every restore added up to then is
        // cancelled.
        final Consumer onFailure = (Consumer<Throwable>) e -> {
            String message;
            if (stopOnError_) {
                message = "--stopOnError";
                Logger.debug("--stopOnError: {0}", e);
            } else {
                message = "Failed to operate bson import";
                Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
            }
            unitTask.fail(message, e);

            mongoRestoreTasks.forEach((Consumer<MongoRestoreTask>) MongoRestoreTask::cancel);
        };

        // Asked once; the tool then creates a separate restore connection for each item.
        RestoreTool restoreTool = (RestoreTool) restoreToolProvider.get();
        if (restoreTool == null) {
            Logger.error("Cannot use mongoRestore for import from BSON. Aborting import operation.");
            Exception e = new IllegalStateException("Cannot use mongoRestore for import from BSON. Aborting import operation.");

            onFailure.accept(e);
            return Collections.emptyList();
        }

        // database level tasks, created on first use
        ComputingMap topLevelTaskEvent = new ComputingMap((Function<String, ProgressTask>) s1 -> this.taskManager.newTask()
                .parent(unitTask)
                .onError(onFailure)
                .name(s1)
                .flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.NO_DONE_MESSAGE_IN_DESCRIPTION,
                        ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .cancellable(true)
                .build());

        // Each BSON item gets its own restore connection, options and task layout; other items are
        // skipped.
        for (ExportItem exportItem : (List<ExportItem>) importItems.getItems()) {
            if (!(exportItem instanceof BsonImportItem)) continue;

            BsonImportItem importItem = (BsonImportItem) exportItem;
            ClientConnection connection = restoreTool.createRestore(info);
            connection.setOptions(importItem.getRestoreOptions().getClientOptions());
            // Archive restores set no input path here; other restores read from the item's source
            // path.
            if (!importItem.getRestoreOptions().isArchive())
                connection.setInputPath(importItem.getSource().toString());

            // Built fresh for each item, so the duplicate check below applies within one item
            // only. A repeated database.collection key is warned about and keeps its first task.
            Map secondLevelTaskEvents = new HashMap();
            for (FormatOption formatOption : (List<FormatOption>) importItem.getFormatOptions()) {
                String key = MongoRestoreTask.namespaceKey(formatOption.getDatabase(), formatOption.getCollection());
                if (secondLevelTaskEvents.containsKey(key)) {
                    Logger.warn("Background operations map already contains key {0}", key);
                    continue;
                }

                secondLevelTaskEvents.put(key, this.taskManager.newTask()
                        .parent((ProgressTask) topLevelTaskEvent.get(formatOption.getDatabase()))
                        .onError(onFailure)
                        .name(formatOption.getCollection())
                        .flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.NO_DONE_MESSAGE_IN_DESCRIPTION)
                        .withDescription("Importing " + formatOption.getSourceDatabase() + "." +
                                formatOption.getSourceCollection() + "  as  " +
                                formatOption.getDatabase() + "." + formatOption.getCollection())
                        .cancellable(true)
                        .build());
            }

            // Full and archive restores report to the unit task, and a single-database restore to
            // that database's task. A single-collection restore reports to its namespace task, or
            // to the unit task when the item's format options listed no such namespace.
            ProgressTask parentTask;
            if (importItem.getRestoreOptions().isFullExport() || importItem.getRestoreOptions().isArchive())
                parentTask = unitTask;
            else if (importItem.getRestoreOptions().isSingleDatabase())
                parentTask = (ProgressTask) topLevelTaskEvent.get(importItem.getRestoreOptions().getDatabase());
            else {
                final String key = MongoRestoreTask.namespaceKey(importItem.getRestoreOptions().getDatabase(), importItem.getRestoreOptions().getCollection());
                if (secondLevelTaskEvents.containsKey(key)) {
                    parentTask = (ProgressTask) secondLevelTaskEvents.get(key);
                } else {
                    // This is an unexpected error
                    Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
                    parentTask = unitTask;
                }
            }

            // Seeded with this item's namespace tasks. A namespace missing from it gets a new
            // indeterminate task under parentTask, named through MongoRestoreTask.displayName.
            ComputingMap taskEvent = new ComputingMap(secondLevelTaskEvents, (Function<String, ProgressTask>) s1 -> this.taskManager.newTask()
                    .parent(parentTask)
                    .onError(onFailure)
                    .name(MongoRestoreTask.displayName(s1))
                    .flags(ProgressFlag.INDETERMINATE_PROGRESS, ProgressFlag.NO_DONE_MESSAGE_IN_DESCRIPTION)
                    .withDescription("")
                    .build());

            // Added to the list before submission, so the shared failure handler can cancel it.
            MongoRestoreTask importTrigger = new MongoRestoreTask(connection, parentTask, taskEvent);

            mongoRestoreTasks.add(importTrigger);

            // Each restore gets its own chain, which is attached to its parent task and returned
            // to the caller.
            DocsViewEvent taskChain = new DocsViewEvent();
            parentTask.attach(taskChain);
            triggers.add(taskChain);

            this.submitBackgroundTask(importTrigger, taskChain, unitTask);
        }

        return Collections.unmodifiableList(triggers);
    }

    /**
     * Only ExportTask jobs get a listener, typed IMPORT; other jobs run without one. The chain is
     * returned so callers can attach it to more tasks, as importJsonItem does.
     */
    public DocsViewEvent runJob(
            app.utils.docsview.BackgroundTask exportJob,
            ProgressTask progressTask) {
        DocsViewEvent taskChain = new DocsViewEvent();
        // A transfer reports its end to its listener, which ends the task.
        if (exportJob instanceof ExportTask transfer) {
            transfer.setListener(createListener(progressTask, taskChain, OperationType.IMPORT));
        }
        submitBackgroundTask(exportJob, taskChain, progressTask);
        progressTask.attach(taskChain);
        return taskChain;
    }

    /**
     * Listener that updates the task chain and uses no text prefix.
     */
    private ExportListener createListener(DocsListenerBase listener,
                                          DocsViewEvent taskChain,
                                          OperationType type) {
        return createListenerFor(listener, taskChain, true, type, "");
    }

    /**
     * Like createListener, but passes a prefix such as "Pass 1/2 (source → temp): ", as the
     * two-pass copies do.
     */
    private ExportListener createListenerWithPrefix(DocsListenerBase listener,
                                                    DocsViewEvent taskChain,
                                                    OperationType type,
                                                    String prefix) {
        return createListenerFor(listener, taskChain, true, type, prefix);
    }


    /**
     * Every listener built here is a StateMap holding this service, the progress listener, the
     * chain, the operation type, the update flag and the prefix. Only runExportAsync can pass
     * false for the update flag, when it shows no progress bar.
     */
    private ExportListener createListenerFor(DocsListenerBase listener,
                                             DocsViewEvent taskChain,
                                             boolean updateTaskChain,
                                             OperationType type,
                                             String prefix) {
        return new StateMap(this, listener, taskChain,
                type, updateTaskChain, prefix);
    }

    /**
     * Groups digits with the US pattern whatever the default locale, e.g. 1234567 becomes
     * "1,234,567".
     */
    final String formatCount(long count) {
        return NumberFormat.getNumberInstance(Locale.US).format(count);
    }

    /**
     * Builds the same copy task as startCopyCollection, but submits it wrapped in an
     * ExportTaskHandle and returns that handle. The target is replaced only when the settings'
     * copy mode is CopyMode.REPLACE_TARGET.
     */
    public ExportTaskHandle copyCollectionTask(final DocsListenerBase listener,
                                               final ImportExportSettings settings) {
        final ExportTask exportTask = ExportTaskFactory.createCopyTask(
                settings.getSourceConnection(),
                settings.getSourceDatabase().getName(),
                settings.getSourceCollection().getName(),
                settings.getTargetConnection(),
                settings.getTargetDatabase().getName(),
                settings.getTargetCollection(),
                settings.getExportSource() == CopyMode.REPLACE_TARGET,
                settings.getCollectionMode(),
                settings.isUseJavaScript(),
                settings.isAllowDiskUse());
        // The handle pairs the task with this chain, and the handle, not the bare task, is what
        // the pool runs.
        final DocsViewEvent task = new DocsViewEvent();
        final ExportListener exportListener =
                createListener(listener, task, OperationType.COPY);
        exportTask.setListener(exportListener);
        final ExportTaskHandle handle = new ExportTaskHandle(exportTask, task);
        submitBackgroundTask(handle, task, listener);
        return handle;
    }

    /**
     * Copies in one pass with a COPY listener and returns the chain. It does not check whether a
     * collection is copied onto itself.
     */
    public DocsViewEvent startCopyCollection(final DocsListenerBase listener,
                                             final ImportExportSettings settings) {
        final DocsViewEvent task = new DocsViewEvent();
        final ExportListener exportListener =
                createListener(listener, task, OperationType.COPY);
        final ExportTask exportTask = ExportTaskFactory.createCopyTask(
                settings.getSourceConnection(),
                settings.getSourceDatabase().getName(),
                settings.getSourceCollection().getName(),
                settings.getTargetConnection(),
                settings.getTargetDatabase().getName(),
                settings.getTargetCollection(),
                settings.getExportSource() == CopyMode.REPLACE_TARGET,
                settings.getCollectionMode(),
                settings.isUseJavaScript(),
                settings.isAllowDiskUse());
        exportTask.setListener(exportListener);
        submitBackgroundTask(exportTask, task, listener);
        return task;
    }


    /**
     * Copies through a temporary collection in two chained passes. Pass 1 copies the source into a
     * freshly named temp collection, dropping any existing one; pass 2 copies the temp collection
     * into the target with the chosen mode. Pass 1's listener is a PasswordRevealListener over a
     * prefixed COPY listener. A TempCollectionListener that creates the temp collection wraps it,
     * inside a BaseNode given idsForDataMasking and the ON_ABORTED and ON_FAILED events. Pass 2's
     * TempCollectionListener does not create it. Only pass 1's chain is returned.
     */
    public DocsViewEvent copyWithTempPasses(DocsListenerBase listener,
                                            ImportExportSettings settings,
                                            List idsForDataMasking) {
        // Computed once, so both passes use the same name.
        final String tempCollectionName =
                tempCollectionName(settings.getTargetCollection());
        // temp pass task
        DocsViewEvent tempTaskChain = new DocsViewEvent();
        final ExportListener tempListener =
                new PasswordRevealListener(
                        this,
                        createListenerWithPrefix(
                                listener,
                                tempTaskChain,
                                OperationType.COPY,
                                "Pass 1/2 (source → temp): "
                        )
                );
        final ExportListener tempWriteListener =
                wrapWithDatabase(
                        settings.getTargetConnection(),
                        settings.getTargetDatabase().getName(),
                        tempCollectionName,
                        true,
                        tempListener
                );
        final ExportTask tempTask =
                ExportTaskFactory.createCopyTask(
                        settings.getSourceConnection(),
                        settings.getSourceDatabase().getName(),
                        settings.getSourceCollection().getName(),
                        settings.getTargetConnection(),
                        settings.getTargetDatabase().getName(),
                        tempCollectionName,
                        settings.getExportSource() == CopyMode.REPLACE_TARGET,
                        CollectionMode.DROP_EXISTING_COLLECTION,
                        settings.isUseJavaScript(),
                        settings.isAllowDiskUse());
        tempTask.setListener(new BaseNode(
                tempWriteListener, idsForDataMasking, TaskEvent.ON_ABORTED,
                TaskEvent.ON_FAILED));

        // final pass task
        final DocsViewEvent finalTaskChain = new DocsViewEvent();
        final ExportListener finalListener =
                wrapWithDatabase(
                        settings.getTargetConnection(), settings.getTargetDatabase().getName(),
                        tempCollectionName, false,
                        createListenerWithPrefix(
                                listener,
                                finalTaskChain,
                                OperationType.COPY,
                                "Pass 2/2 (temp → target): "
                        )
                );
        final ExportTask finalTask =
                ExportTaskFactory.createCopyTask(
                        settings.getTargetConnection(), settings.getTargetDatabase().getName(),
                        tempCollectionName, settings.getTargetConnection(),
                        settings.getTargetDatabase().getName(), settings.getTargetCollection(),
                        settings.getExportSource() == CopyMode.REPLACE_TARGET,
                        settings.getCollectionMode(),
                        settings.isUseJavaScript(),
                        settings.isAllowDiskUse());
        final ExportListener listenAfterListener =
                new BaseNode(finalListener, idsForDataMasking);

        finalTask.setListener(listenAfterListener);

        // Both passes run in list order inside one ChainedBackgroundTask, submitted once to the
        // background pool; both chains are registered with that single future.
        ChainedBackgroundTask background = new ChainedBackgroundTask(Lists.newArrayList(Pair.create(tempTaskChain, tempTask), Pair.create(finalTaskChain, finalTask)));
        Future future = ThreadPools.BACKGROUND_POOL.submit(background);
        TaskRegistry.registerAll(Lists.newArrayList(tempTaskChain, finalTaskChain), future, background);
        background.start(listener, future);
        return tempTaskChain;
    }


    /**
     * Copies a collection in one pass, or through a temporary collection when isDirectCopyAllowed
     * holds and the target isn't replaced. e.g. copying db.a onto db.a on the same server, with a
     * mode other than dropping, copies db.a into a new temp collection in pass 1. Pass 2 then
     * copies the temp collection back into db.a with the given mode. The first chain is returned
     * in both cases.
     */
    public DocsViewEvent copyCollection(
            Connection2 source,
            String sourceDatabase,
            String sourceCollection,
            DocsListenerBase listener,
            Connection2 target,
            String targetDatabase,
            String targetCollection,
            CollectionMode collectionMode,
            boolean replaceTarget,
            boolean useJavaScript,
            boolean allowDiskUse) {

        DocsViewEvent taskChain = new DocsViewEvent();

        if (isDirectCopyAllowed(source, sourceDatabase, sourceCollection,
                target, targetDatabase, targetCollection, collectionMode)
                && !replaceTarget) {
            String tempCollectionName =
                    tempCollectionName(targetCollection);
            // first pass task
            final ExportListener firstPassListener =
                    wrapWithDatabase(target, targetDatabase,
                            tempCollectionName, true,
                            new TempPassListener(
                                    this,
                                    createListenerWithPrefix(
                                            listener,
                                            taskChain,
                                            OperationType.COPY,
                                            "Pass 1/2 (source → temp): "
                                    )
                            )
                    );
            // Pass 1 always drops an existing temp collection, and receives replaceTarget, which
            // is false in this branch.
            final ExportTask firstPassTask =
                    ExportTaskFactory.createCopyTask(
                            source,
                            sourceDatabase,
                            sourceCollection,
                            target,
                            targetDatabase,
                            tempCollectionName,
                            replaceTarget,
                            CollectionMode.DROP_EXISTING_COLLECTION,
                            useJavaScript,
                            allowDiskUse);
            firstPassTask.setListener(firstPassListener);

            // final pass task
            final DocsViewEvent finalTaskChain = new DocsViewEvent();
            final ExportListener finalListener =
                    wrapWithDatabase(target, targetDatabase,
                            tempCollectionName, false,
                            createListenerWithPrefix(
                                    listener,
                                    finalTaskChain,
                                    OperationType.COPY,
                                    "Pass 2/2 (temp → target): "
                            )
                    );
            // Pass 2 reads the temp collection on the target connection and writes the target with
            // the caller's mode; its listener does not create the temp collection.
            final ExportTask finalPassTask =
                    ExportTaskFactory.createCopyTask(
                            target,
                            targetDatabase,
                            tempCollectionName,
                            target,
                            targetDatabase,
                            targetCollection,
                            replaceTarget,
                            collectionMode,
                            useJavaScript,
                            allowDiskUse);
            finalPassTask.setListener(finalListener);

            // One background job runs both passes in order; the second chain is registered with
            // the same future but is not returned.
            ChainedBackgroundTask background = new ChainedBackgroundTask(Lists.newArrayList(Pair.create(taskChain, firstPassTask), Pair.create(finalTaskChain, finalPassTask)));
            Future future = ThreadPools.BACKGROUND_POOL.submit(background);
            TaskRegistry.registerAll(Lists.newArrayList(taskChain, finalTaskChain), future, background);
            background.start(listener, future);
        } else {
            // Every other case copies directly in a single task on the background pool.
            final ExportListener listener1 =
                    createListener(listener, taskChain,
                            OperationType.COPY);
            final ExportTask exportTask =
                    ExportTaskFactory.createCopyTask(
                            source,
                            sourceDatabase,
                            sourceCollection,
                            target,
                            targetDatabase,
                            targetCollection,
                            replaceTarget,
                            collectionMode,
                            useJavaScript,
                            allowDiskUse);
            exportTask.setListener(listener1);
            submitBackgroundTask(exportTask, taskChain, listener);
        }

        return taskChain;
    }

    /**
     * Copies every document of the source collection into the target collection, the insertion
     * mode deciding what a document whose _id the target holds does; with insertAsNewDocuments each
     * document gets a new _id, and with copyIndexesAlso the source's indexes are created on the
     * target once the documents are copied.
     */
    public DocsViewEvent copyCollectionTo(
            Connection2 source,
            String sourceDatabase,
            String sourceCollection,
            DocsListenerBase listener,
            Connection2 target,
            String targetDatabase,
            String targetCollection,
            DocumentInsertionMode insertionMode,
            boolean copyIndexesAlso,
            boolean onConnectionPool,
            boolean insertAsNewDocuments) {
        // Reads the whole source collection and passes null as the collection mode.
        return runCollectionCopy(source, sourceDatabase, sourceCollection, listener, target, targetDatabase,
                targetCollection, ParsedQuery.of(source, sourceDatabase, sourceCollection), null,
                insertionMode, copyIndexesAlso, onConnectionPool, insertAsNewDocuments);
    }

    /**
     * Copies a collection as the copy-collections command asks: replaceTarget drops the target
     * first, without includeData no document is copied, and with includeIndexes the source's
     * indexes follow.
     */
    public DocsViewEvent copyCollection(
            Connection2 source,
            String sourceDatabase,
            String sourceCollection,
            DocsListenerBase listener,
            Connection2 target,
            String targetDatabase,
            String targetCollection,
            DocumentInsertionMode insertionMode,
            boolean replaceTarget,
            boolean includeData,
            boolean includeIndexes) {
        ParsedQuery query = ParsedQuery.of(source, sourceDatabase, sourceCollection);
        if (!includeData) {
            // every document has an _id, so this reads none
            query = query.withFilter(new org.bson.Document("_id", new org.bson.Document("$exists", false)));
        }
        // a collection copied onto itself is never dropped, as that would drop the source
        boolean drop = replaceTarget
                && !isSameTarget(source, sourceDatabase, sourceCollection, target, targetDatabase, targetCollection);
        // includeIndexes turns on index copying after the documents. This copy always runs on the
        // background pool and keeps the source _id values.
        return runCollectionCopy(source, sourceDatabase, sourceCollection, listener, target, targetDatabase,
                targetCollection, query, drop ? CollectionMode.DROP_EXISTING_COLLECTION : null,
                insertionMode, includeIndexes, true, false);
    }

    /**
     * Runs one paged read from the source into a ConnectionSink on the target, both through fixed
     * connection providers. With copyIndexesAlso, the COPY listener is wrapped so that indexes are
     * copied when the transfer finishes. onConnectionPool picks the background pool; otherwise the
     * task goes to the immediate pool with its own registration and loader start.
     */
    private DocsViewEvent runCollectionCopy(Connection2 source, String sourceDatabase, String sourceCollection,
            DocsListenerBase listener, Connection2 target, String targetDatabase, String targetCollection,
            ParsedQuery query, CollectionMode collectionMode, DocumentInsertionMode insertionMode,
            boolean copyIndexesAlso, boolean onConnectionPool, boolean insertAsNewDocuments) {
        DocsViewEvent taskChain = new DocsViewEvent();
        ExportTask copyTask = new ExportTask(
                new PagedQuery(new FixedConnectionProvider(source), query, true, false),
                new ConnectionSink(new FixedConnectionProvider(target), targetDatabase, targetCollection, collectionMode,
                        insertionMode, insertAsNewDocuments));
        ExportListener copyListener = createListener(listener, taskChain, OperationType.COPY);
        if (copyIndexesAlso) {
            // Indexes are created before the wrapped listener's finish runs, so the copy reports
            // its end only after they exist.
            copyListener = new ForwardingExportListener(copyListener) {
                @Override
                public void finish(ExportTask t) {
                    // The index list is read when the copy finishes, and each index except the
                    // default _id_ one becomes its own createIndexes command. e.g. a source with
                    // _id_ and name_1 sends one command, for name_1. Each spec is a copy of the
                    // listed document without its ns field.
                    for (org.bson.Document index : source.getDatabase(sourceDatabase).getCollection(sourceCollection).listIndexes()) {
                        if ("_id_".equals(index.getString("name"))) continue;
                        org.bson.Document spec = new org.bson.Document(index);
                        spec.remove("ns");
                        target.getDatabase(targetDatabase).runCommand(
                                new org.bson.Document("createIndexes", targetCollection).append("indexes", List.of(spec)));
                    }
                    super.finish(t);
                }
            };
        }
        copyTask.setListener(copyListener);
        if (onConnectionPool) {
            submitBackgroundTask(copyTask, taskChain, listener);
        } else {
            Future future = ThreadPools.IMMEDIATE_POOL.submit(copyTask);
            TaskRegistry.register(taskChain, future, copyTask);
            DocsViewLoader.start3(listener, copyTask, future, taskChain);
        }
        return taskChain;
    }

    /**
     * Runs a FileImportTask on the path in the background pool and registers it under a new chain;
     * its listener is a PreferenceContentProvider over the given listener. importJsonItem uses it
     * for the validation step.
     */
    public DocsViewEvent importFileAsync(final String path,
                                         final DocsListenerBase listener) {
        DocsViewEvent taskChain = new DocsViewEvent();
        FileImportTask importTask = new FileImportTask(path);
        importTask.setListener(
                new PreferenceContentProvider(this, listener, taskChain));
        Future future = ThreadPools.BACKGROUND_POOL.submit(importTask);
        TaskRegistry.register(taskChain, future, importTask);
        DocsViewLoader.start3(listener, importTask, future, taskChain);
        return taskChain;
    }

    /**
     * Attaches the chain to the listener before submitting, and gives the task an IMPORT listener.
     */
    public DocsViewEvent runImportOperation(ExportTask importTask,
                                            DocsListenerBase listener) {
        DocsViewEvent taskChain = new DocsViewEvent();
        listener.attach(taskChain);
        importTask.setListener(
                this.createListener(listener, taskChain, OperationType.IMPORT));
        submitBackgroundTask(importTask, taskChain, listener);
        return taskChain;
    }

    /**
     * Same as runImportOperation but with an EXPORT listener, and the chain is attached after
     * submission.
     */
    public DocsViewEvent runExportOperation(final ExportTask exportTask,
                                            final DocsListenerBase listener) {
        DocsViewEvent taskChain = new DocsViewEvent();
        exportTask.setListener(
                this.createListener(listener, taskChain, OperationType.EXPORT));
        submitBackgroundTask(exportTask, taskChain, listener);
        listener.attach(taskChain);
        return taskChain;
    }

    /**
     * Runs on the immediate pool rather than the background pool; hasProgressBar becomes the
     * listener's update flag.
     */
    public DocsViewEvent runExportAsync(final ExportTask exportTask,
                                        final DocsListenerBase listener,
                                        final boolean hasProgressBar) {
        DocsViewEvent taskChain = new DocsViewEvent();
        exportTask.setListener(
                this.createListenerFor(listener, taskChain, hasProgressBar, OperationType.EXPORT, ""));
        Future future = ThreadPools.IMMEDIATE_POOL.submit(exportTask);
        TaskRegistry.register(taskChain, future, exportTask);
        DocsViewLoader.start3(listener, exportTask, future, taskChain);
        return taskChain;
    }

    /**
     * Shared submission path: the job goes to the background pool, and its future is registered
     * under the chain. DocsViewLoader.start3 then receives the listener, job, future and chain
     * together.
     */
    private void submitBackgroundTask(app.utils.docsview.BackgroundTask p,
                                      DocsViewEvent taskChain,
                                      DocsListenerBase listener) {
        Future future = ThreadPools.BACKGROUND_POOL.submit(p);
        TaskRegistry.register(taskChain, future, p);
        DocsViewLoader.start3(listener, p, future, taskChain);
    }

    /**
     * @return true if source and target are the same collection and the collection mode isn't
     * CollectionMode.DROP_EXISTING_COLLECTION, i.e. the copy has to go through a temporary collection
     * (first pass: copy to temp, second pass: copy to target)
     */
    public static boolean isDirectCopyAllowed(Connection2 source,
                                              String sourceDatabase,
                                              String sourceCollection,
                                              Connection2 target,
                                              String targetDatabase,
                                              String targetCollection,
                                              CollectionMode collectionMode) {
        // e.g. same server, with database d and collection c on both sides and any mode but
        // DROP_EXISTING_COLLECTION, gives true. With DROP_EXISTING_COLLECTION, or with a different
        // collection name, it gives false.
        return isSameTarget(source, sourceDatabase, sourceCollection,
                target, targetDatabase, targetCollection)
                && collectionMode != CollectionMode.DROP_EXISTING_COLLECTION;
    }

    private static boolean isSameTarget(
            final Connection2 source,
            final String sourceDatabase,
            final String sourceCollection,
            final Connection2 target,
            final String targetDatabase,
            final String targetCollection) {
        // Names are compared with equals, so case matters: users and Users count as different
        // collections. Servers are compared through isSameServer.
        return source.isSameServer(target)
                && sourceDatabase.equals(targetDatabase)
                && sourceCollection.equals(targetCollection);
    }

    /**
     * Resolves the target database now and wraps the listener in a TempCollectionListener for the
     * named collection. createCollection is true for a first pass and false for the pass that
     * reads the temp collection.
     */
    private static ExportListener wrapWithDatabase(final Connection2 target,
                                                   final String targetDatabase,
                                                   final String targetCollection,
                                                   final boolean createCollection,
                                                   final ExportListener listener) {
        final MongoDatabase db = target.getDatabase(targetDatabase);
        final ExportListener listenAfter = new TempCollectionListener(createCollection, listener,
                db, targetCollection);
        return listenAfter;
    }

    /**
     * Builds a name from the target collection, ".temp (", a fixed marker text, the local time to
     * the second as yyyy-MM-dd HH:mm:ss, and six random digits. The digits allow a million
     * suffixes, so two names made in the same second differ unless their digits match.
     */
    private static String tempCollectionName(String targetCollection) {
        final String timestamp =
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
        final String randomSuffix = RandomStringUtils.randomNumeric(6);
        return String.format("%s.temp (Studio3T export @ %s.%s)", targetCollection, timestamp, randomSuffix);
    }

}
