package eldanex.gui;
import com.mongodb.client.MongoDatabase;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.collections.CollectionOptionsDialog;
import t3.eldanex.gui.collections.ValidatorSupport;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.indexmanager.StatusType;
import t3.eldanex.gui.panes.Navigator;
import eldanex.mongodb.app.AppController;
import app.utils.Errors;
import t3.utils.telemetry.Telemetry;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewEvent;
import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CopyMode;
import t3.utils.export.CopyOperation;
import t3.utils.export.InsertMode;
import t3.utils.gui.dialogs.CollectionSelectionDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.jobs.runner.JobRunner;
import t3.utils.data.importexport.sink.IndexConflictChecker;
import t3.utils.jobs.transfer.indexes.IndexImporter;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionNode2;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.IndexNode;
import t3.utils.nodes.NamedDataSource;
import t3.utils.nodes.ServerContext;
import t3.utils.nodes.TableDataSource;
import t3.utils.nodes.ViewNode;
import t3.utils.nodes.folders.CollectionsFolder;
import t3.utils.nodes.folders.ResourceGroup;
import t3.utils.nodes.folders.ServerGroup;
import t3.utils.tasks.ProgressFlag;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.pages.CollectionHandler;
import t3.utils.widgets.pages.Workbench;
import t3.utils.window.ShellOwner;

public final class TabOpener implements ShellOwner {

	private AppController appService;

	private Workbench workbench;

	Navigator navigator;

	private boolean busy;

	void copyCollections(final List<CollectionNode> documentFacade, final ConnectionNode connectionFacade) {
		if (documentFacade == null || connectionFacade == null || documentFacade.isEmpty()) {
			return;
		}

		final List<String> n = connectionFacade.getDatabases().stream()
				.map(DatabaseNode::getName)
				.collect(Collectors.toList());

		documentFacade.stream()
				.map(CollectionNode::getDatabaseName)
				.collect(Collectors.toSet())
				.forEach(dbName -> {
					// Missing target databases are created first, so findDatabase below can
					// resolve the first source's database name on the target connection. n is
					// updated so that a name is created only once.
					if (!n.contains(dbName)) {
						createDatabase(connectionFacade, dbName);
						n.add(dbName);
					}
				});

		// The target database is chosen from the first source collection's database name only.
		final DatabaseNode databaseFacade = connectionFacade.findDatabase(documentFacade.get(0).getDatabaseName());
		startCopyCollections(documentFacade, null, databaseFacade);
	}

	boolean startCopyCollections(final List<CollectionNode> documentFacade, final List<TableDataSource> viewsFacade, final DatabaseNode databaseFacade) {
		return copyCollectionBatch(documentFacade, viewsFacade, databaseFacade, true, LazyHolder.absent());
	}

