/*
 * Shows a query's documents page by page with paging and document toolbars, and loads them through
 * the controller's page, range and count requests. setQuery stores the query and loads the first
 * page. reloadPage and fetchPage refuse to start while busy, set the current request, and raise
 * operationPending and refreshPending, which onCleared and the cancel listener rely on.
 * documentCount is set by showCount and reset to -1 by clearCountWidget, and it decides whether
 * fetchPage and goToLastPage can use a known total. refreshView fills an export wizard from the
 * query and the loaded documents, and confirmClose asks before unsaved JSON editors are discarded.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.CloseRequest;
import app.utils.CollationConverter;
import app.utils.CursorUtils;
import app.utils.DocumentResult;
import app.utils.EditionFeature;
import app.utils.ToolbarAware;
import app.utils.TriConsumer;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.context.ConnectionContext;
import app.utils.document.DocumentList;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.CursorExportSource;
import t3.utils.export.core.ExportDataSource2;
import t3.utils.export.core.FindQuerySource;
import t3.utils.export.core.DocumentsExportSource;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.config.ExportConfig;
import t3.utils.export.ui.wizard.config.ExportWizardBuilder;
import app.utils.gui.PopupFactory;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.nodes.DocumentNode;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;
import t3.utils.editor.source.TextEscaper;
import t3.utils.timer.TimerUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.Editor;
import t3.utils.jsoneditor.BaseDialog;

/**
 * The view passes itself as the DocsViewCallback to its results panel and to each page, range and
 * count request it creates, so results and counts come back to the overrides below.
 */
