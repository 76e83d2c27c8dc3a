/*
 * Pages through documents from an open MongoDB cursor in a results panel, reading them on a
 * background thread and handing each batch to the UI thread. fetchPage serves a page from the rows
 * already held when it can, and otherwise asks retrieveNextPage for only the missing count. The
 * worker pulls that many documents, closes the cursor once it is exhausted and posts the batch to
 * onQueryResult. The busy flag set through setReady blocks requery while a read runs, and
 * stopRequested, set by onCleared, halts the worker loop. The editing callbacks do nothing here,
 * and export is driven from the view's sources.
 */
package t3.utils.docsview.live;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.CursorUtils;
import app.utils.DocumentResult;
import app.utils.EditionFeature;
import app.utils.TriConsumer;
import t3.utils.mongo.DocumentCodec;
import t3.utils.context.ConnectionContext;
import t3.utils.query.model.DataSource2;
import app.utils.connman.Connection2;
import app.utils.docsview.ActiveViewKind;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.DocsViewCallback;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentActionState;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.KeyBuilder;
import app.utils.document.DocumentNode;
import app.utils.document.Collection2;
import app.utils.document.FieldType;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.CursorExportSource;
import t3.utils.export.core.ExportDataSource2;
import t3.utils.export.core.DocumentsExportSource;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.config.ExportConfig;
import t3.utils.export.ui.wizard.config.ExportWizardBuilder;
import app.utils.gui.PopupFactory;
import app.utils.gui.StatusPanel;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.wizard.ExportWizardDialog;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;
import t3.utils.timer.TimerUtils;
import t3.utils.views.ViewDescriptor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/***
 * LiveCursorView Document view that pages through an open cursor.
 * 
 */