	boolean copyCollectionBatch(final List<CollectionNode> documentFacade, final List<TableDataSource> viewsFacade, final DatabaseNode databaseFacade, final boolean overwrite, final LazyHolder waitHandler) {
		if (databaseFacade == null || databaseFacade.isReadOnly()) {
			return false;
		}

		if (documentFacade != null) {
			for (final CollectionNode collectionFacade : documentFacade) {
				if (collectionFacade.getConnection() == null || !collectionFacade.getConnection().isConnected()) {
					Dialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
					return false;
				}
			}

			boolean existsTargetCollection = false;
			try {
				// Looking up validators talks to the source server. Any failure aborts the copy
				// with an error dialog instead of copying without the validator check.
				existsTargetCollection = documentFacade.stream().anyMatch(srcCollection -> hasDocumentValidator(srcCollection));
			} catch (Exception e) {
				Dialogs.showException(getShell(), "Copy Collections / Views", "Failed to access source collections", e);
				return false;
			}
			// The warning appears only when some source has a validator and the target database
			// check returns false (or the check fails, which counts as false). Declining the
			// confirmation aborts the copy.
			if (existsTargetCollection
					&& ValidatorSupport.getOrDefault(() -> !ValidatorSupport.checkDatabaseValidation(databaseFacade.getConnection(), databaseFacade.getName()), false)
					&& !Dialogs.confirmWithToggle(getShell(), "Copy Collection",
					"Please note that document validator will not be copied.",
					"CopyCollectionsWithoutDocumentValidator")) {
				return false;
			}
		}

		final List<CollectionNode> collectionFacades = new ArrayList<>();
		final List<TableDataSource> viewFacades = new ArrayList<>();
		if (documentFacade != null) collectionFacades.addAll(documentFacade);
		if (viewsFacade != null) viewFacades.addAll(viewsFacade);
		// The target's collection names are reloaded before copying, so clash detection in
		// copyCollectionsToTarget and copyViews sees the current state. The real work runs later
		// on the UI thread, so this method's true result only means the copy was started, not that
		// it finished.
		databaseFacade.getConnection().loadCollectionNames(databaseFacade.getName(), error -> {
			// The callback may arrive after the window has closed. In that case nothing is shown.
			if (getShell().isDisposed()) {
				return;
			}
			if (error != null) {
				getShell().getDisplay().asyncExec(() -> {
					Dialogs.showException(getShell(), "Copy Collections / Views", "Failed to read target collection/view names", error);
				});
				return;
			}
			getShell().getDisplay().asyncExec(() -> {
				final ConnectionTreeView viewer = navigator.getTreeView();
				databaseFacade.forEachChild(node -> {
					if (!WidgetUtils.isDisposed(viewer.getViewer().getTree())) {
						viewer.getViewer().refresh(node, true);
					}
				});
				// A failed tree refresh is only logged, so it never stops the copy.
				try {
					viewer.getViewer().refresh(databaseFacade, true);
				} catch (Exception e) {
					Logger.error(e);
				}

				// Views are copied only after the collection step returns true. A cancelled dialog
				// therefore skips them as well.
				if (copyCollectionsToTarget(collectionFacades, databaseFacade, overwrite, waitHandler)) {
					copyViews(viewFacades, databaseFacade, waitHandler);
				}
			});
		});
		return true;
	}

	public void copyIndexes(List<IndexNode> indexNodes, ServerContext db) {
		if (indexNodes == null || indexNodes.isEmpty() || db == null) {
			return;
		}

		final Set<Document> allIndexes = new HashSet<>();
		try {
			for (IndexNode indexNode : indexNodes) {
				Connection2 srcConnection = indexNode.getConnection();
				if (srcConnection.isClosed()) {
					throw new IllegalStateException("Source connection was closed.");
				}
				String srcDbName = indexNode.getDatabaseName();
				String srcColName = indexNode.getCollectionName();
				srcConnection.getMongoClient().getDatabase(srcDbName).getCollection(srcColName).listIndexes().into(allIndexes);
			}
		} catch (Exception ex) {
			Dialogs.showExceptionMessage(getShell(), "Failed to acquire index info.", ex);
			return;
		}

		// copy indexes
		IndexImporter importAction = new IndexImporter(db.getConnection(), db.getDatabaseName(), db.getCollectionName(), InsertMode.ABORT);
		IndexConflictChecker checker = importAction.getConflictChecker();
		// Conflicts with the target's existing indexes stop the whole paste before anything is
		// imported.
		if (!checker.checkPasteConflicts(indexNodes, db.getIndexes(), msg -> Dialogs.showWarning(getShell(), "Process failed.", msg))) {
			return;
		}

		// Only the selected index names are kept. Every index of each source collection was
		// listed, and a set removes duplicates when several selected indexes share a collection.
		List<Document> allIndexesFiltered = allIndexes.stream()
				.filter(index -> indexNodes.stream().anyMatch(indexNode -> index.getString("name").equals(indexNode.getIndexName())))
				.toList();

		if (CollectionUtils.isEmpty(allIndexesFiltered)) {
			Dialogs.showWarning(getShell(), "Process failed.", "The source indexes do not exist anymore.");
			return;
		}

		// Indexes whose partial filter fails the check are dropped, with a warning. The rest are
		// still copied.
		List<Document> allIndexesFilteredFiltered = allIndexesFiltered.stream()
				.filter(index -> checker.checkPartialFilter(index, db, msg -> Dialogs.showWarning(getShell(), "Process failed.", msg))).collect(Collectors.toList());

		// This is deferred so the status and job start after the current UI event. The index
		// manager tab, if one is open for the target, shows an in-progress status.
		WidgetUtils.runDeferred(() -> {
			final Pair viewBundle = findIndexManagerTab(db.getConnection(), db.getDatabaseName(), db.getCollectionName());
			IndexManagerTab indexManagerTab = viewBundle != null ? (IndexManagerTab) viewBundle.getSecond() : null;
			if (null != indexManagerTab && CollectionUtils.isNotEmpty(indexNodes)) {
				indexManagerTab.getStatusBar().setStatus(indexNodes.size() > 1 ? "Copying indexes are in progress" :
								"Copying index is in progress",
						StatusType.IN_PROGRESS);
			}

			JobRunner.run(new CopyIndexesTask(this, importAction, allIndexesFilteredFiltered), null,
					new CopyIndexesCallback(this, indexManagerTab, indexNodes, db));
		});
	}

