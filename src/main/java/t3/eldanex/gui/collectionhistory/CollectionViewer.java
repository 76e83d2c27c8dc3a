/*
 * Builds a "Collection History" tab for one collection. It lists the stored action records,
 * previews the documents saved with each record, and restores them into the same collection. The
 * tab is built one of two ways. `create` runs the full constructor, whose `init` builds the
 * header, toolbar, history table and detail pane. A tab restored from a session runs the
 * placeholder constructor instead: a `StackLayout` page with a reload button, until `reinit` runs
 * `init`. The `entries` row list, the `entryCache` of documents per action id (filled off the UI
 * thread), and the running state of `restoreTask` and `restoreManager` are shared between the
 * table, the toolbar gating, the restore flow and the close check.
 */
package t3.eldanex.gui.collectionhistory;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.ComparisonJob;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import eldanex.gui.DatabaseInfoBar;
import eldanex.gui.CollectionType;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.listeners.AlwaysShowAuthDbListener;
import app.sync.ComparisonTask;
import app.mongo.purge.PurgeJob;
import t3.db.pool.TokenGenerator;
import app.store.model.ActionRecord;
import app.store.model.HistoryDocument;
import app.store.service.DocumentBatchCursor;
import app.store.service.StoreException;
import app.utils.AppException;
import app.utils.CloseRequest;
import app.utils.DetailHeader;
import app.utils.MongoObjectType;
import app.utils.TabContent;
import app.utils.TextUtils;
import t3.utils.mongo.DocumentCodec;
import t3.utils.context.ConnectionContext;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import app.utils.connman.Connection2;
import app.utils.connman.ProgressToolbar;
import app.utils.docsview.ConnectionDialogHost;
import app.utils.docsview.FocusCellRowHighlighter;
import app.utils.docsview.ListTableViewer;
import app.utils.gui.PopupFactory;
import app.utils.gui.ProgressSpinner;
import app.utils.gui.SelectionEditorActivationStrategy;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerIcon;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.state.DocumentNode;
import t3.utils.state.RestoreContext;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SectionHolder;
import t3.utils.widgets.SplitContainer;
import t3.utils.widgets.TabsContainer;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.ComboField;

