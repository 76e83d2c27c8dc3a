/*
 * Runs a unit set's import jobs as one reschema operation under one parent progress task. An
 * operation lock keyed by the unit set's id stops a second run of the same set, and the parent
 * task's success, or any error other than cancellation, releases it. Before any work starts, the
 * source and destination connections of every job are prepared on the calling thread, and a
 * failure there ends the parent task through a background task. The jobs then run from a worker
 * thread that opens one managed connection per source id. For each job it builds the preview
 * operation and a child progress task on the UI thread and hands them to the query runner.
 */
package t3.eldanex.gui.reschema;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import app.utils.AppPaths;
import app.utils.ErrorTextFormatter;
import app.utils.TextUtils;
import app.utils.WorkerThread;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.ThreadPools;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.provider.ConnectionFactory;
import t3.utils.connman.provider.ConnectionHandle;
import app.utils.docsview.BackgroundTask;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewLoader;
import t3.utils.importexport.OperationCancelledException;
import t3.utils.importexport.OperationLock;
import t3.utils.importexport.operations.jobs.ImportOperation;
import t3.utils.importexport.operations.sources.DataOperation;
import t3.utils.tasks.ProgressFlag;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.telemetry.Telemetry;
import t3.utils.ui.UiExecutor;

public class ReschemaAction {

	private final TaskManager taskManager;
	private final ConnectionRegistry connectionRegistry;
	/**
	 * Supplies the Shell used for authentication prompts and for the already-running alert.
	 */
	private final Supplier shellSupplier;

	public ReschemaAction(TaskManager taskManager, ConnectionRegistry connectionRegistry,
			Supplier shellSupplier) {
		this.taskManager = taskManager;
		this.connectionRegistry = connectionRegistry;
		this.shellSupplier = shellSupplier;
	}