	/**
	 * Indexes are read straight from the server when the node has not loaded them yet. Otherwise
	 * the cached node list is used. Either way, the order of the names is not defined.
	 */
	public List<String> listIndexNames(CollectionNode collectionFacade) {
		if (!collectionFacade.hasIndexesLoaded()) {
			final Set<Document> n = new HashSet<>();
			collectionFacade.getConnection().getMongoClient().getDatabase(collectionFacade.getDatabaseName()).getCollection(collectionFacade.getName()).listIndexes().into(n);
			return n.stream().map(document -> document.getString("name")).collect(Collectors.toList());
		} else {
			return collectionFacade.getIndexes().stream().map(index -> index.getName()).collect(Collectors.toList());
		}
	}

	public void copyCollectionWithChecks(List<CollectionNode> collectionFacades, CollectionNode collectionFacade) {
		//Check if source clients are alive
		for (final CollectionNode collectionFacade2 : collectionFacades) {
			if (collectionFacade2.getConnection() == null || !collectionFacade2.getConnection().isConnected()) {
				Dialogs.showError(getShell(), "Copy Collections", "Source connection has been closed");
				return;
			}
		}

		boolean existsTargetCollection = collectionFacades.stream().anyMatch(srcCollection -> hasDocumentValidator(srcCollection));
		if (existsTargetCollection
				&& ValidatorSupport.getOrDefault(() -> !ValidatorSupport.checkCollectionValidation(collectionFacade.getConnection(), collectionFacade.getDatabase().getName(), collectionFacade.getName()), false)
				&& !Dialogs.confirmWithToggle(getShell(), "Copy Collection", "Please note that document validator will not be copied.",
				"CopyCollectionsWithoutDocumentValidator")) {
			return;
		}

		CollectionCopier copyService = new CollectionCopier(getCodeFacade(), getViewTree(), getMongoService(), getShell(), getSessionFacade());
		boolean changed = copyService.copyCollections(collectionFacades, collectionFacade);
		if (changed) {
			refreshView();
		}
	}

	/**
	 * Any failure while looking up the validator counts as "no validator".
	 */
	private boolean hasDocumentValidator(final CollectionNode documentFacade) {
		final MongoDatabase database = documentFacade.getConnection().getDatabase(documentFacade.getDatabaseName());
		final String name = documentFacade.getName();
		Optional<?> result = ValidatorSupport.getOrDefault(() -> ValidatorSupport.findValidator(database, name), Optional.empty());
		return result.isPresent();
	}