public class CollectionViewer extends CollectionHandler
	implements AlwaysShowAuthDbListener, SectionHolder, TabContent, t3.utils.tabs.TabContent
{

	/**
	 * Factory for a tab that opens directly: the full constructor builds every widget and loads
	 * the entries, then focus moves to the table. Store or timeout failures from `init` propagate
	 * to the caller.
	 */
	public static CollectionViewer create(Composite parent, ComboField tabItem, ConnectionContext dataState, Connection2 connection, String databaseName, String collectionName) throws StoreException, TimeoutException
	{
		CollectionViewer view = new CollectionViewer(parent, tabItem, dataState, connection, databaseName, collectionName);
		view.finishCreation();
		return view;
	}

	/**
	 * Placeholder constructor used by the restore path. The superclass gets a null connection, and
	 * `init` is not run. So `historyService`, the table, the toolbar and `restoreManager` stay
	 * unset until `reinit`, and only the reload page from `vb` is shown.
	 */
	private CollectionViewer(Composite parent, ComboField tabItem, ConnectionContext dataState, String databaseName, String collectionName)
	{
		super(parent, SWT.NONE, null);
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.restoreState = dataState;
		tabItem.setText("Collection History");
		pageLayout = new StackLayout();
		setLayout(pageLayout);
		// `vb` sets `pageLayout.topControl`, so it has to run after `pageLayout` is assigned and
		// installed.
		vb();
	}

	/**
	 * Reports the outcome of `confirmClose` on a fresh request: true unless the user declined to
	 * interrupt a running restore.
	 */
	@Override
	public boolean canClose()
	{
		CloseRequest requestToClose = new CloseRequest();
		confirmClose(requestToClose);
		return !requestToClose.vetoed;
	}

	@Override
	public void confirmClose(CloseRequest requestToClose)
	{
		// A restore counts as running if either the comparison worker or the restore controller is
		// not done. If neither is running, the close goes ahead with no prompt.
		if ((restoreTask != null && !restoreTask.isDone()) || (restoreManager != null && !restoreManager.isDone()))
		{
			boolean confirm = Dialogs.confirm(getShell(), "Close tab", "A document restore operation is currently running.\n\nDo you want to interrupt it and close the tab?", "Interrupt and Close");
			// Confirming stops whichever parts are still running and lets the tab close. Declining
			// vetoes the close.
			if (confirm)
			{
				if (restoreTask != null && !restoreTask.isDone()) restoreTask.stopWorker();
				if (!restoreManager.isDone()) restoreManager.stop();
			}
			requestToClose.vetoed = !confirm;
		}
		else requestToClose.vetoed = false;
	}

	/**
	 * Full constructor. `connection` is stored before `init` because `init` and the widget
	 * builders it calls read it through the field and `getConnection()`.
	 */
	private CollectionViewer(Composite parent, ComboField tabItem, ConnectionContext dataState, Connection2 connection, String databaseName, String collectionName)
			throws TimeoutException, StoreException
	{
		super(parent, SWT.NONE, connection);
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.restoreState = dataState;
		pageLayout = new StackLayout();
		setLayout(pageLayout);
		init(tabItem, dataState, connection, databaseName);
	}

	/**
	 * Records the object type and the database and collection keys on the tab item. Nothing is
	 * written once the item is disposed.
	 */
	@Override
	protected void saveState()
	{
		ComboField state = getItem();
		if (WidgetUtils.isDisposed(state)) return;

		DetailHeader.show(state, MongoObjectType.COLLECTION_HISTORY, Connection2.databaseKey(connection, databaseName), Connection2.collectionKey(connection, databaseName, collectionName));
	}

	@Override
	public Color getColor()
	{
		// On the placeholder tab, before its connection is resolved, there is no color. Otherwise
		// a color set for this collection's history wins. Failing that, the collection's own color
		// is looked up under "$System" or "$Collections", depending on whether it is a system
		// collection.
		if (connection == null) return null;
		Color color = connection.getColorSettings().getColor(getDatabaseName(), getCollectionName(), "$CollectionHistory");
		if (color != null) return color;
		else return connection.getColorSettings().getColor(getDatabaseName(), Connection2.isSystemCollection(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections", getCollectionName());
	}

	@Override
	public boolean isLocked()
	{
		return false;
	}

	@Override
	public String getDatabaseName()
	{
		return databaseName;
	}

	@Override
	public String getCollectionName()
	{
		return collectionName;
	}

	/**
	 * Follows a rename only when the connection key, database name and old collection name all
	 * match this tab. The header bar and tab label are then updated in place.
	 */
	@Override
	public void onCollectionRenamed(Connection2 sourceConnection, DatabaseNode databaseNode, NamedDataSource collectionNode, String newNameValue)
	{
		if (WidgetUtils.isDisposed(this)) return;
		if (sourceConnection != null && databaseNode != null && collectionNode != null)
		{
			// The null check keeps `equals` from running on a missing collection name.
			if (getCollectionName() != null && connection.getKey().equals(sourceConnection.getKey()) && getDatabaseName().equals(databaseNode.getName()) && getCollectionName().equals(collectionNode.getName()))
			{
				collectionName = newNameValue;
				headerBar.setCollectionOrView(collectionName);
				headerBar.layout(true, true);
				refreshTab();
			}
		}
		// Runs on every notification that gets past the disposal check, matched or not, so the
		// stored detail header always carries the current name.
		saveState();
	}

	@Override
	public Connection2 getConnection()
	{
		return connection;
	}

	/**
	 * The restore constructor reads these back from "CollectionHistoryTabState" (databaseName,
	 * collectionName) and "sourceConnectionId".
	 */
	@Override
	public DocumentNode serialize()
	{
		ArgumentMap map = new ArgumentMap();
		map.put("CollectionHistoryTabState", toMap());
		map.put("sourceConnectionId", connection.getUuid().toString());
		return map;
	}

	/**
	 * The info bar sits in its own grabbing container with 8/5 spacing, above the split area.
	 */
	private void createHeader(Composite parent)
	{
		Composite toolBarContainer = new Composite(parent, SWT.NONE);
		toolBarContainer.setLayout(GridLayoutBuilder.create().spacing(8, 5).build());
		toolBarContainer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, false).build());
		headerBar = DatabaseInfoBar.open(toolBarContainer, connection, getDatabaseName(), getCollectionName(), CollectionType.COLLECTION, Optional.empty());
	}

	/**
	 * Four push items. Restore, remove and empty start disabled and are switched by
	 * `updateButtons` once entries and a selection exist. Refresh starts enabled.
	 */
	private void createToolbar(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().spacing(0, 5).build());
		container.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

		Composite toolbarWrapper = new Composite(container, SWT.NONE);
		toolbarWrapper.setLayoutData(GridDataBuilder.create().hint(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
		toolbarWrapper.setLayout(PopupFactory.createGridLayout(1));
		ToolBar toolbarControl = (ToolBar) WidgetFactory.toolBarFactory.create(toolbarWrapper);
		toolbarControl.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.CENTER).grab(false, false).build());

		refreshItem = new ToolItem(toolbarControl, SWT.PUSH);
		refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
		refreshItem.addSelectionListener(new AuthSettings(this));

		new ToolItem(toolbarControl, SWT.SEPARATOR | SWT.VERTICAL);
		restoreItem = new ToolItem(toolbarControl, SWT.PUSH);
		restoreItem.setImage(IconFactory.getImage(IconName.Undo));
		restoreItem.setText("Restore documents");
		restoreItem.setEnabled(false);
		restoreItem.addSelectionListener(new SecurityLinkListener(this));

		new ToolItem(toolbarControl, SWT.SEPARATOR | SWT.VERTICAL);
		removeItem = new ToolItem(toolbarControl, SWT.PUSH);
		removeItem.setImage(IconFactory.getImage(IconName.Delete));
		removeItem.setText("Remove from history");
		removeItem.setEnabled(false);
		removeItem.addSelectionListener(new t3.eldanex.gui.collectionhistory.AlwaysShowAuthDbListener(this));

		emptyItem = new ToolItem(toolbarControl, SWT.PUSH);
		emptyItem.setImage(IconFactory.getImage(IconName.Broom));
		emptyItem.setText("Empty history for this collection");
		emptyItem.setEnabled(false);
		emptyItem.addSelectionListener(new AllRolesListener(this));
	}

	/**
	 * Builds the three-column history table on the `entries` list and wires selection, context
	 * menu and keys. It ends by loading summaries now and document details in the background, so
	 * `historyService` and the tool items must already exist.
	 */
	private void createHistoryTable(Composite parent)
	{
		Composite tableContainer = new Composite(parent, SWT.BORDER);
		tableContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		historyTable = (Table) WidgetFactory.tableFactory.create(tableContainer);
		historyTable.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		historyViewer = new ListTableViewer(historyTable);

		FocusCellRowHighlighter navigationStrategy = new FocusCellRowHighlighter(historyViewer);

		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(historyViewer, navigationStrategy);
		historyViewer.setFocusManager(focusCellManager);
		SelectionEditorActivationStrategy actSupport = new SelectionEditorActivationStrategy(historyViewer);
		// JFace editor support with vertical tabbing between rows, and the editor kept open on
		// double click.
		TableViewerEditor.create(historyViewer, focusCellManager, actSupport, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK);

		TableViewerColumn col1 = new TableViewerColumn(historyViewer, SWT.LEFT);
		col1.setLabelProvider(new KerberosLinkListener(this));
		col1.getColumn().setText("Action");
		col1.getColumn().setWidth(400);
		col1.getColumn().setResizable(true);

		TableViewerColumn col2 = new TableViewerColumn(historyViewer, SWT.LEFT);
		col2.setLabelProvider(new DateColumnLabelProvider(this));
		col2.getColumn().setText("Change performed on");
		col2.getColumn().setWidth(300);
		col2.getColumn().setResizable(true);

		TableViewerColumn col3 = new TableViewerColumn(historyViewer, SWT.LEFT);
		col3.setLabelProvider(new SizeColumnLabelProvider(this));
		col3.getColumn().setText("Size");
		col3.getColumn().setWidth(300);
		col3.getColumn().setResizable(true);

		TableColumnLayout tableColumnsLayout = new TableColumnLayout();
		// All three columns have weight 2, so they share spare width equally. The second argument
		// sets minimum widths of 400, 300 and 300 pixels.
		tableColumnsLayout.setColumnData(col1.getColumn(), new ColumnWeightData(2, 400));
		tableColumnsLayout.setColumnData(col2.getColumn(), new ColumnWeightData(2, 300));
		tableColumnsLayout.setColumnData(col3.getColumn(), new ColumnWeightData(2, 300));
		tableContainer.setLayout(tableColumnsLayout);

		historyViewer.setContentProvider(new DocsTableViewStateConverter(this));
		historyViewer.addSelectionChangedListener((event) -> {
			// Only user-driven selections touch the detail pane. Programmatic selection changes,
			// such as those during a refresh, fall through to `updateButtons` alone.
			if (historyViewer.isUserSelection())
			{
				if (!historyViewer.getSelection().isEmpty())
				{
					// Picking another row stops a comparison worker that is still running, so its
					// result is not applied to the new selection.
					if (restoreTask != null && !restoreTask.isDone()) restoreTask.stopWorker();

					ConflictRow entry = (ConflictRow) historyViewer.getStructuredSelection().getFirstElement();
					Control selection = modeTabs.getSelection().getControl();
					if (selection instanceof PreviewPanel)
					{
						PreviewPanel previewPanel = (PreviewPanel) selection;
						// Documents come from the background-filled cache. If loading has not
						// reached this entry yet, an empty holder is shown; `getOrDefault` does
						// not store it in the cache.
						ConnectionDialogHost cache = (ConnectionDialogHost) entryCache.getOrDefault(entry.record.getActionId(), new ConnectionDialogHost());
						previewPanel.showPreview(cache.getDocuments());
					}
					else if (selection instanceof ConflictsPanel)
					{
						ConflictsPanel conflictPanel = (ConflictsPanel) selection;
						updateButtons();
						try
						{
							conflictPanel.calculateConflicts(entry);
						}
						catch (StoreException bd)
						{
							// Conflict calculation errors are shown in a dialog here, because a
							// selection listener cannot throw the checked `StoreException`.
							Dialogs.showError(getShell(), "Operation error", bd);
						}
					}
				}
			}
			// Runs for every selection change, with or without a row, so the toolbar always
			// matches the current selection.
			updateButtons();
		});
		Menu contextMenu = new Menu(historyTable);
		contextMenu.addMenuListener(new CollectionPanelHolder(this, contextMenu));
		KeyBindings listener = new KeyBindings();
		// Keys mirror the toolbar: refresh command, Enter, remove command and Shift+Del. Each
		// fires only while its tool item is enabled, so keyboard use follows the same rules as
		// `updateButtons`.
		listener.onCommand(CommandId.MAIN_MENU_VIEW_REFRESH_VIEW).when(() -> refreshItem.getEnabled()).perform(this::onRefresh);
		listener.on(SWT.CR).when(() -> restoreItem.getEnabled()).perform(this::onRestore);
		listener.onCommand(CommandId.GENERAL_REMOVE_ITEM).when(() -> removeItem.getEnabled()).perform(this::onRemove);
		listener.on(SWT.SHIFT | SWT.DEL).when(() -> emptyItem.getEnabled()).perform(this::onEmptyHistory);
		KeyListenerFactory.install(historyTable, listener);
		historyTable.setMenu(contextMenu);
		// The viewer input is the live `entries` list. `reloadEntries` changes it in place and
		// then calls `refresh`, so `setInput` is not needed again.
		historyViewer.setInput(entries);
		reloadEntries();
		loadDetailsAsync();
		// `reloadEntries` fills `entries` synchronously on this thread, so the count logged is the
		// number of records found at first open.
		Telemetry.INSTANCE.logCollectionHistorySummaryTableHasRecordsOnFirstOpen(entries.size());
	}

	/**
	 * The mode tabs hold a preview panel and a conflicts panel. Only the conflicts panel is kept
	 * in a field; the preview panel is reached through the tab selection.
	 */
	private void createDetailPane(Composite parent)
	{
		Composite detailsComposite = new Composite(parent, SWT.NONE);
		detailsComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		detailsComposite.setLayout(GridLayoutBuilder.noMargins().extendedMargins(8, 8, 0, 8).build());

		modeTabs = WidgetUtils.createTabsContainer(detailsComposite);
		modeTabs.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		modeTabs.addSelectionListener(new BaseNode(this));

		new PreviewPanel(this, modeTabs, SWT.NONE);
		conflictPanel = new ConflictsPanel(this, modeTabs, SWT.NONE);
	}

	/**
	 * Resets only the panel on the selected mode tab; the other panel keeps its content.
	 */
	private void refreshDetailPane()
	{
		Control selectedControl = modeTabs.getSelection().getControl();
		if (selectedControl instanceof PreviewPanel)
		{
			PreviewPanel previewPanel = (PreviewPanel) selectedControl;
			previewPanel.showEmptyState();
		}
		else if (selectedControl instanceof ConflictsPanel)
		{
			ConflictsPanel conflictPanel = (ConflictsPanel) selectedControl;
			conflictPanel.showEmptyState();
		}
	}

	/**
	 * Enable rules. Restore and remove need entries, a selection and no running restore. Empty
	 * needs entries and no running restore. Refresh only needs no running restore. Example: 3
	 * entries, no selection, nothing running gives restore and remove off, empty and refresh on. A
	 * worker counts as running only if it is neither done nor stopped.
	 */
	final void updateButtons()
	{
		boolean empty = entries.isEmpty();
		boolean selected = !historyViewer.getSelection().isEmpty();
		boolean runningRestoreWorker = restoreTask != null && (!restoreTask.isDone() && !restoreTask.isStopped());
		boolean runningRestoreManager = restoreManager != null && restoreManager.isInProgress();

		restoreItem.setEnabled(!empty && selected && !runningRestoreWorker && !runningRestoreManager);
		removeItem.setEnabled(!empty && selected && !runningRestoreWorker && !runningRestoreManager);
		emptyItem.setEnabled(!empty && !runningRestoreWorker && !runningRestoreManager);
		refreshItem.setEnabled(!runningRestoreWorker && !runningRestoreManager);
	}

	/**
	 * Replaces the rows with a fresh `ConflictRow` for each summary from the store. Every change
	 * to `entries` is made under its own lock, which `loadDetails` also takes to snapshot the
	 * list.
	 */
	private void reloadEntries()
	{
		synchronized (entries)
		{
			entries.clear();
		}
		try
		{
			List<ActionRecord> summaries = historyService.listSummaries(collectionName);
			for (ActionRecord record : summaries)
			{
				synchronized (entries)
				{
					entries.add(new ConflictRow(this, record));
				}
			}
		}
		catch (StoreException bd)
		{
			// On a store error the list stays cleared, the error is shown, and the viewer still
			// refreshes to show no rows.
			WidgetUtils.runInDisplay(() -> Dialogs.showError(getShell(), "Error", bd));
		}

		// The viewer refresh and button update are sent to the display thread and skipped once
		// this tab is disposed.
		WidgetUtils.runInDisplay(() -> {
			if (!WidgetUtils.isDisposed(this))
			{
				historyViewer.refresh();
				updateButtons();
			}
		});
	}

	/**
	 * The cache is cleared first so documents of removed or stale entries cannot be previewed.
	 * `loadDetails` then runs on the default `CompletableFuture` executor, off the UI thread.
	 */
	private void loadDetailsAsync()
	{
		entryCache.clear();
		CompletableFuture.runAsync(() -> {
			loadDetails();
		}).whenComplete((v, th) -> {
			WidgetUtils.runInDisplay(() -> historyViewer.refresh());
		}).exceptionally((th) -> {
			WidgetUtils.runInDisplay(() -> Dialogs.showError(getShell(), "Error", th));
			return null;
		});
	}

	/**
	 * Reads the stored documents of each entry and caches them by action id for the preview panel.
	 */
	private void loadDetails()
	{
		List<ConflictRow> snapshot;
		// A copy taken under the lock lets the loop run while `reloadEntries` changes the live
		// list.
		synchronized (entries)
		{
			snapshot = new ArrayList<>(entries);
		}
		for (ConflictRow entry : snapshot)
		{
			List documents = new ArrayList<>();
			long space_id = entry.record.getActionId();
			try
			{
				List<HistoryDocument> list = historyService.listDocuments(collectionName, space_id, 100);
				for (HistoryDocument d : list)
				{
					// Each stored content string is parsed as JSON into a BSON `Document`, then
					// converted by `DocumentCodec`.
					documents.add(DocumentCodec.fromDocument(Document.parse(d.getContentString())));
				}
			}
			catch (StoreException bd)
			{
				// A failing entry shows its own error, and the loop goes on to the next entry.
				WidgetUtils.runInDisplay(() -> Dialogs.showError(getShell(), "Error", bd));
			}
			// A holder is cached even after an error, with the documents read so far (possibly
			// none), so the preview finds an entry instead of falling back to a default.
			ConnectionDialogHost cache = new ConnectionDialogHost();
			cache.setDocuments(documents, 0);
			entryCache.put(space_id, cache);
		}
	}

	/**
	 * Removes one history entry from the store, drops its cached documents, and reloads the row
	 * list. A store error is shown but does not stop the cache cleanup or the reload.
	 */
	private void deleteEntry(long entryId)
	{
		try
		{
			historyService.deleteDocuments(collectionName, entryId);
		}
		catch (StoreException bd)
		{
			WidgetUtils.runInDisplay(() -> Dialogs.showError(getShell(), "Error", bd));
		}
		ConnectionDialogHost cached = (ConnectionDialogHost) entryCache.remove(entryId);
		if (cached != null) cached.clear();
		reloadEntries();
	}

	/**
	 * Summaries reload synchronously, details reload in the background, and the selected detail
	 * panel is reset because its content may refer to rows that are gone.
	 */
	final void onRefresh()
	{
		reloadEntries();
		loadDetailsAsync();
		Control selectedControl = modeTabs.getSelection().getControl();
		if (selectedControl instanceof PreviewPanel)
		{
			PreviewPanel previewPanel = (PreviewPanel) selectedControl;
			previewPanel.showEmptyState();
		}
		else if (selectedControl instanceof ConflictsPanel)
		{
			ConflictsPanel conflictPanel = (ConflictsPanel) selectedControl;
			conflictPanel.showEmptyState();
		}
	}

	/**
	 * Blocked while a purge job runs for this collection name. After confirmation, only the first
	 * selected row is deleted. The detail pane is reset because it showed the removed entry.
	 */
	final void onRemove()
	{
		if (isDeleteInProgress())
		{
			showDeleteInProgressError();
			return;
		}

		boolean confirm = Dialogs.confirm(getShell(), "Remove from history", "This action will permanently delete the selected history entry.\n\nAre you sure you want to proceed?");
		if (!confirm) return;

		TableItem[] tableItems = historyTable.getSelection();
		if (tableItems.length == 0) return;
		ConflictRow entry = (ConflictRow) tableItems[0].getData();
		deleteEntry(entry.record.getActionId());
		reloadEntries();
		refreshDetailPane();
	}

	/**
	 * The store's data for this collection is dropped only when the list has rows; with no rows
	 * the call is skipped, but everything is still reloaded and reset.
	 */
	final void onEmptyHistory()
	{
		if (isDeleteInProgress())
		{
			showDeleteInProgressError();
			return;
		}

		boolean confirm = Dialogs.confirm(getShell(), "Empty history for this collection", "Are you sure you want to permanently clear all history items for this collection?\n\nThis action cannot be undone.");
		if (!confirm) return;

		if (!entries.isEmpty())
		{
			try
			{
				historyService.dropCollection(collectionName);
			}
			catch (StoreException bd)
			{
				WidgetUtils.runInDisplay(() -> Dialogs.showError(getShell(), "Error", bd));
			}
		}
		reloadEntries();
		loadDetailsAsync();
		refreshDetailPane();
		updateButtons();
	}

	/**
	 * Restores the selected entry along one of three paths, chosen by entry.conflictState. The source and
	 * target configs name the same connection, database and collection, with "{}" for both query
	 * strings. After any successful restore, the history entry is deleted and the detail pane is
	 * reset.
	 */
	final void onRestore()
	{
		// Restoring is refused while a purge of this collection is running.
		if (isDeleteInProgress())
		{
			showDeleteInProgressError();
			return;
		}
		// Depends on a selected row. The restore button and Enter key are only enabled when
		// `updateButtons` sees a selection.
		ConflictRow entry = getSelectedEntry();
		long count = entry.record.getCount();
		// The dialog carries a toggle key, so the user can turn off future prompts.
		boolean confirm = Dialogs.confirmWithToggle(getShell(), "Restore documents", "This will restore " + count + " " + TextUtils.pluralize("document", count) + ".\n\nWould you like to continue?", "ddr_restore_documents");
		if (!confirm) return;

		Telemetry.INSTANCE.logCollectionHistoryRestoreOperationInit(count);

		CollectionConfig source = new CollectionConfig(connection.getUuid(), databaseName, getCollectionName(), "{}", "{}");
		CollectionConfig target = new CollectionConfig(connection.getUuid(), databaseName, collectionName, "{}", "{}");
		// Compares every field, with empty field match lists.
		ComparisonConfig config = new ComparisonConfig(source, target, true, new FieldMatchList(), FieldMode.ALL_FIELDS, new FieldMatchList(), new FieldMatchList());

		// Success cleanup runs on the display thread and is skipped once the tab is disposed,
		// because futures can complete after the tab closed.
		Runnable success = () -> {
			WidgetUtils.runInDisplay(() -> {
				if (!WidgetUtils.isDisposed(this))
				{
					modeTabs.setEnabled(true);
					restoreProgress.flush();
					refreshDetailPane();
				}
			});
		};
		// Same cleanup as on success. Futures deliver wrapped exceptions, so the cause is checked:
		// a cause of `AppException` gets no error dialog, and anything else is reported.
		Consumer<Throwable> failure = (e) -> {
			WidgetUtils.runInDisplay(() -> {
				if (!WidgetUtils.isDisposed(this))
				{
					modeTabs.setEnabled(true);
					restoreProgress.flush();
					if (!(e.getCause() instanceof AppException)) Dialogs.showError(getShell(), "Operation failure.", "Document restore process failed.", e);
				}
			});
		};

		long entryId = entry.record.getActionId();
		// Conflicts are not known yet, so a comparison worker runs first for this entry. If it
		// finds differences, the user decides how to apply them; with none, every document is
		// restored directly.
		if (entry.conflictState == ActionBar.NOT_DEFINED)
		{
			modeTabs.setEnabled(false);
			showRestoreProgress();
			restoreTask = new ComparisonTask(config, connection.getClientProvider(), getDatabaseName(), getConnection(), getCollectionName(), entryId);
			restoreTask.startWorker().thenAccept((diffs) -> {
				if ((diffs != null && !diffs.isEmpty()))
				{
					WidgetUtils.runInDisplay(() -> {
						// The conflict dialog opens only while the tab folder is visible.
						// Otherwise a `RestoreRequest` with the same callbacks is handed to the
						// restore controller and marked active.
						if (getItem().getFolder().isVisible())
						{
							RestoreConflictDialog conflictDialog = new RestoreConflictDialog(getShell(), getCollectionName(), connection, source, target, config, diffs);
							if (conflictDialog.open() == Window.OK)
							{
								restoreManager.restore(entryId, conflictDialog.getApplyScope(), conflictDialog.getSelectedStrategy(), conflictDialog.getSkippedDocuments(), conflictDialog.getInsertedDocuments(),
										conflictDialog.getUpdatedDocuments()).thenAccept((r) -> {
											// The history entry is deleted only after the restore
											// future completes normally. The deletion is queued on
											// the display thread ahead of the success cleanup.
											WidgetUtils.runInDisplay(() -> deleteEntry(entryId));
											success.run();
										}).exceptionally((th) -> {
											failure.accept(th);
											return null;
										});
							}
							else
							{
								// Cancelling the dialog ends the operation without restoring: the
								// tabs come back, the progress bar is removed, and the entry
								// stays.
								modeTabs.setEnabled(true);
								restoreProgress.flush();
							}
						}
						else
						{
							RestoreRequest restoreJob = new RestoreRequest(this, source, target, config, diffs, success, failure, entryId);
							restoreManager.setActive(true);
							restoreManager.setRequest(restoreJob);
						}
					});
				}
				else
				{
					restoreManager.restoreAll(entryId).thenAccept((r) -> {
						WidgetUtils.runInDisplay(() -> deleteEntry(entryId));
						success.run();
					}).exceptionally((th) -> {
						failure.accept(th);
						return null;
					});
				}

			}).exceptionally((th) -> {
				failure.accept(th);
				return null;
			});
		}
		else if (entry.conflictState == ActionBar.NO_CONFLICTS)
		{
			// The entry is known to have no conflicts, so no comparison is run and every document
			// is restored.
			modeTabs.setEnabled(false);
			showRestoreProgress();
			restoreManager.restoreAll(entryId).thenAccept((r) -> {
				WidgetUtils.runInDisplay(() -> deleteEntry(entryId));
				success.run();
			}).exceptionally((th) -> {
				failure.accept(th);
				return null;
			});
		}
		else if (entry.conflictState == ActionBar.CONFLICTS_EXIST)
		{
			// Uses the conflicts already computed into the `conflicts` field. The dialog opens
			// before any progress is shown, so cancelling leaves the tab untouched.
			RestoreConflictDialog conflictDialog = new RestoreConflictDialog(getShell(), getCollectionName(), connection, source, target, config, conflicts);
			if (conflictDialog.open() == Window.OK)
			{
				modeTabs.setEnabled(false);
				showRestoreProgress();
				restoreManager.restore(entryId, conflictDialog.getApplyScope(), conflictDialog.getSelectedStrategy(), conflictDialog.getSkippedDocuments(), conflictDialog.getInsertedDocuments(),
						conflictDialog.getUpdatedDocuments()).thenAccept((r) -> {
							WidgetUtils.runInDisplay(() -> deleteEntry(entryId));
							success.run();
						}).exceptionally((th) -> {
							failure.accept(th);
							return null;
						});
			}
		}

		// Called right after the restore starts, so the toolbar reflects the worker or controller
		// that was just launched.
		updateButtons();
	}

	/**
	 * A new progress toolbar is created for each restore and removed by `flush` in every
	 * completion or cancel path.
	 */
	private void showRestoreProgress()
	{
		restoreProgress = new ProgressToolbar(splitContainer.getParent());
		restoreProgress.setLabel("Documents restoring");

		// Interrupting stops both the worker and the controller, but does not undo documents
		// already written, and the history entry is kept.
		restoreProgress.setCancelAction((Consumer<SelectionEvent>) (actionListener) -> {
			boolean confirm = Dialogs.confirm(getShell(), "Interrupt restore operation",
					"Interrupting the document restore operation will stop the running task. The documents that have\n" + "already been restored will not be rolled back, and the collection history entry will be kept.\n" + "\n"
							+ "Do you want to interrupt anyway?",
					"Interrupt");
			if (confirm)
			{
				restoreTask.stopWorker();
				restoreManager.stop();
				modeTabs.setEnabled(true);
				restoreProgress.flush();
				updateButtons();
			}
		});
	}

	private boolean isDeleteInProgress()
	{
		// Looks up running purge jobs by collection name only.
		return PurgeJob.jobs.containsName(collectionName);
	}

	private void showDeleteInProgressError()
	{
		Dialogs.confirm(getShell(), "Operation Error", "Current operation can not be executed, because of ongoing 'delete' operation from the collection '" + collectionName + "'");
	}

	/**
	 * Returns the first selected row, or null when nothing is selected.
	 */
	private ConflictRow getSelectedEntry()
	{
		TableItem[] tableItems = historyTable.getSelection();
		if (tableItems.length == 0) return null;
		return (ConflictRow) tableItems[0].getData();
	}

	/**
	 * Center panel with a success icon and message. Empty labels above and below grab the extra
	 * height, which keeps the content vertically centered.
	 */
	final Composite createNoConflictsPanel(Composite parent)
	{
		Composite displayPanel = new Composite(parent, SWT.NONE);
		displayPanel.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
		displayPanel.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

		Label lblTopSpacer = new Label(displayPanel, SWT.NONE);
		lblTopSpacer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

		Label lblContent = new Label(displayPanel, SWT.WRAP);
		lblContent.setImage(IconFactory.getImage(IconName.Success));
		lblContent.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.CENTER).grab(true, false).build());

		Label lblDescription = new Label(displayPanel, SWT.WRAP);
		lblDescription.setLayoutData(GridDataBuilder.create().minSize(-1, 10).hint(SWT.CENTER, SWT.CENTER).grab(true, false).build());
		// The time shown is when the panel was built, in the medium localized date-time format.
		LocalDateTime now = LocalDateTime.now();
		lblDescription.setText("No restore conflicts found as of " + now.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)) + ".\nThis action is safe to restore.");
		lblDescription.setAlignment(SWT.CENTER);

		Label lblBottomSpacer = new Label(displayPanel, SWT.NONE);
		lblBottomSpacer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

		return displayPanel;
	}

	/**
	 * Center panel shown while conflicts are being calculated. The spinner starts at once, and the
	 * stop button's listener is given the spinner along with this tab.
	 */
	final Composite createScanningPanel(Composite parent)
	{
		Composite displayPanel = new Composite(parent, SWT.NONE);
		displayPanel.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 5).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
		displayPanel.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

		Label lblTopSpacer = new Label(displayPanel, SWT.NONE);
		lblTopSpacer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

		Composite progressBarContainer = new Composite(displayPanel, SWT.NONE);
		progressBarContainer.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.CENTER).grab(true, false).build());
		ProgressSpinner progressBar = SpinnerFactory.create(progressBarContainer, SWT.CENTER, SpinnerIcon.Spinner16x16);
		progressBar.start();

		Label lblDescription = new Label(displayPanel, SWT.WRAP);
		lblDescription.setLayoutData(GridDataBuilder.create().minSize(-1, 10).hint(SWT.CENTER, SWT.CENTER).grab(true, false).build());
		lblDescription.setText("Calculating restore conflicts. Please wait, this may take a while.");
		lblDescription.setAlignment(SWT.CENTER);

		Button btnStopScan = new Button(displayPanel, SWT.PUSH);
		btnStopScan.setText("Stop scan");
		btnStopScan.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.TOP).grab(true, false).build());
		btnStopScan.addSelectionListener(new CancelCalculationListener(this, progressBar));

		Label lblBottomSpacer = new Label(displayPanel, SWT.NONE);
		lblBottomSpacer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

		return displayPanel;
	}

	/**
	 * The order matters. The tab item is bound and registered in the view tree, with unregistering
	 * on dispose. `historyService` and `restoreManager` are created before any widget that loads
	 * or restores entries. The toolbar is built before the table, because the table's loading
	 * updates the tool items.
	 */
	private void init(ComboField tabItem, ConnectionContext dataState, Connection2 connection, String databaseName) throws TimeoutException, StoreException
	{
		tabItem.setControl(this);
		tabItem.setText("Collection History");
		tabItem.addDisposeListener(new CalculationDisposeListener(this));
		saveState();
		TabOpener.getCurrent().getViewTree().register(this);
		addDisposeListener((e) -> TabOpener.getCurrent().getViewTree().unregister(this));

		// History store access is built on the current connection and database, with a 3-second
		// setting.
		historyService = new DocumentBatchCursor(new TokenGenerator(getConnection(), databaseName), 3L, TimeUnit.SECONDS);

		// Uses the constructor's `connection` argument, which on `reinit` is the field resolved
		// from the saved session.
		restoreManager = new RestoreController(this, dataState, connection, databaseName);

		Composite container = new Composite(this, SWT.NONE);
		container.setLayout(GridLayoutBuilder.noMargins().margins(0, 0).build());
		createHeader(container);
		WidgetUtils.prepareComposite(container);

		splitContainer = new SplitContainer(container, SWT.VERTICAL);
		splitContainer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
		splitContainer.setSashWidth(WidgetUtils.scale(8));

		Composite leftPanel = new Composite(splitContainer, SWT.NONE);
		leftPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		leftPanel.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 0, 0).build());

		createToolbar(leftPanel);
		createHistoryTable(leftPanel);
		createDetailPane(splitContainer);

		// The table area and the detail pane start with equal shares of the vertical split.
		splitContainer.setWeights(new int[] { 50, 50 });

		getTabFolder().addSelectionListener(new RestoreButtonListener(this, connection));

		// Making the main container the top control replaces the placeholder page when `reinit`
		// runs on a restored tab.
		pageLayout.topControl = container;
		layout(true, true);
		refreshTab();
	}

	/**
	 * Shows the new tab with its history table focused.
	 */
	private void finishCreation()
	{
		historyTable.setFocus();
	}

	/**
	 * The connection saved with a restored tab no longer exists: the user is told, and the tab
	 * closes.
	 */
	private void handleMissingConnection()
	{
		Dialogs.showWarning(getShell(), "Collection History tab", "The connection of this collection history no longer exists, so its tab is closed.");
		getItem().dispose();
	}

	/**
	 * Placeholder page for a tab restored from a session. It shows an info icon, an explanation
	 * and a reload button in place of the history table.
	 */
	private void vb()
	{
		final Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.noMargins().build());
		composite.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

		Label lblTopSpacer = new Label(composite, SWT.NONE);
		lblTopSpacer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

		Label lblInfoIcon = new Label(composite, SWT.NONE);
		lblInfoIcon.setImage(IconFactory.getImage(IconName.Info));
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(lblInfoIcon);

		Label lblDescription = new Label(composite, SWT.WRAP);
		lblDescription.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.CENTER).grab(true, false).build());
		lblDescription.setAlignment(SWT.CENTER);
		lblDescription.setText("Session restore did not save the results of the current collection history as the original data set may be too large or outdated. You may reload this collection history again to display updated results.");
		lblDescription.pack();

		reloadButton = new Button(composite, SWT.PUSH);
		reloadButton.setLayoutData(GridDataBuilder.create().grab(true, false).hint(SWT.CENTER, SWT.CENTER).build());
		reloadButton.setText("Reload collection history");
		reloadButton.setEnabled(true);
		reloadButton.addSelectionListener(new OpenHistoryListener(this));

		composite.layout();
		// Once this is the top control, `StackLayout` hides any other child of this tab.
		pageLayout.topControl = composite;

		Label lblBottomSpacer = new Label(composite, SWT.NONE);
		lblBottomSpacer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
	}

	/**
	 * Builds the full tab on the existing tab item, using the saved context and the connection
	 * resolved since construction. `connection` must already be set.
	 */
	final void reinit() throws TimeoutException, StoreException
	{
		init(getItem(), restoreState, connection, databaseName);
	}

	/**
	 * A `LinkedHashMap` keeps "databaseName" before "collectionName" in the serialized state.
	 */
	private Map toMap()
	{
		Map map = new LinkedHashMap();
		map.put("databaseName", databaseName);
		map.put("collectionName", collectionName);
		return map;
	}

	/**
	 * Reads a connection UUID string stored under `key` and looks it up in the Mongo service. A
	 * malformed string makes `UUID.fromString` throw `IllegalArgumentException`. An unknown id
	 * closes the tab and returns null.
	 */
	private Connection2 resolveConnection(DocumentNode documentNode, String key)
	{
		UUID id = UUID.fromString((String) documentNode.get(key));
		Connection2 resolved = TabOpener.getCurrent().getMongoService().findConnection(id);
		if (resolved != null) return resolved;

		handleMissingConnection();
		return null;
	}

	/**
	 * Restore path: the parent and tab item come from the restore context, and the names come from
	 * the saved "CollectionHistoryTabState" map, so the tab first shows the placeholder page.
	 */
	CollectionViewer(ArgumentMap queryState, RestoreContext dataState) throws StoreException, TimeoutException
	{
		this((Composite) dataState.get("parent"),
				(ComboField) dataState.get("tabItem"),
				TabOpener.getCurrent().getMongoService(),
				(String) ((Map) queryState.get("CollectionHistoryTabState")).get("databaseName"),
				(String) ((Map) queryState.get("CollectionHistoryTabState")).get("collectionName"));

		// The saved connection is resolved later through `runWhenReady`, not during construction.
		// If it is gone, the tab item is disposed there.
		WidgetUtils.runWhenReady(this, () -> connection = resolveConnection(queryState, "sourceConnectionId"));

		layout(true, true);
	}

	/**
	 * Cached documents per action id, written by the background loader and read on the UI thread
	 * for previews. It is cleared whenever details reload.
	 */
	final HashMap entryCache = new HashMap();
	/**
	 * Table rows and viewer input. The list also serves as the lock for every change and snapshot.
	 */
	private final List<ConflictRow> entries = new ArrayList<ConflictRow>();
	private SplitContainer splitContainer;
	/**
	 * Null on a restored tab until `resolveConnection` has run.
	 */
	Connection2 connection;
	final String databaseName;
	private DatabaseInfoBar headerBar;
	/**
	 * Not final, because a collection rename updates it in place.
	 */
	String collectionName;
	private DocumentBatchCursor historyService;
	ToolItem emptyItem;
	private ToolItem removeItem;
	ToolItem restoreItem;
	ToolItem refreshItem;
	Table historyTable;
	ListTableViewer historyViewer;
	ConflictsPanel conflictPanel;
	ProgressToolbar restoreProgress;
	/**
	 * Set only on the path where conflicts are not yet known.
	 */
	ComparisonTask restoreTask;
	RestoreController restoreManager;
	TabsContainer modeTabs;
	private ConnectionContext restoreState;
	Button reloadButton;
	private StackLayout pageLayout;
	/**
	 * Conflicts read by `onRestore` when an entry is already known to have conflicts. `volatile`
	 * makes a value written by another thread visible here.
	 */
	volatile ComparisonJob conflicts;
}