public class DocumentToolbarModel extends BaseDocsView implements DocsViewCallback, ToolbarAware {
    private ToolItem lastPageItem;
    protected ToolItem actionItem;
    private ToolItem addDocumentItem;
    private ToolItem viewDocumentItem;
    private ToolItem editDocumentItem;
    private ToolItem updateDialogItem;
    private ToolItem removeDialogItem;
    private ToolItem findItem;
    private TextEscaper escaper;
    /**
     * Null until setQuery. While it is null, isReadyToLoad blocks every page load.
     */
    private DocsQuery query = null;
    /**
     * Escaped text of the last query result, returned by getQueryText. Any non-null result
     * replaces it, with "{}" when the result's query is not a ParsedQuery.
     */
    private String queryText = "{}";
    /**
     * One-shot target that the next onQueryResult focuses and then clears.
     */
    private Control focusControl = null;
    /**
     * When true, buildContextMenu adds the Export Documents item.
     */
    private boolean exportEnabled = false;
    // -1 while the documents of the query have not been counted
    private long documentCount = -1;
    protected ConnectionManager connectionManager;
    private static final String VIEW_ID = "LiveCollectionView";
    public DocumentToolbarModel(Composite parent, final KeyBuilder itemViewBuilder, ConnectionContext context, Connection2 connection, ViewType viewType, EditionFeature formFeature) {
        super(parent,0,context,formFeature);
        setConnection(connection);
        // Page size comes from the connection's settings, or from the application setting when no
        // connection is given.
        this.pageSize = connection == null? AppSettings.getInstance().getInitNumDocsInDocsView() : connection.getSettings().getPageSize();
        this.jobBuilder = context.getJobBuilder();
        this.connectionManager = context.getConnectionManager();
        int maxLines = AppSettings.getInstance().getEditorTabWidth();
        // The escaper is built from the editor tab width setting and is used here only to escape
        // queryText.
        this.escaper = new TextEscaper(maxLines);
        setLayout(GridLayoutBuilder.create().build());
        // The paging bar and toolbar are created before the results panel, so they come before it
        // in the layout.
        createPagingBar(this);
        createToolbar();
        this.viewContainer = new CollectionResultsPanel(this, itemViewBuilder, this,valueFormatter);
        this.viewContainer.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.FILL,SWT.FILL)
                        .span(1,1)
                        .grab(true,true)
                        .build()

        );
        viewContainer.initWithFormat(true,true,false,viewType,AppSettings.getInstance().getJsonViewFormat());
        this.viewContainer.setFocusListener(this.focusHandler);
        refreshTreeHolder(this);
        // The tree holder is refreshed every time but attached only when the view does not open as
        // a tree view.
        if (viewType != ViewType.TREE_VIEW) {
            attachTreeHolder(this);
        }
        selectViewTab(viewType);
        attachViewListeners();
        createDefaultStatusComposite(this);
    }

    @Override
    protected void createPagingItems() {
        // The last-page item starts disabled and is enabled by updatePagingItems once a page shows
        // that a next page exists.
        super.createPagingItems();
        pagingItems.add(WidgetUtils.createSeparator(pagingToolBar,4));
        lastPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
        lastPageItem.setImage(IconFactory.getImage(IconName.LastPage));
        lastPageItem.setToolTipText("Show last page of results");
        lastPageItem.addSelectionListener(new LastPageListener(this));
        lastPageItem.setEnabled(false);
    }

    protected void createToolbar() {
        this.viewSwitchComposite.setLayout(PopupFactory.createGridLayout(2));
        WidgetUtils.setLayoutData(viewSwitchComposite, GridDataBuilder.create().indent(8,16).align(SWT.FILL,SWT.CENTER).grab(false,false).build());
        ToolBar editorToolbar = (ToolBar)WidgetFactory.DEFAULT.createToolBar(this.viewSwitchComposite);
        editorToolbar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        // createReadOnlyItem may return null, and in that case no read-only item gets the
        // UpdateViewListener.
        ToolItem ro = this.createReadOnlyItem(editorToolbar);
        if (ro != null) {
            ro.addSelectionListener(new UpdateViewListener(this));
        }
        // Every document item starts disabled, and updatePagingItems is what enables them.
        this.addDocumentItem = new ToolItem(editorToolbar, SWT.PUSH);
        this.addDocumentItem.setImage(IconFactory.getImage(IconName.DocumentAdd));
        ActionIdBinder.bind(this.addDocumentItem,"Add Document", CommandId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
        this.addDocumentItem.addSelectionListener(new AddDocumentListener(this));
        this.addDocumentItem.setEnabled(false);
        this.viewDocumentItem = new ToolItem(editorToolbar, SWT.PUSH);
        this.viewDocumentItem.setImage(IconFactory.getImage(IconName.DocumentView));
        ActionIdBinder.bind(this.viewDocumentItem, "View Document", CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
        this.viewDocumentItem.addSelectionListener(new ViewDocumentListener(this));
        this.viewDocumentItem.setEnabled(false);
        this.editDocumentItem = new ToolItem(editorToolbar, SWT.PUSH);
        this.editDocumentItem.setImage(IconFactory.getImage(IconName.DocumentEdit));
        ActionIdBinder.bind(this.editDocumentItem, "Edit Document", CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
        this.editDocumentItem.addSelectionListener(new EditDocumentListener(this));
        this.editDocumentItem.setEnabled(false);
        this.updateDialogItem = new ToolItem(editorToolbar, SWT.PUSH);
        this.updateDialogItem.setImage(IconFactory.getImage(IconName.ShowUpdateDialog));
        ActionIdBinder.bind(this.updateDialogItem, "Show update dialog", CommandId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
        this.updateDialogItem.addSelectionListener(new ShowUpdateDialogListener(this));
        this.updateDialogItem.setEnabled(false);
        this.removeDialogItem = new ToolItem(editorToolbar, SWT.PUSH);
        this.removeDialogItem.setImage(IconFactory.getImage(IconName.ShowRemoveDialog));
        ActionIdBinder.bind(this.removeDialogItem, "Show delete dialog", CommandId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
        this.removeDialogItem.addSelectionListener(new ShowRemoveDialogListener(this));
        this.removeDialogItem.setEnabled(false);
        // Only these four items are handed to addToggleableItems; the view item is left out.
        this.addToggleableItems(addDocumentItem,removeDialogItem, editDocumentItem, updateDialogItem);
        this.findItem = this.createFindItem(editorToolbar);
    }

    public void setQuery(final Connection2 connection, DocsQuery query) {
        this.setConnection(connection);
        this.query = query;
        this.databaseName = query.getDatabaseName();
        this.collectionName = query.getCollectionName();
        // The connection, names and query must be set first, because reloadPage checks the query
        // and hands it to the controller. The load starts at offset 0 with the configured page
        // size.
        this.reloadPage(this.pageSize, 0);
    }

    @Override
    public void updatePagingItems() {
        super.updatePagingItems();
        // Each widget is checked for disposal before use, because SWT throws on a disposed widget.
        if (!WidgetUtils.isDisposed(lastPageItem)) {
            lastPageItem.setEnabled(!hasNoNextPage());
        }
        // The document items are enabled whenever paging is updated, whatever the page holds.
        if (!WidgetUtils.isDisposed(this.addDocumentItem)) {
            this.addDocumentItem.setEnabled(true);
        }
        if (!WidgetUtils.isDisposed(this.viewDocumentItem)) {
            this.viewDocumentItem.setEnabled(true);
        }
        if (!WidgetUtils.isDisposed(this.editDocumentItem)) {
            this.editDocumentItem.setEnabled(true);
        }
        if (!WidgetUtils.isDisposed(this.updateDialogItem)) {
            this.updateDialogItem.setEnabled(true);
        }
        if (!WidgetUtils.isDisposed(this.removeDialogItem)) {
            this.removeDialogItem.setEnabled(true);
        }

        if (!WidgetUtils.isDisposed(this.findItem)) {
            // Search is gated by edition features for the tree and table views and is always
            // allowed in any other view.
            if (this.viewContainer.isTreeActive()) {
                this.findItem.setEnabled(AppInfo.hasFeature(EditionFeature.TREE_VIEW_SEARCH));
            } else if(viewContainer.isTableActive()) {
                this.findItem.setEnabled(AppInfo.hasFeature(EditionFeature.TABLE_VIEW_SEARCH));
            } else {
                this.findItem.setEnabled(true);
            }
        }
        if (!WidgetUtils.isDisposed(readOnlyItem)) {
            this.setReadOnlyState(this.isReadOnly());
        }
    }

    @Override
    public void setControlsEnabled(final boolean enabled) {
        super.setControlsEnabled(enabled);
        if (!WidgetUtils.isDisposed(lastPageItem)) {
            // Even when enabling, the last-page item stays off if there is no next page.
            lastPageItem.setEnabled(enabled && !hasNoNextPage());
        }
    }

    @Override
    public void reloadPage(int count, int skip) {
        // Without a query the call does nothing, and while busy it only shows an info dialog.
        if(!isReadyToLoad()) {
            return;
        }
        if (this.busy) {
            Dialogs.showInfo(this.getShell(), "Busy", "Previous operation still running!");
        } else {
            // Resetting the count first makes isCountKnown false until a new count arrives through
            // showCount.
            this.clearCountWidget();
            try {
                this.clearResults();
                this.setControlsEnabled(false);
                // The status timer starts at the current time with zero elapsed, and a dispose
                // listener cancels the scheduled task when the view is disposed.
                if (!this.statusPanel.isDisposed()) {
                    this.statusPanel.update(Duration.ZERO, false);
                    LocalDateTime time = LocalDateTime.now();
                    this.statusPanel.setStartTime(time);
                    this.pendingTask = TimerUtils.schedule(this.statusPanel, time);
                    this.addDisposeListener((event) -> TimerUtils.cancel(this.pendingTask));
                }

                // The controller builds the page request with this view as its callback.
                // goToLastPage passes skip -1 through here unchanged.
                this.setCurrentRequest(this.controller.createPageRequest(this.getConnection(), this.query, count, skip, this));
                applyIdReadOnly();
            } catch (final Exception ex) {
                // A failure shows an error and returns before the pending flags are set.
                Dialogs.showError(this.getShell(), "Retrieve Documents", "Couldn't retrieve documents", ex);
                return;
            }

            this.showStatus("Reading documents", false, false);
            // These flags mark a running request; CancelListener calls onCleared only while
            // operationPending is true.
            this.operationPending = true;
            this.refreshPending = true;
        }
    }

    @Override
    protected boolean hasCountWidget() {
        return true;
    }

    @Override
    public DocsViewEvent createCountJob(boolean approximate, TriConsumer consumer) {
        // Counting is handed to the controller for the current query, with this view and the
        // consumer receiving the result.
        return this.controller.createCountRequest(this.query, this, consumer);
    }


    final void goToLastPage() {
        // Without a count, the last loaded index picks the page. For example, last index 249 with
        // page size 100 gives page 2 and fetchPage(200, 100). Math.max keeps the skip at 0 or
        // above. With a known count, skip -1 goes to the page request.
        if (!isCountKnown()) {
            final int pageNumber = documentList.getLastIndex()/pageSize; //we have a skip value for the page we are on;
            fetchPage(Math.max(0,pageNumber*pageSize), pageSize);
        } else {
            this.reloadPage(pageSize,-1);
        }
    }
    @Override
    protected void showCount(long count) {
        super.showCount(count);
        // Recording the count makes isCountKnown true, which getDocumentCount and fetchPage rely
        // on.
        this.documentCount = count;
    }

    @Override
    protected void clearCountWidget() {
        super.clearCountWidget();
        // -1 marks the count as unknown again.
        this.documentCount = -1;
    }

    /** True once the documents matching the query have been counted. */
    protected boolean isCountKnown() {
        return this.documentCount >= 0;
    }

    /** The counted total, or the documents read so far while no count was made. */
    protected long getDocumentCount() {
        if (isCountKnown()) {
            return this.documentCount;
        }
        // With no result yet this is 0.
        return this.queryResult == null ? 0 : this.queryResult.getCount();
    }

    protected boolean isReadyToLoad() {
        // Only setQuery assigns the query, so loading is possible only after it has been called.
        return this.query != null;
    }

    /** Drops the loaded pages and runs the query again from its first page. */
    public void reset() {
        this.reloadDocuments(false);
    }

    /** Runs the query again, staying on the current page or going back to the first. */
    public void reloadDocuments(boolean keepPage) {
        // When keepPage is true, pageOffset, the offset of the current page, is used as the skip.
        this.reloadPage(this.pageSize, keepPage ? this.pageOffset : 0);
    }

    @Override
    public void fetchPage(int skip, int count) {
        if (busy) {
            Dialogs.showInfo(this.getShell(), "Busy", "Previous operation still running!");
            return;
        }

        // The checks run in order. A fully cached range is shown at once, and a range starting
        // before the first loaded index triggers a fresh page load.
        if (this.documentList.containsRange(skip, count)) {
            showPage(skip, count);
        } else if (documentList.getFirstIndex() > skip) {
            // load preceding page
            reloadPage(count, skip);
            return;
        } else if (documentList.getLastIndex()+1 < getDocumentCount()) {
            // load next page
            reloadPage(count, skip);
            return;
        } else if (hasPendingResult()) {
            // the result is not fully loaded yet, so show what is there
            showPage(skip, count);
            return;
        }
        else if (!isCountKnown()) {
            // the count is unknown, so just load the page
            this.reloadPage(count, skip);
            return;
        } else {
            // The range request starts at skip and ends at skip+count-loaded. For example, skip
            // 100, count 50 and 20 cached gives an end of 130.
            int loaded = documentList.getCachedCount(skip, count);
            // load only what is missing
            this.setControlsEnabled(false);
            DocsViewEvent dal = this.controller.createRangeRequest(this.getConnection(),query,skip,skip+count-loaded,loaded,this);
            if (dal == null) {
                this.setControlsEnabled(true);
                return;
            }
            this.setCurrentRequest(dal);
            this.showStatus("Reading documents", false, false);
            // As in reloadPage, the pending flags let onCleared cancel this range request.
            this.operationPending = true;
            this.refreshPending = true;
        }
    }

    @Override
    public void onCleared() {
        // A running job has its own current request cancelled and the operation is not finished
        // here. Otherwise the view's current request is cancelled and finishOperation runs.
        if (currentJob != null) {
            connection.cancelDocsEvent(currentJob.getCurrentRequest());
        } else if (this.getCurrentRequest() != null){
            // While a refresh is pending and the shell is not active, the request is left running.
            if(refreshPending && !WidgetUtils.isShellActive(getShell())) {
                return;
            }
            connection.cancelDocsEvent(this.getCurrentRequest());
            this.finishOperation();
        }
    }

    public void setFocusControl(Control control) {
        this.focusControl = control;
    }

    @Override
    public void onQueryResult(DocumentResult result, boolean forHistory) {
        // The base class handles the result first; a null result keeps the previous queryText.
        super.onQueryResult(result, forHistory);
        if(result != null) {
            String queryText = "{}";
            if(result.getQuery() instanceof ParsedQuery) {
                ParsedQuery pq = (ParsedQuery) result.getQuery();
                queryText = pq.getQueryTextForDialog();
            }
            this.queryText = this.escaper.escape(queryText);
        }

        // The stored focus control is used once and then cleared, and it is skipped if already
        // disposed.
        if(this.focusControl != null && !this.focusControl.isDisposed()) {
            this.focusControl.setFocus();
            this.focusControl = null;
        }

    }
    public void setDocument(DocumentList documents) {
        this.viewContainer.setDocument(documents);
    }
    public void clearDocuments() {
        // Clearing shows an empty list and resets the page info to zero.
        this.setDocument(DocumentList.emptyList());
        this.updatePageInfo(0);
    }
    @Override
    public String getQueryText() {
        return queryText;
    }
    @Override
    protected void buildContextMenu(Menu menu, DocumentActionState state) {
        super.buildContextMenu(menu, state);
        // The separator and the Export Documents item, wired to ExportDocumentsListener, are added
        // only when export is enabled.
        if (exportEnabled) {
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem copyMenu = new ToggleButton(menu, SWT.PUSH);
            copyMenu.setText("Export Documents");
            copyMenu.setImage(blankIcon);
            copyMenu.addSelectionListener(new ExportDocumentsListener(this));
        }

    }

    public void setExportEnabled(boolean yes) {
        exportEnabled = yes;
    }

    @Override
    public void refreshView() {
        // The export configuration depends on the query type. A ParsedQuery becomes a
        // FindQuerySource, with a null filter, sort or projection sent as empty text. A
        // DataSource2 is wrapped in ExportDataSource2. Both get a label from
        // CursorUtils.describeQuery.
        ExportConfig config = null;
        String label = "";
        if(this.query == null) {
            Logger.error("Failed sanity check");
        } else if(this.query instanceof ParsedQuery) {
            final ParsedQuery parsedQuery = (ParsedQuery) this.query;
            config = ExportWizardBuilder.createConfig();
            config.dataSource = new FindQuerySource(
                    getConnectionId(),
                    this.databaseName,
                    this.collectionName,
                    parsedQuery.getFilter() == null ? "" : CollationConverter.toJsonText(parsedQuery.getFilter()),
                    parsedQuery.getSort() == null ? "" : CollationConverter.toJsonText(parsedQuery.getSort()),
                    parsedQuery.getProjection() == null ? "" : CollationConverter.toJsonText(parsedQuery.getProjection()),
                    parsedQuery.getSkip(),
                    parsedQuery.getLimit(),
                    parsedQuery.isAllowDiskUse(),
                    CollationConverter.collationToJson(parsedQuery.getCollation())
            );
            label = CursorUtils.describeQuery(
                    this.collectionName,
                    CollationConverter.toDisplayString(parsedQuery.getFilter()),
                    CollationConverter.toDisplayString(parsedQuery.getSort()),
                    CollationConverter.toDisplayString(parsedQuery.getProjection()),
                    parsedQuery.getSkip(),
                    parsedQuery.getLimit(),
                    parsedQuery.isAllowDiskUse(),
                    parsedQuery.getCollation()

            );
        } else if(this.query instanceof DataSource2) {
            final DataSource2 source = (DataSource2) this.query;
            config = ExportWizardBuilder.createConfig();
            config.dataSource = new ExportDataSource2(source);

            label = CursorUtils.describeQuery(
                    this.collectionName,
                    source.getFilter(),
                    source.getSort(),
                    source.getProjection()
            );
        }

        // Exporting the selection is offered only when the view has visible items, and it is gated
        // by the EXPORT_SELECTED_DOCUMENTS feature.
        if(!this.viewContainer.getVisibleItems().isEmpty()) {
            config.selectionFeatureCheck = () -> AppInfo.hasFeature(EditionFeature.EXPORT_SELECTED_DOCUMENTS);
            config.selectionSource = new DocumentsExportSource(this.viewContainer.getVisibleItems(), this.getConnectionId(),this.databaseName,this.collectionName);
        }
        // The cursor source needs loaded documents; the query's cursor is passed only when the
        // query has one, and null otherwise.
        if(this.queryResult != null && !this.queryResult.getDocument().getDocuments().isEmpty()) {
            MongoCursor cursor = null;
            if(this.query.hasCursor()) {
                cursor = this.query.getCursor();
            }
            config.cursorSource = new CursorExportSource(label,this.queryResult.getDocument().getDocuments(),cursor,this.getConnectionId(),this.databaseName,this.collectionName);
            config.cursorFeatureCheck = () -> AppInfo.hasFeature(EditionFeature.EXPORT_CURRENT_CURSOR);
        }
        config.collection = new CollectionRef(
                getConnectionId(),
                this.databaseName,
                this.collectionName
        );
        final ExportWizard wizard = new ExportWizard(config);
        ExportWizardDialog dialog = new ExportWizardDialog(getShell(), wizard);
        // Only an OK from the dialog opens an export tab with the wizard's source and target
        // configs, passing the focused control of the shell's editor.
        if(dialog.open() == Window.OK) {
            t3.utils.widgets.tabs.FocusableControl fc = Editor.forShell(getShell()).getFocusedControl();
            TabOpener.getCurrent().openExportTabIn(java.util.List.of(wizard.getSourceConfig()),
                    wizard.getTargetConfig(),
                    "T3WizardDialog",
                    fc
            );
        }
    }
    @Override
    public void confirmClose(CloseRequest request) {
        // getActiveQueryPair supplies a dialog and the number of JSON editors with unsaved
        // changes. With no dialog, the request is left as it was.
        Pair pair = this.getActiveQueryPair();
        BaseDialog dialog = (BaseDialog) pair.getFirst();
        int count = (Integer) pair.getSecond();
        if(dialog != null) {
            dialog.prepareClose();
            String label = "editor has";
            String discard = "Discard Unsaved Changes";
            // A count of 1 gives "1 JSON editor has unsaved changes."; any other count uses the
            // plural wording and the Discard All label.
            if (count != 1) {
                label = "editors have";
                discard = "Discard All Unsaved Changes";
            }

            long result = Dialogs.ask(dialog.getShell(), "JSON", count + " JSON " + label + " unsaved changes.", MessageDialog.QUESTION, new String[]{discard, "Cancel Closing"}, 0);
            // Close proceeds only on result 0; any other answer cancels closing.
            if (result == 0L) {
                request.proceed = true;
            } else {
                request.proceed = false;
            }

        }
    }

    @Override
    public final DocumentNode createRootNode() {
        // The root node is a LiveCollectionViewType bound to this view.
        return new LiveCollectionViewType(this);
    }
}