	private boolean copyCollectionsToTarget(final List<CollectionNode> rows, final DatabaseNode to, final boolean overwriteTarget, final LazyHolder parentTask) {
		if (rows == null) {
			return true;
		}
		if (to == null) {
			return true;
		}
		if (to.getConnection() == null) {
			return true;
		}
		final List<ExportOptions> copySetting = new ArrayList<>();
		final Connection2 targetConnection = to.getConnection();
		// When listCollectionNames returns null, no row is treated as clashing and every
		// collection keeps its own name.
		final List<String> otherNames = targetConnection.listCollectionNames(to.getName(), true);

		boolean oneForEach = false;
		boolean allWithData = true;
		boolean allWithIndexes = true;
		InsertMode allInsertMode = InsertMode.INSERT_WITH_NEW_ID_ON_CLASH;
		CopyMode allCopyMode = CopyMode.APPEND;

		for (int i = 0; i < rows.size(); i++) {
			final CollectionNode row = rows.get(i);

			CopyMode copyMode = CopyMode.APPEND;
			InsertMode insertMode = InsertMode.INSERT_WITH_NEW_ID_ON_CLASH;

			boolean withData = true;
			boolean withIndexes = true;

			String newName = row.getName();
			if (otherNames != null && otherNames.contains(row.getName())) {
				// Once the user ticks "apply to all", later clashing rows skip the dialog and
				// reuse the stored choices. Rows that do not clash always keep the APPEND and
				// INSERT_WITH_NEW_ID_ON_CLASH defaults.
				if (!oneForEach) {
					final DatabaseNode sourceDatabase = row.getDatabase();
					final Connection2 sourceConnection = sourceDatabase.getConnection();

					final String proposedName = uniqueCollectionCopyName(copySetting, otherNames, row);

					CopyOperation copyOperation = CopyOperation.DEFAULT;

					if (row instanceof ViewNode) {
						copyOperation = CopyOperation.REPLACE_ONLY;
					} else if (row.getDatabaseName().equals(to.getName()) && targetConnection.isSameServer(row.getConnection())) {
						copyOperation = overwriteTarget ? CopyOperation.COPY_INTO_SELF : CopyOperation.DUPLICATE;
					}

					boolean targetExists = ValidatorSupport.getOrDefault(() -> ValidatorSupport.checkCollectionValidation(targetConnection, to.getName(), proposedName), false) && hasDocumentValidator(row);
					// The third argument is true for every row except the last, so "apply to all"
					// is only offered while more rows follow.
					CopyCollectionDialog dialog = new CopyCollectionDialog(getShell(), proposedName, i < rows.size() - 1, true, targetExists, copyOperation);
					dialog.setSourceAndTarget(sourceConnection, sourceDatabase.getName(), row.getName(), targetConnection, to.getName(), row.getName());
					// This suggests creating a new target only for a single collection copied
					// within its own database node.
					if (rows.size() == 1 && sourceDatabase == to) {
						dialog.setCopyMode(CopyMode.CREATE_NEW_TARGET);
					}
					// Cancelling any dialog aborts the whole batch, including rows already
					// planned. The caller then skips copying views.
					if (dialog.open() != Dialog.OK) {
						return false;
					}

					copyMode = dialog.getCopyMode();
					insertMode = dialog.getInsertMode();
					withData = dialog.isCopyData();
					withIndexes = dialog.isCopyIndexes();
					// A new target collection cannot clash, so the insert mode is reset. Replacing
					// the target always overwrites existing documents, whatever the dialog
					// returned.
					if (copyMode == CopyMode.CREATE_NEW_TARGET) {
						newName = dialog.getNewName();
						insertMode = InsertMode.INSERT_WITH_NEW_ID_ON_CLASH;
					} else if (copyMode == CopyMode.REPLACE_TARGET) {
						insertMode = InsertMode.OVERWRITE_EXISTING;
					}
					if (dialog.isApplyToAll()) {
						oneForEach = true;
						allCopyMode = copyMode;
						allInsertMode = insertMode;
						allWithData = withData;
						allWithIndexes = withIndexes;
					}
				} else {
					copyMode = allCopyMode;
					insertMode = allInsertMode;
					withData = allWithData;
					withIndexes = allWithIndexes;
					if (copyMode == CopyMode.CREATE_NEW_TARGET) {
						// With "apply to all" and a new target, each later row gets its own unique
						// name, because the name typed in the dialog belonged to only one row.
						newName = uniqueCollectionCopyName(copySetting, otherNames, row);
					}
				}
			}
			copySetting.add(new ExportOptions(row, copyMode, insertMode, newName, withData, withIndexes, false));
		}

		if (copySetting.isEmpty()) {
			return true;
		}

		//Show progress
		final DatabaseNode firstSourceDb = copySetting.get(0).source.getDatabase();
		final Connection2 from = firstSourceDb.getConnection();
		// The parent task is resolved at most once and reused, so collections and views sharing a
		// LazyHolder attach under the same parent.
		Optional parent = parentTask.isResolved() ?
				parentTask.getResolved() : parentTask.resolve();
		TaskManager progress = navigator.getTaskManager();
		ProgressTask taskHandle = progress.newTask().parent((ProgressTask) parent.orElse(null))
				.titlePrefix("Copy Collections - ").flags(ProgressFlag.PROGRESS_IN_TITLE, ProgressFlag.ADD_PROGRESS_AT_END).descriptions(
						new StyledString("Source DB: ").append(firstSourceDb.getStyledName()).append(" @ ").append(from.getProfile().getName()),
						new StyledString("Target DB: ").append(to.getStyledName()).append(" @ ").append(targetConnection.getProfile().getName()))
				.build();
		// Element 0 counts finished copies and element 1 holds the total. An array is used because
		// the lambdas below must change the count, and they cannot reassign a captured local. For
		// example, with 3 copies the task shows 0/3, then 1/3 and 2/3, and is completed on the
		// third callback instead of being set to 3/3.
		final int[] progress2 = new int[]{0, copySetting.size()};
		taskHandle.setProgress(progress2[0], progress2[1]);
		for (final ExportOptions row : copySetting) {
			// This runs for both success and failure, because errorHandler forwards to it, so
			// every sub-task advances the shared count exactly once. The counter is only touched
			// on the UI thread, so callbacks finishing concurrently cannot race on it.
			Function<String, Void> fxCompleted = errorText -> {
				WidgetUtils.runOnUiThread(() -> {
					progress2[0]++;
					if (progress2[0] >= progress2[1]) {
						taskHandle.complete();
					} else {
						taskHandle.setProgress(progress2[0], progress2[1]);
					}
					navigator.getTreeView().refreshNode(to);
				});
				return null;
			};
			Consumer<Throwable> errorHandler = error -> {
				fxCompleted.apply(Errors.formatMessage("", error));
			};
			ProgressTask subTask = progress.newTask()
					.parent(taskHandle)
					.onCompleted(fxCompleted)
					.onError(errorHandler)
					.label(row.source.getStyledName().append(" → ").append(row.target))
					.flags(ProgressFlag.ADD_PROGRESS_AT_END)
					.build();
			// Every copy reads from the first source database's connection and name. Rows are
			// assumed to share that source database.
			DocsViewEvent docsViewEvent = appService.getDocsView().copyCollection(
					from, firstSourceDb.getName(), row.source.getName(), subTask,
					targetConnection, to.getName(), row.target, row.insertMode,
					row.copyMode == CopyMode.REPLACE_TARGET, row.includeData, row.dropExisting
			);
			subTask.attach(docsViewEvent);
			taskHandle.attach(docsViewEvent);
		}
		navigator.getTaskView().addTask(taskHandle);
		navigator.refreshView();
		return true;
	}

