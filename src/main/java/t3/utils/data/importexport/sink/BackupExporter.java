/*
 * Builds a tree of progress tasks for a dump of all databases, one database or one collection,
 * then submits an ExportJob that does the work. runExport runs on a background thread: it prepares
 * the connection, lists databases and collections through Connection2, takes the base path from
 * the archive or output option and picks one of three branches. exportDatabases calls
 * exportDatabase for each database, and exportDatabase calls exportCollection for each collection.
 * Each level returns tasks keyed by ExportJob keys, so the job can match its work to them. In
 * archive mode every path is the archive path; otherwise paths nest as base/db/collection.bson.
 * The query-file option's file is deleted when the job finishes, or when setup throws.
 */
package t3.utils.data.importexport.sink;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import app.utils.BackgroundTask;
import app.utils.OptionValue;
import t3.utils.tasks.ProgressFlag;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import app.utils.connman.CollectionNames;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.provider.AuthCredentials;
import t3.utils.connman.provider.ConnectionFactory;
import t3.utils.export.formatoptions.ExportOptions;
import t3.mongotools.ClientConnection;
import t3.mongotools.ClientFactory;
import t3.mongotools.DumpOption;
import t3.utils.importexport.ExportJob;
import t3.utils.importexport.ImportExportService;

public class BackupExporter {

	/**
	 * Opens the dump client connection and supplies the setting that excludes the "local"
	 * database.
	 */
	private final ClientFactory session;

	private final ExportOptions options;

	private final MongoConnectionInfo connection;

	public BackupExporter(ClientFactory session, MongoConnectionInfo connection, ExportOptions options) {
		this.session = session;
		this.options = options;
		this.connection = connection;
	}

	/**
	 * Creates a child task for one collection and sets its output path. Example: with baseName
	 * "out/shop", collection "orders" and GZIP set, the path is out/shop/orders.bson.gz (using
	 * File.separator); in archive mode it is just baseName.
	 */
	private ProgressTask exportCollection(TaskManager copyTasks, ProgressTask parentTask,
	                                      StyledString collName, String baseName) {
		ProgressTask task = copyTasks.newTask().parent(parentTask).name(collName.getString())
				.flags(ProgressFlag.ADD_PROGRESS_AT_END).autoFinish(true).build();
		try {
			task.setPath(Paths.get(options.isArchive() ?
					baseName :
					baseName + File.separator + collName + ".bson" + (options.find(DumpOption.GZIP).isPresent() ? ".gz" : "")));
		} catch (InvalidPathException pe) {
			// A bad path fails this task instead of throwing, so the other collections still get
			// tasks and the failed task is still returned to the caller.
			Logger.error(pe);
			task.fail("", new Exception("Collection or database name contains reserved OS characters."));
		} catch (Exception e) {
			// Other errors are only logged, and the task is returned without a path.
			Logger.error(e);
		}
		return task;
	}

