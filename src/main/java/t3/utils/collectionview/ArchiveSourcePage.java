package t3.utils.collectionview;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import eldanex.gui.DocsView;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.EditionFeature;
import app.utils.QueryResult;
import app.utils.TextUtils;
import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.ConnectionDialogHost;
import app.utils.docsview.DocsSession;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.KeyBuilder;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentList;
import app.utils.gui.FindTarget;
import app.utils.gui.StatusPanel;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.docsview.dialogs.AddDocumentDialog;
import t3.utils.docsview.dialogs.AddTableColumnDialog;
import t3.utils.docsview.dialogs.DeleteDocumentsDialog;
import t3.utils.docsview.dialogs.PredefinedQuery;
import t3.utils.docsview.dialogs.QueryMode;
import t3.utils.docsview.dialogs.UpdateDocumentsDialog;
import t3.utils.extjson.JsonParser2;
import t3.utils.gui.dialogs.DetailsDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.jsoneditor.JsonValidator;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.ParsedQuery;
import t3.utils.timer.TimerUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.ComboField;

/**
 * Base of the collection tab: the results area with its paging tool bar, documents view and status
 * line, and the engine that runs the tab's find query through the driver and pages through it.
 */
public abstract class ArchiveSourcePage extends CollectionHandler implements DocsSession {

    private static final JsonWriterSettings JSON_SETTINGS =
            JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
    /** Writes documents with the driver's codecs, which include DBRef. */
    private static final org.bson.codecs.DocumentCodec JSON_CODEC =
            new org.bson.codecs.DocumentCodec(MongoClientSettings.getDefaultCodecRegistry());

    /** Checks the JSON of the document dialogs with the same parser that reads it. */
    private static final JsonValidator VALIDATOR = (json, finalCheck) -> JsonParser2.looksLikeArray(json)
            ? JsonParser2.parseArray(json, true) != null : JsonParser2.validate(json, true);

    protected final ConnectionContext context;
    protected final EditionFeature feature;

    protected String databaseName;
    protected String collectionName;
    protected int currentPageSize;

    /** A query or page read is running; no other may start. */
    protected boolean busy;
    protected boolean runningInBackground;
    protected boolean cancellable;

    protected ToolBar resultsToolBar;
    protected final List<ToolItem> resultsToolBarSeparators = new ArrayList<>();
    protected Composite documentToolBarPanel;
    protected ToolItem editModeItem;
    protected DocsView viewComponent = new LoadedQueryView();
    protected CollectionResultsPanel documentsView;
    protected StatusPanel elapsedTimeLabel;
    protected TimerTask elapsedTimer;

    protected final PageCache pageCache = new PageCache();
    protected final QueryRunner queryRunner = new QueryRunner();

    private ToolItem firstPageItem;
    private ToolItem previousPageItem;
    private ToolItem nextPageItem;
    private ToolItem cancelItem;
    private Text pageSizeText;
    private Label pageInfoLabel;
    private Label queryNameLabel;
    private Label statusLabel;
    private final List<ToolItem> documentItems = new ArrayList<>();

    private boolean contentsCreated;
    private boolean readOnlyMode;
    private boolean keepSelection;
    private volatile DocsViewEvent currentOperation;
    /** Offset of the page shown, and of the page that the next result is shown at. */
    private int pageOffset;
    private int requestedOffset;
    private int resultPageSize;
    private int shownCount;
    private String progressMessage;

    protected ArchiveSourcePage(Composite parent, int style, ConnectionContext context, Connection2 connection,
            EditionFeature feature) {
        super(parent, style, connection);
        this.context = context;
        this.feature = feature;
        this.currentPageSize = connection == null
                ? AppSettings.getInstance().getInitNumDocsInDocsView()
                : connection.getConnectionInfo().getPageSize();
        this.resultPageSize = currentPageSize;

        addDisposeListener(event -> queryRunner.close());

        // The subclasses name the database and collection after this constructor, so the first
        // page is read once the whole constructor chain is done.
        getDisplay().asyncExec(this::open);
    }

    /**
     * Shows the collection's documents when the tab opens, unless its opener already ran a query;
     * a tab whose query bar is still empty loads the collection's default query first.
     */
    private void open() {
        if (isDisposed() || currentOperation != null) {
            return;
        }
        createContents();
        if (TextUtils.isEmptyJson(currentFilterText()) && currentSkipValue() == 0 && currentLimitValue() == 0) {
            restoreDefaultQuery();
        }
        runQueryPage(currentPageSize, 0);
    }