public abstract class LiveCursorView extends BaseDocsView implements
		DocsViewCallback {

	/**
	 * Query source for page, count and export requests; exportSource takes its place for exports
	 * whenever it is not null.
	 */
	private final DataSource2 source;
	private final DataSource2 exportSource;
	/**
	 * The open cursor, set to null once it is closed; the reads in this class check for null
	 * first.
	 */
	private MongoCursor cursor;
	/**
	 * Control to focus after the next result arrives; it is cleared once it has been focused.
	 */
	private Control focusControl = null;
	private boolean exportEnabled = false;

	/**
	 * Volatile because the worker thread polls it before each document; no code here resets it to
	 * false.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * Run by onCleared after the operation has finished; it may be null.
	 */
	private Runnable completionCallback;

	private ToolItem searchItem;
	protected Label label;
	protected ToolBar toolBar;

	protected ToolItem actionItem;
	
	private static final String VIEW_TYPE_NAME = "LiveCursorView";

	/** The server connection of the cursor. */
	private Connection2 connection;

	/** False for a view that shows all of its cursor at once; the worker thread reads it. */
	private volatile boolean pagingEnabled = true;

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	/** The server connection of the cursor; the SQL tab sets it after it created the view. */
	public void setConnection(Connection2 connection) {
		super.setConnection(connection);
		this.connection = connection;
	}

	/** Without paging the view reads and shows all of its cursor at once, and hides its paging controls. */
	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
		// Without paging, the page size becomes Integer.MAX_VALUE, so the follow-up read in
		// retrieveNextPage takes everything the cursor still has.
		pageSize = enabled ? pageSize : Integer.MAX_VALUE;
		if (!WidgetUtils.isNullOrDisposed(pagingComposite)) {
			// Setting exclude takes the hidden bar out of the grid so it uses no space, and
			// layout(true) then recomputes the positions.
			pagingComposite.setVisible(enabled);
			((GridData) pagingComposite.getLayoutData()).exclude = !enabled;
			layout(true);
		}
	}

	/** Shows the time that opening the cursor took. */
	public void setExecutionTime(Duration elapsed) {
		getStatusPanel().update(elapsed, false);
	}

	/** The server connection that the cursor reads from. */
	public Connection2 getServer() {
		return connection;
	}

	/** Whether the edition has the feature of the view; tells the user when it does not. */
	protected boolean isFeatureAvailable() {
		// A null requiredFeature skips the edition check; otherwise AppInfo.checkFeature decides,
		// using this view's shell.
		return requiredFeature == null || AppInfo.checkFeature(getShell(), requiredFeature);
	}

	/** While not ready, a page is being read and no other query can start. */
	protected void setReady(boolean ready) {
		busy = !ready;
	}

	protected void reportError(String title, Exception error) {
		// Ends the running operation first and then shows the error under the given title.
		finishOperation();
		showErrorDialog(title, error);
	}

	public LiveCursorView(Composite parent, KeyBuilder kb,
			DataSource2 dataSource, DataSource2 exportDataSource,
			MongoCursor cursor, ConnectionContext connectionContext, ViewType initialType,
			Runnable completionCallback, int initialPageSize, EditionFeature requiredFeature) {
		super(parent, SWT.NONE, connectionContext, requiredFeature);

		this.completionCallback = completionCallback;
		super.setLiveMode(true);
		// Must be set before the fetchPage call at the end of the constructor reads it.
		pageSize = initialPageSize;

		this.cursor = cursor;
		this.source = dataSource;
		this.exportSource = exportDataSource;
		// The connection comes from the context here; setConnection can replace it later.
		this.connection = connectionContext.getConnection();

		setLayout(GridLayoutBuilder.swtDefaults().build());
		
		createPagingBar(this);
		
		createStatusBar();

		viewContainer = new CollectionResultsPanel(this, kb,
				this, valueFormatter);
		viewContainer
				.setLayoutData(GridDataBuilder.fillDefaults()
						.align(SWT.FILL, SWT.FILL).grab(true, true)
						.build());
		viewContainer.initWithFormat(false, true, false, initialType,
				AppSettings.getInstance().getJsonViewFormat());
		viewContainer.setFocusListener(focusHandler);

		refreshTreeHolder(this);

		if (initialType != ViewType.TREE_VIEW) {
			attachTreeHolder(this);
		}

		// ActiveViewKind is looked up by ViewType's ordinal, so both enums must declare their
		// kinds in the same order.
		setViewType(ActiveViewKind.values()[initialType.ordinal()]);
		attachViewListeners();
		createDefaultStatusComposite(this);

		// Hook for subclasses. It runs after all controls exist and before the first page is
		// fetched.
		afterCreate();

		// Starts reading the first page as soon as the view is built.
		fetchPage(0, pageSize);
	}
	
	protected void afterCreate()
	{
	}

	protected void createStatusBar() {
		// Two columns: a vertical separator, then a tool bar that holds the find item.
		viewSwitchComposite.setLayout(PopupFactory
				.createGridLayout(2));

		label = WidgetUtils.createVerticalSeparator(viewSwitchComposite, GridDataBuilder.swtDefaults()
				.hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).build());

		toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(viewSwitchComposite);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(false, false).build());

		searchItem = createFindItem(toolBar);

	}

	@Override
	protected boolean isLiveView() {
		return true;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);

		WidgetUtils.setBackground(label, color);
		WidgetUtils.setBackground(toolBar, color);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);

		WidgetUtils.setForeground(label, color);
		WidgetUtils.setForeground(toolBar, color);
	}

	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		searchItem.setEnabled(flag);
	}

	@Override
	protected void closeQueryResult() {
		// Errors from close are swallowed, and the finally block nulls the field whether or not
		// close succeeds, so later checks see no cursor.
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception ignored) {
			} finally {
				cursor = null;
			}
		}
	}

	@Override
	protected boolean hasNoNextPage() {
		// There is no next page only when the cached rows are used up and the cursor has nothing
		// more to give.
		return super.hasNoNextPage() && !hasOperationQueryResult();
	}

	@Override
	protected boolean hasOperationQueryResult() {
		if (cursor == null) {
			return false;
		}

		try {
			// A failing hasNext is treated as the end of the results and closes the cursor.
			return cursor.hasNext();
		} catch (Exception error) {
			closeQueryResult();
			return false;
		}
	}

	@Override
	public void onCleared() {
		// When WidgetUtils reports the shell as unavailable, nothing happens, not even the
		// completion callback.
		if (!WidgetUtils.isAvailable(getShell())) {
			return;
		}

		// A running worker stops before its next document, and its UI step then closes the cursor
		// instead of reporting an error.
		stopRequested = true;
		finishOperation();

		if (completionCallback != null) {
			completionCallback.run();
		}
	}

	/**
	 * Reads up to limit documents on a background thread. Then, on the UI thread, it wraps them in
	 * a DocumentResult with the given skip and maxSkip and passes it to onQueryResult. The busy
	 * flag is set before the thread starts and is cleared in that UI step; if the display is
	 * already disposed, no UI step is posted.
	 */
	private void retrieveNextPage(final int limit, final int skip,
			final int maxSkip) {
		// Created on the calling thread, but filled only in the UI step.
		final DocumentResult result = new DocumentResult(source);
		Display display = getDisplay();

		Thread worker = new BackgroundTask(() -> {
			// A view without paging reads on after the rows it holds, so that it keeps all of them.
			List batch = pagingEnabled ? new ArrayList<>(limit) : new ArrayList<>(documentList.getDocuments());
			Exception error = null;

			if (cursor != null) {
				try {
					// Stops at limit documents, at the cursor's end, or on a stop request. For
					// example, a limit of 50 with 20 documents left yields 20, and the check below
					// then closes the cursor.
					for (int i = 0; i < limit && cursor.hasNext()
							&& !stopRequested; i++) {
						batch.add(DocumentCodec
								.fromDocument((Document) cursor.next()));
					}

					// An exhausted cursor is closed at once, which makes cursor null, so
					// hasOperationQueryResult and later fetches see no more data.
					if (!cursor.hasNext()) {
						closeQueryResult();
					}
				} catch (Exception cause) {
					// Documents read before the failure stay in batch and are still shown before
					// the error dialog.
					error = new Exception("Could not retrieve the next "
							+ limit, cause);
				}
			}

			if (display.isDisposed()) {
				return;
			}

			final Exception finalError = error;
			display.asyncExec(() -> {
				result.setDisplayOptions(valueFormatter);
				result.setSkip(skip);
				result.setMaxSkip(maxSkip);
				result.setPageHandle(new DocsViewEvent());
				batch.forEach((Consumer<Collection2>) result::add);

				onQueryResult(result, true);

				// A stop request takes precedence over an error: the cursor is closed and no error
				// dialog appears.
				if (stopRequested) {
					closeQueryResult();
					finishOperation();
				} else if (finalError == null) {
					finishOperation();
				} else {
					reportError("Execution Error", finalError);
				}

				// Busy is cleared only after the result and any error have been handled, so
				// requery stays refused until then.
				setReady(true);

				// A view without paging reads the rest of its cursor after its first page.
				if (!pagingEnabled && finalError == null && cursor != null) {
					// Each follow-up read starts from all the rows held, with skip 0 and maxSkip
					// 0, and the reads repeat until the cursor is closed or an error occurs.
					retrieveNextPage(pageSize, 0, 0);
				}
			});
		}, "LiveCursorView::retrieveNextDoc");

		// Set before the thread starts, so a requery in the meantime is refused.
		setReady(false);
		worker.start();
	}

	@Override
	public void fetchPage(int skip, int limit) {
		// A page whose rows are all held is shown without touching the cursor.
		if (documentList.containsRange(skip, limit)) {
			showPage(skip, limit);
			return;
		}

		// The cursor only moves forward, so a page that begins before the first held row cannot be
		// read again.
		if (skip < documentList.getFirstIndex()) {
			MessageDialog
					.openInformation(getShell(), "Page no longer available",
							"The page is no longer available in memory. Please rerun the query.");
			return;
		}

		if (!isFeatureAvailable()) {
			return;
		}

		// Only the rows not yet held are read. If getMissingCount returns 10 for skip 40 and limit
		// 20, maxSkip is 40 + 20 - 10 = 50.
		int requiredLimit = documentList.getMissingCount(skip, limit);

		setReady(false);

		retrieveNextPage(requiredLimit, skip, skip + limit - requiredLimit);

		operationPending = true;

	}

	@Override
	protected void populateMenu(Menu pElement, DocumentActionState pState) {
		super.populateMenu(pElement, pState);

		// The export entry appears only after setExportEnabled(true) has been called.
		if (exportEnabled) {
			// Add export
			MenuItem item = new MenuItem(pElement, SWT.SEPARATOR);
			// The entry is a ToggleButton created with SWT.PUSH; its listener opens the export
			// wizard through refreshView.
			item = new ToggleButton(pElement, SWT.PUSH);
			item.setText("Export Documents");
			item.setImage(blankIcon);;
			item.addSelectionListener(new ExportSelectionListener(this));
		}
	}

	@Override
	public void refreshView() {

		// Builds an ExportConfig from the view's source, its selection and the documents read so
		// far, then opens the export wizard. On OK, it opens an export tab with the wizard's
		// source and target settings.
		ExportConfig exportConfig = ExportWizardBuilder.createConfig();

		// When exportSource is given, it decides the collection and query of every export;
		// otherwise the view's own source does.
		DataSource2 actualSource = null != exportSource ? exportSource
				: source;
		exportConfig.collection = new CollectionRef(getServer().getId(),
				actualSource.getDatabaseName(), actualSource.getCollectionName());
		exportConfig.dataSource = new ExportDataSource2(
				actualSource);

		// Add selection export source (if available)
		if (!viewContainer.getSelectedDocuments().isEmpty()) {
			// Specify the feature required to export a selection
			exportConfig.selectionFeatureCheck = () -> AppInfo
					.hasFeature(EditionFeature.EXPORT_SELECTED_DOCUMENTS);

			exportConfig.selectionSource = new DocumentsExportSource(
					viewContainer.getSelectedDocuments(), getServer().getId(), actualSource.getDatabaseName(),
					actualSource.getCollectionName());
		}

		// Add cursor export source (if available)
		if (queryResult != null
				&& !queryResult.getDocuments().getItems().isEmpty()) {
			// Specify the feature required to export the cursor
			exportConfig.cursorFeatureCheck = () -> AppInfo
					.hasFeature(EditionFeature.EXPORT_CURRENT_CURSOR);

			// The cursor source gets the documents already read together with the cursor, which is
			// null once it has been exhausted or closed.
			exportConfig.cursorSource = new CursorExportSource(
					CursorUtils.describe(actualSource
							.getCollectionName(), actualSource
							.getFilter(), actualSource
							.getProjection(), actualSource
							.getSort()), queryResult.getDocuments()
							.getItems(), cursor,
					getServer().getId(), actualSource.getDatabaseName(),
					actualSource.getCollectionName());
		}

		ExportWizard exportWizard = new ExportWizard(
				exportConfig);
		if (new ExportWizardDialog(getShell(), exportWizard)
				.open() == Window.OK) {
			// The control focused in the shell's editor is handed to the new export tab.
			FocusableControl control = Editor
					.forShell(getShell())
					.getFocusedControl();
			TabOpener.getCurrent().openExportTabIn(java.util.List.of(exportWizard.getSourceConfig()),
					exportWizard.getTargetConfig(),
					"T3WizardDialog",
					control);
		}
	}

	//
	// Sets the focus control
	//
	public void setFocusControl(Control focusControl) {
		this.focusControl = focusControl;

	}

	@Override
	public void onQueryResult(DocumentResult pResult, boolean tableMode) {

		if (isDisposed() == true) {
			return;
		}

		// The pending request and the result's page handle are both cleared before the base class
		// handles the result.
		setCurrentRequest((DocsViewEvent) null);
		pResult.setPageHandle((DocsViewEvent) null);

		super.onQueryResult(pResult, tableMode);

		//
		// Expand the only document
		//
		if (pResult != null && (pResult.getDocuments().size() == 1)) {
			viewContainer.getTreeView().getTreeViewer().setExpandedState(
					pResult.getDocuments().getFirstDocument(), true);
		}

		// A control queued by setFocusControl receives focus once and is then forgotten, if it has
		// not been disposed.
		if (focusControl != null) {
			if (focusControl.isDisposed() == false) {
				focusControl.setFocus();
				focusControl = null;
			}
		}
	}

	/**
	 * The editing callbacks from here through pasteDocuments do nothing, so edits requested on
	 * this view have no effect.
	 */
	@Override
	public void showUpdateDialog
	(boolean fieldEdited) {
	}

	@Override
	public void showDeleteDialog
	(boolean fieldEdited) {
	}

	@Override
	public void addFieldValue(DocumentNode pNode,
			List pParents, int pCurrentLevel,
			String pFieldName,
			FieldType pFieldType, Object pFieldValue,
			DocumentScope pScope) {

	}

	@Override
	public void renameField(DocumentNode pNode,
			String pNewName) {
	}

	@Override
	public void setValue(
			DocumentNode pNode,
			FieldType pFieldType, Object pFieldValue) {
	}

	@Override
	public void renameSelectedField() {
	}

	@Override
	public void removeFieldAction() {
	}

	@Override
	public void onSelectionChanged() {
	}

	@Override
	public void removeSelectedItems() {
	}

	@Override
	public void pasteFromClipboard() {
	}

	@Override
	public void addFieldAction() {
	}

	@Override
	public void editTableCellValue() {
	}

	@Override
	public void addTableColumn() {
	}

	@Override
	public void editDocument() {
	}

	@Override
	public void insertDocument() {
	}

	@Override
	public void deleteDocument() {
	}

	@Override
	public void editValue() {
	}

	@Override
	public void addElementAction() {
	}

	@Override
	public void pasteDocuments() {
	}

	@Override
	public void refreshView2() {
		super.refreshView2();
	}

	@Override
	public boolean hasCountWidget() {
		return true;
	}

	@Override
	public DocsViewEvent createCountJob(boolean autoPageSize,
			TriConsumer miscSetup) {
		// The count request goes to the controller against the view's own source, not
		// exportSource.
		return controller.createCountRequest(source, this,
				miscSetup);
	}

	@Override
	public void updatePagingItems() {
		super.updatePagingItems();

		if (!WidgetUtils.isDisposed(searchItem)) {
			// The find item follows the edition feature for the active tree or table view, and it
			// is enabled for any other view.
			if (viewContainer.isTreeActive()) {
				searchItem.setEnabled(AppInfo
						.hasFeature(EditionFeature.TREE_VIEW_SEARCH));
			} else if (viewContainer.isTableActive()) {
				searchItem.setEnabled(AppInfo
						.hasFeature(EditionFeature.TABLE_VIEW_SEARCH));
			} else {
				searchItem.setEnabled(true);
			}
		}
	}

	@Override
	public void requery(int dataSkip, int dataLimit) {

		// Check feature
		if (!isFeatureAvailable()) {
			return;
		}

		// Only one read runs at a time: while busy, a new query is refused with a warning.
		if (busy) {
			Dialogs.showWarning(getShell(),
					"Busy",
					"Previous operation still running!");
			return;
		}

		// clear previous data
		clearResults();

		try {
			clearCountWidget();

			setReady(false);


			// The elapsed-time timer starts only while the status panel exists, and its scheduled
			// task is cancelled when this view is disposed.
			if(!statusPanel.isDisposed())
			{			
				statusPanel.update(Duration.ZERO, false);
				
				final LocalDateTime currTime = LocalDateTime.now();			
				statusPanel.setStartTime(currTime);
				
				pendingTask = TimerUtils.schedule(statusPanel, currTime);
				
				this.addDisposeListener(e -> {
					TimerUtils.cancel(pendingTask);
				});
			}

			// The new request goes through the controller with the view's source and the given
			// skip and limit, and it names this view as its callback.
			setCurrentRequest(controller
					.createPageRequest(getServer(),
							this.source,
							dataSkip, dataLimit,
							this));

			applyIdReadOnly();
		} catch (Exception e) {
			// A failure while starting releases the busy flag, so the user can try again.
			setReady(true);
			Dialogs.showError(getShell(),
					"Retrieve Documents",
					"Couldn't retrieve documents",
					e);
			return;
		}
		showStatus("Reading documents", false, false);

		// Both flags are set only after the request has been created without error.
		operationPending = true;
		refreshPending = true;
	}

	@Override
	public final ViewDescriptor createRootNode() {
		// Each call returns a new LiveCursorEditor bound to this view.
		return new LiveCursorEditor(this);
	}

}