	/**
	 * The database task shows the number of finished children in its title, and it is the parent
	 * of every collection task. The result maps ExportJob.collectionKey(db, coll) to each
	 * collection task, plus usersKey(db) when users and roles are dumped.
	 */
	private Map<String, ProgressTask> exportDatabase(TaskManager copyTasks, ProgressTask parentTask, String dbName,
			List<String> collections, boolean dumpDbUsersAndRoles, String basename) {
		ProgressTask task;
		Map<String, ProgressTask> allTasks = new HashMap<>();

		task = copyTasks.newTask().parent(parentTask).name(dbName)
				.flags(ProgressFlag.PROGRESS_IN_TITLE,
						ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.autoFinish(true).build();

		// An archive is one file for the whole dump, so databases only get their own subdirectory
		// when archive mode is off.
		final String dbBasename = options.isArchive() ?
				basename :
				basename + File.separator + dbName;
		task.setPath(Paths.get(dbBasename));

		for (String coll : collections) {
			allTasks.put(ExportJob.collectionKey(dbName, coll), exportCollection(copyTasks, task,
					CollectionNames.styledPath(connection, dbName, coll), dbBasename));
		}

		if (dumpDbUsersAndRoles) {
			String t = ExportJob.usersKey(dbName);
			// This runs after the loop, so reassigning task does not change the parent of any
			// collection task; the users task becomes a child of the database task.
			task = copyTasks.newTask().parent(task).name("User & Roles")
					.flags(ProgressFlag.ADD_PROGRESS_AT_END).autoFinish(true).build();
			task.log("In progress...");
			allTasks.put(t, task);
		}

		return allTasks;
	}

	/**
	 * Sets the root path, then adds tasks for each database in the map's iteration order. It
	 * passes false for users and roles, so a full export never creates users tasks. When the oplog
	 * is dumped, an oplog task goes directly under the root under ExportJob.oplogKey().
	 */
	private Map<String, ProgressTask> exportDatabases(TaskManager copyTasks, ProgressTask parentTask,
			Map<String, List<String>> dbCollectionList, boolean dumpOplog, String basename) {
		final ProgressTask rootTaskPlaceholder = parentTask;
		ProgressTask task;

		rootTaskPlaceholder.setPath(Paths.get(basename));
		Map<String, ProgressTask> allTasks = new HashMap<>();

		for (Map.Entry<String, List<String>> entry : dbCollectionList.entrySet()) {
			final String dbName = entry.getKey();
			// The local database is left out when the setting says so
			if ((boolean) session.getSetting("isLocalExcludedFromFullExport", Boolean.class)
					&& dbName.equals("local")) {
				continue;
			}
			final Map<String, ProgressTask> tasks = exportDatabase(copyTasks, parentTask,
					dbName, entry.getValue(), false, basename);
			allTasks.putAll(tasks);
		}
		if (dumpOplog) {
			task = copyTasks.newTask().parent(rootTaskPlaceholder).name("Oplog")
					.flags(ProgressFlag.PROGRESS_IN_TITLE,
							ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
					.autoFinish(true).build();
			task.log("In progress...");
			allTasks.put(ExportJob.oplogKey(), task);
		}

		return allTasks;
	}

	/**
	 * The LinkedHashMap keeps databases in the order of names. Each database gets one
	 * getCollectionNames call.
	 */
	private Map<String, List<String>> collectDatabases(Connection2 connection2, List<String> names) {
		final Map<String, List<String>> databases = new LinkedHashMap<>();
		for (String name : names) {
			List<String> allCollections = connection2.getCollectionNames(name, true, true);
			databases.put(name, allCollections);
		}
		return databases;
	}

	/**
	 * Returns at once: all work runs on a BackgroundTask thread, so failures reach errorHandler
	 * and never the caller. A non-interactive run is passed to prepareConnection as the negated
	 * flag.
	 */
	public void runExport(ImportExportService copyService, AuthCredentials credentials, TaskManager copyTasks, ProgressTask rootTask, Consumer<Throwable> errorHandler, boolean interactive) {
		new BackgroundTask(() -> {
			try {
				var cm = ConnectionManager.getInstance();
				MongoConnectionInfo info = cm.prepareConnection(this.connection,
						TabOpener.getCurrent().getShell(), !interactive);
				// A null from prepareConnection counts as failed authentication and is thrown so
				// that the catch below reports it.
				if (info == null) {
					throw new Exception("Authentication failed");
				}

				final ClientConnection clientConnection = this.session.connect(info);
				clientConnection.setOptions(options.getClientOptions());

				Connection2 connection2 = ConnectionFactory.create(info, credentials)
					.getConnection();
				final Map<String, List<String>> databaseList = new LinkedHashMap<>();
				final Map<String, ProgressTask> copyTaskList = new HashMap<>();

				// Optional.get throws if the archive or output option is absent; the catch below
				// passes that error to errorHandler.
				final String baseName = options.isArchive() ?
						options.find(DumpOption.ARCHIVE).map(OptionValue::getValue).get() :
						options.find(DumpOption.OUT).map(OptionValue::getValue).get();

				if (options.isFullExport()) {
					final List<String> allDbNames = connection2.getDatabaseNames();
					databaseList.putAll(this.collectDatabases(connection2, allDbNames));
					final Map<String, ProgressTask> allTasks = exportDatabases(copyTasks, rootTask, databaseList,
							clientConnection.hasOption(DumpOption.OPLOG), baseName);
					copyTaskList.putAll(allTasks);
					submitJob(copyService, clientConnection, copyTaskList, rootTask);
				} else if (options.isSingleDatabase()) {
					// Single-database export: list that one database's collections, then build its
					// subtree, including a users task when the client has DUMP_DB_USERS_AND_ROLES.
					final List<String> database = Collections.singletonList(options.getDatabase());
					databaseList.putAll(this.collectDatabases(connection2, database));
					String dbName = options.getDatabase();
					final Map<String, ProgressTask> dbTasks = exportDatabase(copyTasks, rootTask,
							dbName, databaseList.get(dbName),
							clientConnection.hasOption(DumpOption.DUMP_DB_USERS_AND_ROLES), baseName);
					copyTaskList.putAll(dbTasks);
					submitJob(copyService, clientConnection, copyTaskList, rootTask);
				} else {
					// Single-collection export builds the database task here by hand, naming it
					// with Connection2.databaseLabel rather than the plain name used by
					// exportDatabase.
					databaseList.put(options.getDatabase(),
							Collections.singletonList(options.getCollection()));
					rootTask.setPath(Paths.get(baseName));
					String dbName = options.getDatabase();
					String collName = options.getCollection();
					ProgressTask task = copyTasks.newTask().parent(rootTask)
							.name(Connection2.databaseLabel(connection2, dbName))
							.flags(ProgressFlag.PROGRESS_IN_TITLE,
									ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
							.autoFinish(true).build();

					final String dbBasename = options.isArchive() ?
							baseName :
							baseName + File.separator + dbName;
					task.setPath(Paths.get(dbBasename));

					copyTaskList.put(ExportJob.collectionKey(dbName, collName),
							exportCollection(copyTasks, task,
									CollectionNames.styledPath(connection, dbName,
											options.getCollection()),
									dbBasename));
					submitJob(copyService, clientConnection, copyTaskList, rootTask);
				}

			} catch (Exception e) {
				// On a setup failure no job was submitted, so its finish callback will not delete
				// the query file; it is deleted here instead.
				deleteQueryFile();
				errorHandler.accept(e);
			}
		}, "BsonWriter::getBackgroundOperations").start();
	}

	private void submitJob(ImportExportService copyService, ClientConnection clientConnection, Map<String, ProgressTask> copyTaskList, ProgressTask rootTask) {
		// The finish callback is registered before runJob, so the query file is cleaned up once
		// the job ends.
		ExportJob job = new ExportJob(clientConnection, copyTaskList, rootTask);
		job.onFinish(this::deleteQueryFile);
		copyService.runJob(job, rootTask);
	}

	/**
	 * Deletes the temporary file named by the QUERY_FILE option, if that option is set. A failed
	 * delete is only logged as a warning.
	 */
	private void deleteQueryFile() {
		if (options.find(DumpOption.QUERY_FILE).isPresent()) {
			String filename = options.find(DumpOption.QUERY_FILE).map(OptionValue::getValue)
					.get();
			try {
				Files.delete(Paths.get(filename));
				Logger.debug("Deleted temporary {0}: {1}", DumpOption.QUERY_FILE.getFlag(),
						filename);
			} catch (IOException e) {
				Logger.warn(e, "Failed to delete temporary {0}: {1}",
						DumpOption.QUERY_FILE.getFlag(), filename);
			}
		}
	}

}