	private String uniqueCollectionCopyName(final List<ExportOptions> copySetting, List<String> otherNames, final CollectionNode row) {
		String newName = "";
		// The first candidate is "Copy_of_<name>", then "Copy(1)_of_<name>", "Copy(2)_of_<name>"
		// and so on. A candidate is rejected if it already exists on the target or is already
		// planned as a target earlier in this batch. For example, if "Copy_of_a" exists,
		// "Copy(1)_of_a" is returned.
		for (int copyNo = 0; copyNo < Integer.MAX_VALUE; copyNo++) {
			if (copyNo == 0) {
				newName = "Copy_of_" + row.getName();
			} else {
				newName = String.format("Copy(%d)_of_%s", copyNo, row.getName());
			}

			// Checking copySetting matters as well as otherNames. Two sources in one batch could
			// otherwise both be given the same new name, since neither exists on the target yet.
			boolean clash = otherNames.contains(newName);
			if (!clash) {
				for (ExportOptions exportOption : copySetting) {
					if (newName.equals(exportOption.target)) {
						clash = true;
						break;
					}
				}
			}
			if (!clash) {
				return newName;
			}
		}
		return newName;
	}

	private void copyViews(final List<TableDataSource> views, final DatabaseNode to, final LazyHolder parentTask) {
		if (views == null) {
			return;
		}

		final List<ViewCopy> copySetting = new ArrayList<>();
		final Connection2 targetConnection = to.getConnection();
		for (final TableDataSource row : views) {
			String newName = row.getName();
			// For views, clashes are checked against names already in the target database node,
			// not against a fresh server listing.
			if (to.containsName(row.getName())) {
				//Determine a name for new copy
				for (int copyNo = 0; copyNo < Integer.MAX_VALUE; copyNo++) {
					if (copyNo == 0) {
						newName = "Copy_of_" + row.getName();
					} else {
						newName = String.format("Copy(%d)_of_%s", copyNo, row.getName());
					}
					boolean clash = to.containsName(newName);
					if (!clash) {
						for (final ViewCopy cp : copySetting) {
							if (newName.equals(cp.target)) {
								clash = true;
								break;
							}
						}
					}
					if (!clash) {
						break;
					}
				}
			}
			copySetting.add(new ViewCopy(row, newName));
		}

		if (copySetting.isEmpty()) {
			return;
		}

		final DatabaseNode firstSourceDb = copySetting.get(0).source.getDatabase();
		final Connection2 from = firstSourceDb.getConnection();
		// Show progress
		Optional parent = parentTask.isResolved() ?
				parentTask.getResolved() : parentTask.resolve();
		TaskManager progress = navigator.getTaskManager();
		ProgressTask taskHandle = progress.newTask().parent((ProgressTask) parent.orElse(null))
				.titlePrefix("Copy Views - ")
				.flags(ProgressFlag.PROGRESS_IN_TITLE)
				.descriptions(new StyledString("Source DB: ").append(firstSourceDb.getStyledName()).append(" @ ").append(from.getProfile().getName()),
						new StyledString("Target DB: ").append(to.getStyledName()).append(" @ ").append(targetConnection.getProfile().getName()))
				.build();
		final int[] progress2 = new int[]{0, copySetting.size()};
		taskHandle.setProgress(progress2[0], progress2[1]);
		for (final ViewCopy row : copySetting) {
			Function<String, Void> fxCompleted = errorText -> {
				WidgetUtils.runOnUiThread(() -> {
					progress2[0]++;
					if (progress2[0] >= progress2[1]) {
						taskHandle.complete();
					} else {
						taskHandle.setProgress(progress2[0], progress2[1]);
					}
					navigator.getTreeView().refreshNode(to);
				});
				return null;
			};
			Consumer<Throwable> errorHandler = error -> {
				fxCompleted.apply(Errors.formatMessage("", error));
			};
			ProgressTask subTask = progress.newTask()
					.parent(taskHandle)
					.onCompleted(fxCompleted)
					.onError(errorHandler)
					.label(row.source.getStyledName().append(" → ").append(row.target))
					.flags(ProgressFlag.INDETERMINATE_PROGRESS, ProgressFlag.ADD_PROGRESS_AT_END)
					.build();
			DocsViewEvent docsViewEvent = appService.getDocsView().copyView(
					row.source.getViewInfo(), subTask,
					targetConnection, to.getName(), row.target
			);
			subTask.attach(docsViewEvent);
			taskHandle.attach(docsViewEvent);
		}
		navigator.getTaskView().addTask(taskHandle);
		refreshView();
	}