    /**
     * Builds the run bar, the query bar and the results area below them; later calls do nothing. The
     * subclass calls it once its own fields are set.
     */
    protected final void createContents() {
        if (contentsCreated) {
            return;
        }
        contentsCreated = true;
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).spacing(0, 0).build());
        createRunPanel(this);
        createQueryPanel(this);
        setQueryVisible(AppSettings.getInstance().isShowProjectionSort());
        createResultsArea(this);
        updateTitle();
        updateControlStates();
        layout(true, true);
    }

    protected abstract void createRunPanel(Composite parentPanel);

    protected abstract void createQueryPanel(Composite parentPanel);

    public abstract void setQueryVisible(boolean visible);

    /** Puts the collection's default query into the query bar. */
    protected abstract void restoreDefaultQuery();

    /** Runs the query and shows the page of the given size at the given offset (-1: last page). */
    public abstract void runQueryPage(int pageSize, int offset);

    /** Shows the page of the given size at the given offset, reading what the cache lacks. */
    public abstract void showPage(int pageSize, int offset);

    /** The filter as the query bar shows it, formatted for the document dialogs. */
    protected abstract String currentQueryJson();

    public abstract String currentFilterText();

    public abstract int currentSkipValue();

    public abstract int currentLimitValue();

    /**
     * Makes the request that reads all documents of the query in the query bar (abortIfFound) or
     * of the last query run, and hands them to the visitor; {@link #submit} starts it.
     */
    public abstract DocsViewEvent createDocsViewEvent(boolean abortIfFound, TriConsumer visitor) throws Exception;

    public abstract void openSavedQueriesDialog();

    public abstract boolean saveQueryBeforeAction(SaveTrigger action);

    /** Lays the query bar out again after the query builder or AI helper was shown or hidden. */
    public abstract void updateLayoutAfterSelection();

    /**
     * Creates the results area: the paging tool bar, the document tool bar panel, the read-only
     * toggle, the status line and the documents view.
     */
    protected void createResultsArea(Composite parentPanel) {
        Composite header = new Composite(parentPanel, SWT.NONE);
        header.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        header.setLayout(GridLayoutBuilder.fillDefaults().numColumns(7).equalWidth(false).spacing(6, 0).margins(5, 2)
                .build());

        resultsToolBar = (ToolBar) WidgetFactory.SMALL.create(header);
        resultsToolBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).build());
        createResultsToolBar();

        pageInfoLabel = new Label(header, SWT.NONE);
        pageInfoLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(110, -1)
                .build());

        documentToolBarPanel = new Composite(header, SWT.NONE);
        documentToolBarPanel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).build());

        queryNameLabel = new Label(header, SWT.NONE);
        queryNameLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .build());

        statusLabel = new Label(header, SWT.RIGHT);
        statusLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).hint(220, -1).build());

        ToolBar stateToolBar = (ToolBar) WidgetFactory.SMALL.create(header);
        stateToolBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).build());
        cancelItem = new ToolItem(stateToolBar, SWT.PUSH);
        cancelItem.setImage(IconFactory.getImage(IconName.Cancel));
        cancelItem.setToolTipText("Cancel the running query");
        cancelItem.setEnabled(false);
        cancelItem.addListener(SWT.Selection, event -> cancelOperation());
        editModeItem = new ToolItem(stateToolBar, SWT.CHECK);
        editModeItem.addListener(SWT.Selection, event -> {
            readOnlyMode = editModeItem.getSelection();
            updateControlStates();
        });
        setReadOnlyMode(isReadOnly());

        elapsedTimeLabel = new StatusPanel(header, SWT.NONE).initialize();

        documentsView = new CollectionResultsPanel(parentPanel, KeyBuilder.DEFAULT, this, context.createFactory());
        documentsView.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        documentsView.initWithFormat(true, true, true, AppSettings.getInstance().getDefaultDocumentsView(),
                AppSettings.getInstance().getJsonViewFormat());
    }

    /**
     * Adds the first page, previous page, page size and next page items to the results tool bar.
     */
    protected void createResultsToolBar() {
        firstPageItem = new ToolItem(resultsToolBar, SWT.PUSH);
        firstPageItem.setImage(IconFactory.getImage(IconName.FirstPage));
        firstPageItem.setToolTipText("Show first page of results");
        firstPageItem.addListener(SWT.Selection, event -> showPageAt(0, currentPageSize));

        previousPageItem = new ToolItem(resultsToolBar, SWT.PUSH);
        previousPageItem.setImage(IconFactory.getImage(IconName.PrevPage));
        previousPageItem.setToolTipText("Show previous page of results");
        previousPageItem.addListener(SWT.Selection,
                event -> showPageAt(Math.max(0, pageOffset - currentPageSize), currentPageSize));

        ToolItem pageSizeItem = new ToolItem(resultsToolBar, SWT.SEPARATOR);
        pageSizeText = new Text(resultsToolBar, SWT.BORDER | SWT.RIGHT);
        pageSizeText.setToolTipText("Number of documents per page (Enter applies it)");
        pageSizeText.setText(Integer.toString(currentPageSize));
        pageSizeText.addListener(SWT.Verify, event -> event.doit = event.text.chars().allMatch(Character::isDigit));
        pageSizeText.addListener(SWT.DefaultSelection, event -> {
            int size = NumberUtils.toInt(pageSizeText.getText(), 0);
            if (size > 0 && size != currentPageSize) {
                setPageSize(size);
                showPageAt(pageOffset, size);
            } else {
                pageSizeText.setText(Integer.toString(currentPageSize));
            }
        });
        pageSizeItem.setControl(pageSizeText);
        pageSizeItem.setWidth(50);

        nextPageItem = new ToolItem(resultsToolBar, SWT.PUSH);
        nextPageItem.setImage(IconFactory.getImage(IconName.NextPage));
        nextPageItem.setToolTipText("Show next page of results");
        nextPageItem.addListener(SWT.Selection, event -> showPageAt(pageOffset + currentPageSize, currentPageSize));
    }

    /** Adds the items that switch the documents view between tree, table and JSON. */
    protected void addViewModeItems(ToolBar toolBar) {
        addViewModeItem(toolBar, "Tree", ViewType.TREE_VIEW);
        addViewModeItem(toolBar, "Table", ViewType.TABLE_VIEW);
        addViewModeItem(toolBar, "JSON", ViewType.JSON_VIEW);
        WidgetUtils.addSeparator(toolBar, 8);
    }

    private void addViewModeItem(ToolBar toolBar, String text, ViewType type) {
        ToolItem item = new ToolItem(toolBar, SWT.RADIO);
        item.setText(text);
        item.setToolTipText(text + " view");
        item.setData(type);
        item.setSelection(type == activeViewType());
        item.addListener(SWT.Selection, event -> {
            if (item.getSelection()) {
                selectViewType(type);
                updateControlStates();
            }
        });
    }

    private ViewType activeViewType() {
        if (documentsView.isTableActive()) {
            return ViewType.TABLE_VIEW;
        }
        return documentsView.isJsonActive() ? ViewType.JSON_VIEW : ViewType.TREE_VIEW;
    }

    private void selectViewType(ViewType type) {
        switch (type) {
        case TABLE_VIEW:
            documentsView.showTable();
            break;
        case JSON_VIEW:
            documentsView.showJson();
            break;
        default:
            documentsView.showTree();
        }
    }

    /** Creates the item that searches the shown documents for a text. */
    protected ToolItem createSearchItem(ToolBar toolBar) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconFactory.getImage(IconName.InTableSearch));
        item.setToolTipText("Find a value in the shown documents");
        item.addListener(SWT.Selection, event -> {
            FindTarget target = documentsView.getActivePanel();
            if (target != null) {
                target.setFindBarOpen(true, false);
            }
        });
        return item;
    }

    /** The add, delete, edit and update items, which read-only mode disables. */
    protected void registerDocumentItems(ToolItem... items) {
        documentItems.addAll(List.of(items));
    }

    @Override
    public boolean isReadOnly() {
        Connection2 connection = getConnection();
        return readOnlyMode
                || (connection != null && connection.getConnectionInfo().isReadOnly())
                || (feature != null && !AppInfo.hasFeature(feature));
    }

    @Override
    public void lockReadOnly() {
        readOnlyMode = true;
        setReadOnlyMode(true);
    }

    /** Shows the read-only state on the toggle and enables the document items accordingly. */
    protected void setReadOnlyMode(boolean readOnly) {
        editModeItem.setSelection(readOnly);
        editModeItem.setImage(IconFactory.getImage(readOnly ? IconName.LockLocked : IconName.LockUnlocked));
        editModeItem.setToolTipText(readOnly ? "Read-only mode: documents cannot be changed" : "Edit mode");
        for (ToolItem item : documentItems) {
            if (!WidgetUtils.isNullOrDisposed(item)) {
                item.setEnabled(!readOnly);
            }
        }
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /** The id of the connection that exports of the tab's documents read from. */
    public UUID getExportConnection() {
        return getConnection().getUuid();
    }

    /** Whether the query was put together in the visual query builder. */
    protected boolean getQueryMode() {
        return this instanceof CollectionTab tab && tab.queryBuilderCollapsed;
    }

    /** Shows the collection name on the tab, keeping the mark of unsaved changes. */
    public void updateTitle() {
        ComboField tab = getItem();
        if (WidgetUtils.isNullOrDisposed(tab) || collectionName == null) {
            return;
        }
        tab.setText(collectionName + (tab.getText().endsWith("*") ? "*" : ""));
        tab.setToolTipText(databaseName + "." + collectionName
                + (contentsCreated ? "\nQuery: " + currentFilterText() : ""));
    }

    public void setPageSize(int pageSize) {
        currentPageSize = Math.max(1, pageSize);
        if (!WidgetUtils.isNullOrDisposed(pageSizeText)) {
            pageSizeText.setText(Integer.toString(currentPageSize));
        }
    }

    protected void runAsync(Runnable runnable) {
        if (!isDisposed()) {
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    runnable.run();
                }
            });
        }
    }

    /** Shows the page at the offset, as the paging items ask for it. */
    protected void showPageAt(int offset, int pageSize) {
        requestedOffset = offset;
        showPage(pageSize, offset);
    }

    /** Drops what the previous query left: its open cursor and its status. */
    protected void prepareQuery() {
        queryRunner.close();
        statusLabel.setText("");
    }

    /** Drops the shown documents, the cache and the cursor of the previous query. */
    protected void clearResults() {
        queryRunner.close();
        pageCache.clear();
        pageOffset = 0;
        if (documentsView != null) {
            showDocuments(DocumentList.create(getConnection(), databaseName, collectionName));
        }
    }

    protected void setLoading(boolean loading) {
        busy = loading;
        if (!WidgetUtils.isNullOrDisposed(statusLabel)) {
            statusLabel.setText(loading ? "Loading documents..." : "");
        }
        updatePagingItems();
    }

    /** Makes the event the tab's current operation and starts its work in the background. */
    protected void submit(DocsViewEvent event) {
        currentOperation = event;
        queryRunner.start(event);
    }

    public DocsViewEvent getCurrentOperation() {
        return currentOperation;
    }

    /** Marks the start of a query run: the paging bar waits for the first page of its result. */
    protected void onQueryStarted() {
        pageInfoLabel.setText("");
        updatePagingItems();
    }

    /**
     * Shows the message of the running work; an indeterminate one shows no document count, and a
     * delayed one appears only if the work still runs half a second later.
     */
    protected void runInBackground(String message, boolean indeterminate, boolean delay) {
        DocsViewEvent operation = currentOperation;
        progressMessage = indeterminate ? null : message;
        Runnable show = () -> {
            if (operation != currentOperation || !runningInBackground) {
                return;
            }
            statusLabel.setText(message + "...");
            cancelItem.setEnabled(cancellable);
        };
        if (delay) {
            getDisplay().timerExec(500, () -> {
                if (!isDisposed()) {
                    show.run();
                }
            });
        } else {
            runAsync(show);
        }
    }

    private void showProgress(int read, int total) {
        if (progressMessage != null && runningInBackground && !WidgetUtils.isNullOrDisposed(statusLabel)) {
            statusLabel.setText(progressMessage + ": " + read + " of " + total);
        }
    }

    private void cancelOperation() {
        if (!cancellable || !runningInBackground) {
            return;
        }
        // A result that still arrives no longer belongs to the current operation and is dropped.
        currentOperation = null;
        queryRunner.close();
        onOperationFinished();
        statusLabel.setText("Cancelled");
    }

    public boolean hasOpenCursor() {
        return queryRunner.hasOpenCursor();
    }

    /** The query of the last find run. */
    public ParsedQuery getLastQuery() {
        return queryRunner.getLastQuery();
    }

    /** Whether no document follows the shown page. */
    public boolean isLastPage() {
        return !hasOpenCursor() && pageOffset + currentPageSize > pageCache.getLastIndex();
    }

    /** The number of documents up to the end of the shown page. */
    protected int getPageCount() {
        return pageOffset + currentPageSize;
    }

    /**
     * Whether the rest of the result is cached, so that a page from the cache start on is shown
     * without reading.
     */
    protected boolean canRenderFromCache() {
        return !hasOpenCursor() && pageCache.getLoadedSize() > 0 && requestedOffset >= pageCache.getFirstIndex();
    }

    /** Shows the cached documents of the page of the given size at the given offset. */
    protected void renderPage(int pageSize, int offset) {
        @SuppressWarnings("unchecked")
        List<Collection2> documents = pageCache.getRange(offset, pageSize);
        DocumentList list = DocumentList.create(getConnection(), databaseName, collectionName);
        list.addAll(documents);
        pageOffset = offset;
        showDocuments(list);
        pageInfoLabel.setText(documents.isEmpty() ? "No documents"
                : (offset + 1) + " - " + (offset + documents.size()));
        shownCount = documents.size();
        onSelectionChanged();
        updatePagingItems();
    }

    private void showDocuments(DocumentList list) {
        if (list.size() > 0) {
            documentsView.setDocument(list);
        } else {
            // The panel reads the first document to choose how the table shows the page, so an
            // empty page goes to its views directly.
            documentsView.getTreeView().setDocument(list);
            documentsView.getTableView().setDocument(list);
            if (documentsView.isJsonActive()) {
                documentsView.getJsonView().setDocument(list, false);
            }
        }
    }

    public void resetColumns() {
        documentsView.getTableView().rebuildColumns();
    }

    /** Adds a column for a field to the table view; the documents stay as they are. */
    public void addColumn() {
        AddTableColumnDialog dialog = new AddTableColumnDialog(getShell());
        if (dialog.open() != Window.OK) {
            return;
        }
        String fieldName = dialog.getFieldName();
        if (fieldName == null || fieldName.isEmpty()) {
            return;
        }
        if (fieldName.indexOf('.') >= 0) {
            Dialogs.showError(getShell(), "Add Table Column", "Field names cannot contain a '.'");
            return;
        }
        documentsView.getTableView().addColumn(fieldName, dialog.getFieldType());
    }

    /** Puts the documents of a result into the cache and shows the page that was asked for. */
    public void onResultLoaded(QueryResult result, boolean keepSelected) {
        List<?> documents = result.getDocuments().getDocuments();
        int start = result.getStartIndex();
        if (pageCache.getLoadedSize() > 0 && start == pageCache.size()) {
            pageCache.append(documents);
        } else {
            pageCache.setDocuments(documents, start);
        }
        renderPage(resultPageSize, requestedOffset);
        if (!keepSelected) {
            documentsView.expandDefault();
        }
        TimerUtils.cancel(elapsedTimer);
        elapsedTimeLabel.setDuration(result.getDuration());
        elapsedTimeLabel.setEndTime(LocalDateTime.now());
    }

    /** Ends the running query or page read: the controls are enabled again. */
    public void onOperationFinished() {
        busy = false;
        runningInBackground = false;
        cancellable = false;
        TimerUtils.cancel(elapsedTimer);
        if (!WidgetUtils.isNullOrDisposed(cancelItem)) {
            cancelItem.setEnabled(false);
        }
        setEditable(true);
        updateControlStates();
        onSelectionChanged();
    }

    public void onOperationFailed(String taskName, Throwable exception) {
        Logger.warn(exception, "{} failed", taskName);
        onOperationFinished();
        statusLabel.setText(taskName + " failed");
        if (exception instanceof Exception error) {
            handleError(error);
        } else {
            Dialogs.showError(getShell(), taskName, exception);
        }
    }

    /** Shows the error that stopped a query of the tab. */
    protected void handleError(Exception e) {
        Dialogs.showError(getShell(), "Query Error", e);
    }

    /** Whether the tab inserts, edits and removes documents; tabs that do override this. */
    protected boolean supportsDocumentOps() {
        return false;
    }

    /**
     * Tells the user why an operation cannot start now: an operation that changes documents
     * (readable false) cannot run while the tab is read-only.
     */
    public void onBusyCheck(boolean readable) {
        if (!readable && isReadOnly()) {
            Dialogs.showWarning(getShell(), "Read-only",
                    "The documents of this tab cannot be changed in read-only mode.");
        }
    }

    /** Enables the paging and page size controls, or disables them while a page is read. */
    public void setEditable(boolean editable) {
        if (editable) {
            updatePagingItems();
        } else if (!WidgetUtils.isNullOrDisposed(nextPageItem)) {
            firstPageItem.setEnabled(false);
            previousPageItem.setEnabled(false);
            nextPageItem.setEnabled(false);
            pageSizeText.setEnabled(false);
        }
    }

    public void updateControlStates() {
        updatePagingItems();
        if (!WidgetUtils.isNullOrDisposed(editModeItem)) {
            editModeItem.setSelection(isReadOnly());
        }
    }

    @Override
    public void updatePagingItems() {
        if (WidgetUtils.isNullOrDisposed(nextPageItem)) {
            return;
        }
        firstPageItem.setEnabled(!busy && pageOffset > 0);
        previousPageItem.setEnabled(!busy && pageOffset > 0);
        nextPageItem.setEnabled(!busy && !isLastPage());
        pageSizeText.setEnabled(!busy);
    }

    /**
     * Called as a query box gets the focus: the tab shows its one documents view in front already,
     * and the focus stays in the box, so that the query can be typed there.
     */
    public void activateResultsTab() {
    }

    /** Reads the shown page again, keeping how the documents are shown. */
    @Override
    public void refresh() {
        if (busy) {
            onBusyCheck(true);
            return;
        }
        keepSelection = true;
        runQueryPage(currentPageSize, pageOffset);
    }

    /** Shows in the status line how many of the shown documents are selected. */
    @Override
    public void onSelectionChanged() {
        if (WidgetUtils.isNullOrDisposed(statusLabel) || busy) {
            return;
        }
        int selected = documentsView.getSelectionCount();
        statusLabel.setText(selected > 0 ? selected + " of " + shownCount + " selected"
                : shownCount + (shownCount == 1 ? " document" : " documents"));
    }

    @Override
    public void onViewActivated() {
        activateResultsTab();
    }

    // The documents are read whole, so opening or closing a node of the tree reads nothing.
    @Override
    public void onDocumentExpanded(Collection2 document, TreeViewer treeViewer) {
    }

    @Override
    public void onObjectExpanded(Database object, TreeViewer treeViewer) {
    }

    @Override
    public void onArrayExpanded(ArrayField field, TreeViewer treeViewer) {
    }

    @Override
    public void onDocumentCollapsed(Collection2 document, TreeViewer treeViewer) {
    }

    @Override
    public void onObjectCollapsed(Database object, TreeViewer treeViewer) {
    }

    @Override
    public void onArrayCollapsed(ArrayField field, TreeViewer treeViewer) {
    }

    private boolean canChangeDocuments() {
        if (!supportsDocumentOps()) {
            return false;
        }
        if (busy || isReadOnly()) {
            onBusyCheck(false);
            return false;
        }
        return true;
    }

    private MongoCollection<Document> collection() {
        return getConnection().getDatabase(databaseName).getCollection(collectionName);
    }

    private static Document toDocument(String json) throws JsonValidationException {
        return DocumentCodec.toDocument(JsonParser2.parse(json, false, true));
    }

    /** The filter of the selected documents by their ids, or "" with none selected. */
    private String selectionQuery() {
        List<Object> ids = new ArrayList<>();
        for (Object document : documentsView.getSelectedDocuments()) {
            ids.add(DocumentCodec.toDocument((Collection2) document).get("_id"));
        }
        if (ids.isEmpty()) {
            return "";
        }
        Document filter = ids.size() == 1 ? new Document("_id", ids.get(0))
                : new Document("_id", new Document("$in", ids));
        return filter.toJson(JSON_SETTINGS);
    }

    /** Opens the insert dialog and inserts the document, or the array of documents, it gives. */
    public void insertDocument() {
        if (!canChangeDocuments()) {
            return;
        }
        AddDocumentDialog dialog = new AddDocumentDialog(getShell(), VALIDATOR, true);
        dialog.setOnAccept(json -> {
            try {
                if (JsonParser2.looksLikeArray(json)) {
                    List<Document> documents = new ArrayList<>();
                    for (Object element : DocumentCodec.toList(JsonParser2.parseArray(json, true))) {
                        documents.add((Document) element);
                    }
                    collection().insertMany(documents);
                    dialog.showResult(null, documents.size() + " documents inserted");
                } else {
                    collection().insertOne(DocumentCodec.toDocument(JsonParser2.parse(json, true)));
                    dialog.showResult(null, "Document inserted");
                }
                refresh();
            } catch (Exception e) {
                Dialogs.showError(getShell(), "Insert Document", e);
            }
        });
        dialog.open();
    }

    /** Shows the JSON of the selected document. */
    public void viewDocument() {
        Collection2 selected = documentsView.getSelectedDocumentItem();
        if (selected == null) {
            return;
        }
        Document document = DocumentCodec.toDocument(selected);
        DetailsDialog.open(getShell(), "View Document", "Document " + document.get("_id") + "\n"
                + document.toJson(JSON_SETTINGS, JSON_CODEC), DetailsDialog.options());
    }

    /** Opens the JSON of the selected document for editing and replaces the stored document by it. */
    public void editDocument() {
        Collection2 selected = documentsView.getSelectedDocumentItem();
        if (selected == null || !canChangeDocuments()) {
            return;
        }
        Object id = DocumentCodec.toDocument(selected).get("_id");
        AddDocumentDialog dialog = new AddDocumentDialog(getShell(), VALIDATOR, true);
        dialog.setInitialText(DocumentCodec.toDocument(selected).toJson(JSON_SETTINGS, JSON_CODEC));
        dialog.setOnAccept(json -> {
            try {
                UpdateResult result = collection().replaceOne(Filters.eq("_id", id),
                        DocumentCodec.toDocument(JsonParser2.parse(json, true)));
                dialog.showResult(null, result.getModifiedCount() + " document updated");
                refresh();
            } catch (Exception e) {
                Dialogs.showError(getShell(), "Edit Document", e);
            }
        });
        dialog.create();
        dialog.getShell().setText("Edit Document");
        dialog.open();
    }

    /**
     * Opens the update dialog on the query of the tab (searchQuery) or the selected documents, and
     * updates the documents it names.
     */
    public void showUpdateDialog(boolean searchQuery) {
        if (!canChangeDocuments()) {
            return;
        }
        String selection = selectionQuery();
        UpdateDocumentsDialog dialog = new UpdateDocumentsDialog(getShell(), VALIDATOR,
                getConnection().isAtLeast(MongoServerVersion.ofMajorMinor(4, 2)), true);
        dialog.setQuery(currentQueryJson());
        dialog.setSelectionQuery(selection);
        if (searchQuery) {
            dialog.selectQuery(PredefinedQuery.SEARCH_QUERY);
        } else if (!selection.isEmpty()) {
            dialog.selectQuery(PredefinedQuery.SELECTION);
        }
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            Document filter = toDocument(dialog.getQuery());
            UpdateOptions options = new UpdateOptions().upsert(dialog.isUpsert());
            UpdateResult result;
            if (dialog.isPipeline()) {
                List<Bson> pipeline = new ArrayList<>();
                for (Object stage : DocumentCodec.toList(JsonParser2.parseArray(dialog.getUpdate(), false))) {
                    pipeline.add((Document) stage);
                }
                result = dialog.isMulti() ? collection().updateMany(filter, pipeline, options)
                        : collection().updateOne(filter, pipeline, options);
            } else {
                Document update = toDocument(dialog.getUpdate());
                result = dialog.isMulti() ? collection().updateMany(filter, update, options)
                        : collection().updateOne(filter, update, options);
            }
            Dialogs.showInfo(getShell(), "Update Documents", result.getMatchedCount() + " matched, "
                    + result.getModifiedCount() + " updated"
                    + (result.getUpsertedId() != null ? ", 1 inserted" : ""));
            refresh();
        } catch (Exception e) {
            Dialogs.showError(getShell(), "Update Documents", e);
        }
    }

    /**
     * Opens the delete dialog on the query of the tab (searchQuery) or the selected documents, and
     * removes the documents it names.
     */
    public void showDeleteDialog(boolean searchQuery) {
        if (!canChangeDocuments()) {
            return;
        }
        String selection = selectionQuery();
        DeleteDocumentsDialog dialog = new DeleteDocumentsDialog(getShell(), VALIDATOR,
                getConnection().getConnectionInfo().getHistorySetting(), false);
        dialog.setSearchQuery(currentQueryJson());
        dialog.setSelectionQuery(selection);
        if (searchQuery) {
            dialog.setQueryMode(QueryMode.SEARCH_QUERY);
        } else if (!selection.isEmpty()) {
            dialog.setQueryMode(QueryMode.SELECTION);
        }
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            DeleteResult result = collection().deleteMany(DocumentCodec.toDocument(JsonParser2.parse(dialog.getQuery(), true)));
            Dialogs.showInfo(getShell(), "Delete Documents", result.getDeletedCount() + " documents deleted");
            refresh();
        } catch (Exception e) {
            Dialogs.showError(getShell(), "Delete Documents", e);
        }
    }

    /** The documents read so far for the tab's query, cached by their index in the whole result. */
    protected static final class PageCache extends ConnectionDialogHost {

        /** Whether the documents offset .. offset + pageSize - 1 are all cached. */
        public boolean contains(int pageSize, int offset) {
            return containsRange(offset, pageSize);
        }

        public int getLoadedSize() {
            return size() - getFirstIndex();
        }

        /** The index up to which the page is read: where reading from the cursor goes on. */
        public int getLoadedCount(int pageSize, int offset) {
            return Math.min(size(), offset + pageSize);
        }

        @SuppressWarnings("unchecked")
        synchronized void append(List<?> documents) {
            List all = getDocuments();
            all.addAll(documents);
            setDocuments(all, getFirstIndex());
        }
    }

    /** Shows the name of the saved query loaded into the tab beside the paging bar. */
    private final class LoadedQueryView implements DocsView {

        @Override
        public void setRedraw(boolean redraw) {
            ArchiveSourcePage.this.setRedraw(redraw);
        }

        @Override
        public void showQuery(OpenTarget query) {
            setSearchText(query == null ? "" : String.valueOf(query.getDisplayName()));
        }

        @Override
        public void setSearchText(String text) {
            if (!WidgetUtils.isNullOrDisposed(queryNameLabel)) {
                queryNameLabel.setText(text == null ? "" : text);
                queryNameLabel.getParent().layout();
            }
        }
    }

    /** One find of the tab: its query and, while it has more documents, its open cursor. */
    private static final class FindRequest {
        final MongoCollection<Document> collection;
        final ParsedQuery query;
        final int skip;
        final int limit;
        private volatile MongoCursor<Document> cursor;
        /** Index in the whole result of the next document the cursor gives. */
        volatile int position;

        FindRequest(MongoCollection<Document> collection, ParsedQuery query, int skip, int limit) {
            this.collection = collection;
            this.query = query;
            this.skip = skip;
            this.limit = limit;
        }

        /** Opens a cursor on the result from the given index on. */
        synchronized void open(int start, int batchSize) {
            close();
            position = start;
            if (limit > 0 && start >= limit) {
                return;
            }
            FindIterable<Document> find = collection.find(query.getFilter()).projection(query.getProjection())
                    .sort(query.getSort()).skip(skip + start).batchSize(Math.max(1, batchSize))
                    .collation(query.getCollation());
            if (limit > 0) {
                find.limit(limit - start);
            }
            if (query.isAllowDiskUse()) {
                find.allowDiskUse(true);
            }
            cursor = find.iterator();
        }

        /** Reads up to count documents; the cursor is closed once it has no more. */
        synchronized List<Collection2> read(int count, BiConsumer<Integer, Integer> progress) {
            List<Collection2> documents = new ArrayList<>();
            MongoCursor<Document> c = cursor;
            while (c != null && documents.size() < count && c.hasNext()) {
                documents.add(DocumentCodec.fromDocument(c.next()));
                if (documents.size() % 50 == 0) {
                    progress.accept(documents.size(), count);
                }
            }
            position += documents.size();
            if (c != null && !c.hasNext()) {
                close();
            }
            return documents;
        }

        long count() {
            CountOptions options = new CountOptions().skip(skip);
            if (limit > 0) {
                options.limit(limit);
            }
            options.collation(query.getCollation());
            return collection.countDocuments(query.getFilter(), options);
        }

        boolean isOpen() {
            return cursor != null;
        }

        void close() {
            MongoCursor<Document> c = cursor;
            cursor = null;
            if (c != null) {
                try {
                    c.close();
                } catch (RuntimeException e) {
                    Logger.debug(e, "Closing the cursor failed");
                }
            }
        }
    }

    /**
     * Runs the tab's finds through the driver: each method prepares the work of one request and
     * returns its event, {@link ArchiveSourcePage#submit} starts it on a background thread, and
     * its documents reach the tab on the UI thread.
     */
    protected final class QueryRunner {

        private final Map<DocsViewEvent, Runnable> prepared = new ConcurrentHashMap<>();
        /** The last find run, whose cursor the next pages are read from. */
        private volatile FindRequest request;

        /** Prepares the find of the page of pageSize documents at offset (-1: the last page). */
        public DocsViewEvent find(Connection2 connection, String database, String collection, String filter,
                String projection, String sort, int skip, int limit, boolean allowDiskUse, Collation collation,
                int pageSize, int offset, ArchiveSourcePage page) throws JsonValidationException {
            ParsedQuery query = ParsedQuery.of(connection, database, collection)
                    .withQueryAndProjection(filter, projection)
                    .withSort(sort)
                    .withSkip(skip)
                    .withLimit(limit);
            query.setAllowDiskUse(allowDiskUse);
            query.setCollation(collation);
            FindRequest find = new FindRequest(connection.getDatabase(database).getCollection(collection), query,
                    skip, limit);
            return prepare(find, event -> runFind(event, find, pageSize, offset, page));
        }

        /** Prepares the find of the first document that matches the filter. */
        public DocsViewEvent findOne(Connection2 connection, String database, String collection, String filter,
                String projection, ArchiveSourcePage page) throws JsonValidationException {
            ParsedQuery query = ParsedQuery.of(connection, database, collection)
                    .withQueryAndProjection(filter, projection)
                    .withLimit(1);
            FindRequest find = new FindRequest(connection.getDatabase(database).getCollection(collection), query, 0, 1);
            return prepare(find, event -> runFind(event, find, 1, 0, page));
        }

        /**
         * Prepares the read of count more documents of the query from index start on, for the page
         * of pageSize documents that ends there; a page before the cursor is read by a new find.
         * Returns null when the query is not the last one run.
         */
        public DocsViewEvent readMore(Connection2 connection, ParsedQuery query, int pageSize, int count, int start,
                ArchiveSourcePage page) {
            FindRequest find = request;
            if (find == null || find.query != query) {
                return null;
            }
            int offset = Math.max(0, start + count - pageSize);
            if (count > 0 && find.isOpen() && start == find.position) {
                return prepare(find, event -> {
                    try {
                        long begin = System.nanoTime();
                        List<Collection2> documents = find.read(count, progress(page));
                        deliver(event, find, documents, start, offset, pageSize, begin, page);
                    } catch (RuntimeException e) {
                        fail(event, "Reading documents", e, page);
                    }
                });
            }
            return prepare(find, event -> runFind(event, find, pageSize, offset, page));
        }

        /** Prepares the read of all documents that match the filter, handed to the visitor at once. */
        public DocsViewEvent scan(Connection2 connection, String database, String collection, String filter,
                int skip, int limit, ArchiveSourcePage page,
                TriConsumer<DocsViewEvent, List<Collection2>, Throwable> visitor) throws JsonValidationException {
            ParsedQuery query = ParsedQuery.of(connection, database, collection)
                    .withQueryAndProjection(filter, "{}")
                    .withSkip(skip)
                    .withLimit(limit);
            FindRequest find = new FindRequest(connection.getDatabase(database).getCollection(collection), query,
                    skip, limit);
            return prepare(null, event -> runScan(event, find, page, visitor));
        }

        /** Prepares the read of all documents of a query that the tab ran before. */
        public DocsViewEvent scanQuery(ParsedQuery query, ArchiveSourcePage page,
                TriConsumer<DocsViewEvent, List<Collection2>, Throwable> visitor) {
            FindRequest last = request;
            if (last == null || last.query != query) {
                return null;
            }
            FindRequest find = new FindRequest(last.collection, last.query, last.skip, last.limit);
            return prepare(null, event -> runScan(event, find, page, visitor));
        }

        /** Keeps the work of a new request until it is submitted; a find becomes the last find then. */
        private DocsViewEvent prepare(FindRequest find, Consumer<DocsViewEvent> work) {
            DocsViewEvent event = new DocsViewEvent();
            prepared.put(event, () -> {
                if (find != null) {
                    request = find;
                }
                work.accept(event);
            });
            return event;
        }

        void start(DocsViewEvent event) {
            Runnable work = prepared.remove(event);
            if (work != null) {
                new BackgroundTask(work, "CollectionTab::query").start();
            }
        }

        private void runFind(DocsViewEvent event, FindRequest find, int pageSize, int offset, ArchiveSourcePage page) {
            try {
                long begin = System.nanoTime();
                int start = offset;
                if (offset < 0) {
                    long count = find.count();
                    if (count > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException("The query returns too many documents to skip to its end."
                                + " Please refine your query.");
                    }
                    start = count == 0 ? 0 : (int) ((count - 1) / pageSize * pageSize);
                }
                find.open(start, pageSize);
                List<Collection2> documents = find.read(pageSize, progress(page));
                deliver(event, find, documents, start, start, pageSize, begin, page);
            } catch (RuntimeException e) {
                fail(event, "Running query", e, page);
            }
        }

        private void runScan(DocsViewEvent event, FindRequest find, ArchiveSourcePage page,
                TriConsumer<DocsViewEvent, List<Collection2>, Throwable> visitor) {
            try {
                find.open(0, 1000);
                List<Collection2> documents = find.read(Integer.MAX_VALUE, (read, total) -> { });
                page.runAsync(() -> visitor.accept(event, documents, null));
            } catch (RuntimeException e) {
                find.close();
                page.runAsync(() -> visitor.accept(event, null, e));
            }
        }

        private BiConsumer<Integer, Integer> progress(ArchiveSourcePage page) {
            return (read, total) -> page.runAsync(() -> page.showProgress(read, total));
        }

        private void deliver(DocsViewEvent event, FindRequest find, List<Collection2> documents, int start,
                int shownOffset, int pageSize, long begin, ArchiveSourcePage page) {
            Duration duration = Duration.ofNanos(System.nanoTime() - begin);
            page.runAsync(() -> {
                if (event != page.getCurrentOperation()) {
                    return;
                }
                QueryResult result = new QueryResult(find.query, event);
                result.setStart(start);
                result.setDuration(duration);
                documents.forEach(result::add);
                page.requestedOffset = shownOffset;
                page.resultPageSize = pageSize;
                page.onResultLoaded(result, page.keepSelection);
                page.keepSelection = false;
                page.onOperationFinished();
            });
        }

        private void fail(DocsViewEvent event, String taskName, Exception error, ArchiveSourcePage page) {
            page.runAsync(() -> {
                if (event == page.getCurrentOperation()) {
                    page.onOperationFailed(taskName, error);
                }
            });
        }

        boolean hasOpenCursor() {
            FindRequest find = request;
            return find != null && find.isOpen();
        }

        ParsedQuery getLastQuery() {
            FindRequest find = request;
            return find == null ? null : find.query;
        }

        /** Closes the cursor of the last find. */
        void close() {
            FindRequest find = request;
            if (find != null) {
                find.close();
            }
        }
    }
}