	public void reschema(UnitSet unitSet, boolean isInvokedByRunButton) {
		var key = unitSet.getId();
		// isRunning is true when this call acquired the lock, so false means the same set is
		// already running.
		boolean isRunning = OperationLock.getInstance().tryLock(key);
		// Without the run button, a conflict shows an alert and stops before any task is built.
		// With it, the task is built first so that the conflict can be reported through that task.
		if (!isInvokedByRunButton && !isRunning) {
			OperationLock.getInstance().showAlreadyRunning("reschema", "This reschema operation is already running.", shellSupplier);
			return;
		}

		List list = unitSet.getUnits();
		ProgressTask progressTask = taskManager.builder()
                .name("Reschema")
                .flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withMessage("Running " + list.size() + TextUtils.pluralize(" unit", list.size()))
                .onSuccess((Function<String, Void>) message -> {
                	OperationLock.getInstance().unlock(key);
                	return null;
                })
                .onError((Consumer<Throwable>) e -> {
                	// The lock is released on any error except OperationCancelledException.
                	if (!(e instanceof OperationCancelledException))
                        OperationLock.getInstance().unlock(key);
                })
                .build();

		if (isInvokedByRunButton && !isRunning) {
			OperationLock.getInstance().reportAlreadyRunning("reschema", "This reschema operation is already running.", progressTask);
			return;
		}
		Telemetry.INSTANCE.logExecutedReschema(list.size());
		// clientsDb caches one ConnectionHandle per source connection id across jobs, and
		// usedFileNames keeps log file names distinct within this run.
		HashMap clientsDb = new HashMap<>();
		Set usedFileNames = new HashSet<>();

		try {
            for (ImportJob data : (List<ImportJob>) list) {
                UUID sourceConnId = data.getSource().getConnectionId();
                MongoConnectionInfo connInfo = connectionRegistry.getConnection(sourceConnId);
                // A null result from prepareConnection counts as failed authentication and aborts
                // the whole run before any job starts.
                if (ConnectionManager.getInstance().prepareConnection(connInfo, (Shell) shellSupplier.get(), isInvokedByRunButton) == null) {
                	throw new Exception("Authentication failed");
                }
                for (CollectionKey k1 : (Set<CollectionKey>) data.getSchemaKeys()) {
                    MongoConnectionInfo connInfoDest = connectionRegistry.getConnection(k1.getConnectionId());
                    if (ConnectionManager.getInstance().prepareConnection(connInfoDest, (Shell) shellSupplier.get(), isInvokedByRunButton) == null) {
                    	throw new Exception("Authentication failed");
                    }
                }
            }
        } catch (Exception e) {
			Logger.warn(e);
			TabOpener.getCurrent().refreshView();
			DocsViewEvent event = new DocsViewEvent();
			// The failure reaches the user through a background task that fails the parent task;
			// it is registered under a new DocsViewEvent and started through DocsViewLoader.
			BackgroundTask task = BackgroundTask.of(() -> progressTask.fail(e.getMessage(), e));
			Future future = ThreadPools.BACKGROUND_POOL.submit(task);
			TaskRegistry.register(event, future, task);
			DocsViewLoader.start3(progressTask, task, future, event);
			return;
        }

		// Jobs are handled in list order on a single worker thread, while each job's operation and
		// task are built inside UiExecutor.runInUi.
		new WorkerThread(() -> {
			for (ImportJob data : (List<ImportJob>) list) {
				UUID sourceConnId = data.getSource().getConnectionId();
				Set ids = new HashSet<>();
				// ids collects the destination connection ids of this job's schema keys;
				// duplicates collapse in the set, so each connection is refreshed once when the
				// job ends.
				for (CollectionKey k : (Set<CollectionKey>) data.getSchemaKeys()) {
				    ids.add(k.getConnectionId());
                }
				ConnectionHandle sourceClientInfo;
                // A later job from the same source reuses the handle created for the first one.
                if (clientsDb.containsKey(sourceConnId)) {
                    sourceClientInfo = (ConnectionHandle) clientsDb.get(sourceConnId);
                } else {
                    MongoConnectionInfo connInfo = (MongoConnectionInfo) ConnectionManager.getInstance()
                            .findConnection(sourceConnId);
                    sourceClientInfo = ConnectionFactory.createManaged(connInfo);
                    clientsDb.put(sourceConnId, sourceClientInfo);
                }
                try {
                    var conn = sourceClientInfo.getConnection();
                    UiExecutor.runInUi(() -> {
						DataOperation op = data.getSource().fetchPreview(conn, true);
						Function onSuccess = (Function<String, Void>) message -> {
							UiExecutor.runOnUiLater(() -> {
								for (UUID id : (Set<UUID>) ids) {
									TabOpener.getCurrent().getMongoService().refreshConnection(id);
								}
							});
							return null;
						};
						// An error is turned into a message and passed to onSuccess, so the
						// destination connections are refreshed after a failed job too.
						Consumer onError = (Consumer<Throwable>) e -> onSuccess.apply(ErrorTextFormatter.format("", e));
						// The log file is named after the source collection and made unique within
						// the run; e.g. two jobs on "orders" log to "orders.log" and
						// "orders.log_1".
						File logDir = Objects.requireNonNull(AppPaths.getExportLogsFile(
								uniqueName(data.getSource().getCollectionName() + ".log", usedFileNames))).toFile();
                        // Each job's task is a child of the parent task, whose progress counts its
                        // finished children.
                        ProgressTask task = taskManager.builder()
                                .parent(progressTask)
                                .onSuccess(onSuccess)
                                .onError(onError)
                                .name(op.getDisplayString())
                                .flags(ProgressFlag.ADD_PROGRESS_AT_END, ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)
                                .withMessage("Migrating documents")
                                .cancellable(true)
                                .build();
                        task.attachLog(logDir.toPath());
						ImportOperation ExportOperationTask = new ImportOperation(op, data.buildImportPlan(logDir));
						TabOpener.getCurrent().getMongoService().getQueryRunner().runJob(ExportOperationTask, task);
					});
                } catch (Exception e) {
					Logger.error(e);
					// A connection failure for one job fails the parent task on the UI thread, and
					// the loop goes on to the next job.
					UiExecutor.runInUi(() -> progressTask.fail("Failed to connect", e));
				}
			}
		}, "ReschemaRunner::run").start();

		// Runs right after the worker starts, without waiting for the jobs to finish.
		TabOpener.getCurrent().refreshView();
	}

	/**
	 * Returns target if it is unused, otherwise target with the first free _N suffix counting from
	 * 1, and records the result in taken; e.g. with "a.log" and "a.log_1" taken, it returns
	 * "a.log_2".
	 */
	private static String uniqueName(String target, Set taken) {
		String current = target;
		int iteration = 1;
		while (taken.contains(current))
			current = target + "_" + iteration++;
		taken.add(current);
		return current;
	}
}