	void addView() {
		ConnectionTreeView viewFacade = navigator.getTreeView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}

		final Object data = selectedElements[0].getData();
		final DatabaseNode databaseFacade;
		if (data instanceof DatabaseNode) {
			databaseFacade = (DatabaseNode) data;
		} else if (data instanceof ServerGroup) {
			databaseFacade = ((ServerGroup) data).getDatabase();
		} else if (data instanceof CollectionNode) {
			databaseFacade = ((CollectionNode) data).getDatabase();
		} else {
			return;
		}

		final CollectionSelectionDialog dialog = new CollectionSelectionDialog(getShell(), databaseFacade.getConnection(), databaseFacade.getName(), "Add View",
				"Please enter the collection you want to create a view on:", false);
		if (dialog.open() != IDialogConstants.OK_ID) return;

		//Fetch result
		List<String> srcCollections = dialog.getSelectedCollections();
		if (srcCollections.size() != 1) {
			return;
		}

		openCreateView(databaseFacade.getConnection(), databaseFacade.getName(), srcCollections.get(0));
	}

	void editCollection() {
		ConnectionTreeView viewFacade = navigator.getTreeView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}
		final DatabaseNode databaseFacade;
		final Object data = selectedElements[0].getData();

		if (data instanceof DatabaseNode) {
			databaseFacade = (DatabaseNode) data;
		} else if (data instanceof CollectionsFolder) {
			databaseFacade = ((CollectionsFolder) data).getDatabase();
		} else {
			return;
		}

		final CollectionOptionsDialog dialog = new CollectionOptionsDialog(getShell(), databaseFacade.getConnection(), databaseFacade.getName());
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}

		appService.saveCollection(
				databaseFacade, dialog.getCollectionName(),
				dialog.isCapped(),
				dialog.getMaxSize(),
				dialog.getMaxDocuments(),
				dialog.getValidator(),
				dialog.getValidationLevel(),
				dialog.getValidationAction(),
				dialog.getCollation(),
				dialog.getTimeField(),
				dialog.getMetaField(),
				dialog.getGranularity());
	}

	public void selectNode(Connection2 connectionFacade, DatabaseNode n, NamedDataSource h, String type) {
		ConnectionTreeView codeViewNavigator = navigator.getTreeView();
		if (codeViewNavigator == null) {
			return;
		}
		codeViewNavigator.selectNode(connectionFacade, n, h, type);
	}

	public void selectDatabase(Connection2 connectionFacade, String database) {
		ConnectionTreeView codeViewNavigator = navigator.getTreeView();
		if (codeViewNavigator == null) {
			return;
		}
		codeViewNavigator.selectDatabase(connectionFacade, database);
	}

	void deleteCollection() {
		ConnectionTreeView viewFacade = navigator.getTreeView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}
		final DatabaseNode databaseFacade;
		final Object data = selectedElements[0].getData();
		if (data instanceof DatabaseNode) {
			databaseFacade = (DatabaseNode) data;
		} else if (data instanceof ResourceGroup) {
			databaseFacade = ((ResourceGroup) data).getDatabase();
		} else {
			databaseFacade = null;
		}

		if (databaseFacade == null) {
			return;
		}

		// Read-only databases are skipped without any message.
		if (!databaseFacade.isReadOnly()) {
			appService.addGridFsBucket(databaseFacade);
		}
	}

	void deleteDatabase() {
		ConnectionTreeView viewFacade = navigator.getTreeView();
		TreeItem[] selectedElements = viewFacade.getSelectedItems();
		if (selectedElements == null || selectedElements.length == 0) {
			return;
		}
		final ConnectionNode connectionFacade;
		final Object data = selectedElements[0].getData();
		if (data instanceof ConnectionNode) {
			connectionFacade = (ConnectionNode) data;
		} else {
			return;
		}

		appService.deleteDatabase(connectionFacade);
	}

	void deleteSelected() {
		List<IndexNode> selected = navigator.getTreeView().getSelectedIndexes();
		if (selected.isEmpty() || ConnectionTreeView.isInvalidSelection(selected)) {
			return;
		}

		appService.dropIndexes(selected);
	}

	void setIndexHidden(boolean hidden) {
		List<IndexNode> selected = navigator.getTreeView().getSelectedIndexes();
		if (selected.isEmpty() || ConnectionTreeView.isInvalidSelection(selected)) {
			return;
		}

		if (hidden) {
			Telemetry.INSTANCE.logIndexHide();
		} else {
			Telemetry.INSTANCE.logIndexUnHide();
		}
		appService.setIndexesHidden(selected, hidden);
	}

	/**
	 * When a page is active and the window is not busy, the getter results are unused and the
	 * compare tab opens with no connection. Only tree selections of connection, database or
	 * collection nodes open it with a connection.
	 */
	void addIndex() {
		CollectionHandler activePageViewBundle = getActivePageViewBundle(workbench);
		if (activePageViewBundle != null && !busy) {
			activePageViewBundle.getConnection();
			activePageViewBundle.getDatabaseName();
			activePageViewBundle.getCollectionName();
		} else {
			ConnectionTreeView tree = navigator.getTreeView();
			TreeItem[] selectedConnections = tree.getSelectedItems();
			if (selectedConnections != null && selectedConnections.length != 0) {
				final Object data = selectedConnections[0].getData();
				if (data instanceof ConnectionNode ||
						data instanceof DatabaseNode ||
						data instanceof CollectionNode) {
					// This cast assumes each of the three accepted node types is a
					// ConnectionNode2.
					ConnectionNode2 n = (ConnectionNode2) data;
					openCompareTab(n.getConnection(), n, workbench.getActiveContext());
					return;
				}
			}
		}

		openCompareTab((Connection2) null, (ConnectionNode2) null, workbench.getActiveContext());
	}

	/**
	 * A name counts as invalid when it is null, empty or whitespace, or contains "<" or ">".
	 */
	private boolean isInvalidName(String v) {
		return StringUtils.isBlank(v) || v.contains("<") || v.contains(">");
	}

}
