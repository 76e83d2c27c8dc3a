/*
 * Shows query profiler results as a paged table, with a navigation bar (page buttons, page size
 * combo, range label, JSON button) built by the constructor and the table and its columns built
 * later by setColumns. A load starts in runQuery, which sets the busy flag and hands this panel to
 * ProfilerService.loadPagesAsync. The service reports back through the DocsView callbacks:
 * onQueryResult fills the ConnectionDialogHost cache and shows one slice through showRange, and
 * onRequestFinished or onRequestFailed clears the busy flag. Paging listeners call
 * loadPageWithRefresh, which serves cached ranges at once and sends the rest to loadRange.
 * setColumns must run before any result can appear, since onQueryResult drops results while the
 * viewer is null.
 */
package t3.eldanex.gui.profiler;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.profiler.model.DocumentField;
import app.utils.DocumentResult;
import t3.utils.keys.KeyBindings;
import t3.utils.actions.ActionIdBinder;
import t3.utils.keys.KeyListenerFactory;
import app.utils.connman.Connection2;
import t3.utils.json.JsonFormatter;
import app.utils.docsview.ConnectionDialogHost;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.NodeUpdate;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.model.DocsQuery;
import app.utils.uuid.AppSettings;
import t3.utils.input.NumericVerifyListener;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Most DocsView callbacks are left empty here; the ones that take part in loading are
 * onQueryResult, the request id methods, the busy flag setters and the error forwarders.
 */
public class DocumentsPanel implements DocsView {
    /**
     * Replaced by setConnection; readPageSize also falls back to this connection's page size
     * setting when the combo text cannot be parsed.
     */
    private Connection2 connection;
    /**
     * Receives the panel's grid layout and holds the navigation bar followed by the table
     * composite; its shell parents the warning, error and JSON dialogs, and the listeners in this
     * package read it directly.
     */
    final Composite parentComposite;

    private ToolItem refreshItem;
    private ToolItem firstPageItem;
    private ToolItem prevPageItem;
    private ToolItem nextPageItem;
    ToolItem jsonItem;
    /**
     * Package-visible, like pageSize, so listeners in this package can read the panel state
     * without getters.
     */
    Combo pageSizeCombo;

    private Label rangeLabel;
    private Composite tableComposite;
    Table table;
    TableViewer tableViewer;

    /**
     * Cache of the documents fetched so far, with first and last index; containsRange decides
     * whether a page can be shown without a new query, and resetResults swaps in a fresh instance.
     */
    protected ConnectionDialogHost pagination = new ConnectionDialogHost();
    /**
     * True when the last result held at least one document; reported by hasMoreSlices.
     */
    private boolean hasMoreResults = false;

    /**
     * Zero-based index of the first shown row, written only by showRange and resetResults.
     */
    protected int pageOffset = 0;
    /**
     * Starts at the application setting, is forced to 1000 for RESULTS_TABLE in the constructor,
     * and is later rewritten by readPageSize and setPageSize.
     */
    int pageSize = AppSettings.getInstance().getInitNumDocsInDocsView();

    /**
     * Set by runQuery and cleared by onRequestFinished, onRequestFailed or finishOperation; while
     * it is set, runQuery shows a warning instead of starting a second load.
     */
    boolean busy;
    private final TableMode mode;

    private DocsQuery queryRunner;
    /**
     * Last result handed to onQueryResult; its running and aborted state steers loadRange,
     * getTotalCount and canGoNext, and cancelCurrentQuery cancels it.
     */
    private DocumentResult currentResult = null;
    /**
     * Id of the newest request; QueryCallback checks it through isCurrentRequest so replies to
     * older requests are dropped.
     */
    private DocsViewEvent currentRequestId;

    /**
     * Rows last given to the viewer, as a slice of the cache from showRange or an empty list after
     * resetResults.
     */
    List currentRows;

    private final ProfilerService profilerService = new ProfilerService();
    final JsonFormatter profilerState = new JsonFormatter();

    private static final int ROW_LIMIT = 256;

    /**
     * The page size override must come before createToolBar, because the combo entries and text
     * are built from pageSize there.
     */
    public DocumentsPanel(Composite parentComposite, Connection2 connection, TableMode mode) {
        this.parentComposite = parentComposite;
        this.connection = connection;
        this.mode = mode;

        // Adds an 8 pixel top margin above the navigation bar; the table composite is added below
        // it later by setColumns.
        this.parentComposite.setLayout(GridLayoutBuilder.create().extendedMargins(0,0,8,0).build());

        if( this.mode == TableMode.RESULTS_TABLE) {
            pageSize = 1000;
        }

        createToolBar(this.parentComposite);

    }

    /**
     * Creates the table with one column per field, weighted by the given values.
     * @param docFields
     */
    public void setColumns(final Map<DocumentField, Integer> docFields) {

        // A parent disposed before the columns arrive leaves table and tableViewer null, and
        // onQueryResult then ignores results.
        if (WidgetUtils.isDisposed(parentComposite)) {
            return;
        }

        // The table gets its own composite because a TableColumnLayout must be the layout of the
        // table's direct parent.
        tableComposite = new Composite(parentComposite, SWT.NONE);

        // Fills the rest of the parent, with an initial height hint of 500 pixels.
        tableComposite.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, 500).build());

        table = (Table) WidgetFactory.TABLE.create(tableComposite);

        TableColumnLayout tableColumnLayout = new TableColumnLayout();

        tableViewer = new TableViewer(table);

        // Columns appear in the map's iteration order, so the caller's map type decides the column
        // order.
        for (final Map.Entry<DocumentField, Integer> fieldEntry : docFields.entrySet()) {
            final DocumentField docField = fieldEntry.getKey();

            final TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(docField.getDisplayName());

            if (StringUtils.isNotBlank(docField.getToolTipText())) {
                column.setToolTipText(docField.getToolTipText());
            }

            addColumnSortListener(column);

            // Initialize the column percentage weights
            tableColumnLayout.setColumnData(column,
                    new ColumnWeightData(fieldEntry.getValue(), fieldEntry.getValue() *10));

            // Bind the label provider of the column
            final TableViewerColumn columnPerson = new TableViewerColumn(tableViewer, column);
            // Each column gets a FieldLabelProvider bound to its own field, so one row object
            // yields a different cell text per column.
            columnPerson.setLabelProvider(new FieldLabelProvider(this, docField));
        }

        table.addSelectionListener(new ProfilerSelectionListener(this));

        // Set only after every column has its ColumnWeightData, so the first layout pass sees all
        // weights.
        tableComposite.setLayout(tableColumnLayout);
        // ArrayContentProvider accepts the List that showRange passes to setInput.
        tableViewer.setContentProvider(new ArrayContentProvider());

        // Relayout the parent composite
        tableComposite.getParent().layout(true, true);
    }

    /**
     * Returns false and does nothing here; ProfilerDocumentsPanel overrides it to hand the row to
     * its tab.
     */
    public boolean handleSelection(Collection2 collection) {
        return false;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Steps 0 to 128, 128 to 1024 and 1024 back to 0; any other value, such as 500, also yields 0.
     */
    final int cyclePageSize(int pageSize) {
        if (pageSize == 0) {
            return 128;
        } else if (pageSize == 128) {
            return 1024;
        } else if (pageSize == 1024) {
            return 0;
        }
        return 0;
    }

    /**
     * Each column header gets its own NoteTreeView selection listener bound to this panel.
     */
    public void addColumnSortListener(final TableColumn column) {
        column.addSelectionListener(new NoteTreeView(this));
    }

    /**
     * Creates the navigation bar with the paging buttons, the page size combo
     * and the range label.
     *
     * @param parent
     *            a composite that acts as the parent for the navigation bar
     */
    protected void createToolBar(final Composite parent) {

        // Create a parent composite
        final Composite navBar = new Composite(parent, SWT.NONE);

        // Six columns, one each for the paging tool bar, a filler, the page size combo, a filler,
        // the range label and the JSON tool bar.
        navBar.setLayout(GridLayoutBuilder.create().extendedMargins(5,5,0,0).numColumns(6).equalWidth(false).build());
        navBar.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // Create the tool bar
        final ToolBar toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(navBar);

        final Object layoutData = GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build();
        toolBar.setLayoutData(layoutData);

        // Refresh item
        if( this.mode == TableMode.GROUP_BY_TABLE) {
            refreshItem = new ToolItem(toolBar, SWT.PUSH);
            refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
            refreshItem.setToolTipText("Refresh");

            WidgetUtils.addSeparator(toolBar, SWT.FILL);
        }

        // Page navigation
        firstPageItem = new ToolItem(toolBar, SWT.PUSH);
        firstPageItem.setImage(IconFactory.getImage(IconName.FirstPage));
        firstPageItem.setToolTipText("Show first page of results");
        // The paging buttons start disabled and are switched on by updateNavigationState once a
        // page is shown.
        firstPageItem.setEnabled(false);

        WidgetUtils.addSeparator(toolBar, SWT.FILL);

        prevPageItem = new ToolItem(toolBar, SWT.PUSH);
        prevPageItem.setImage(IconFactory.getImage(IconName.PrevPage));
        prevPageItem.setToolTipText("Show previous page of results");
        prevPageItem.setEnabled(false);

        WidgetUtils.addSeparator(toolBar, SWT.FILL);

        nextPageItem = new ToolItem(toolBar, SWT.PUSH);
        nextPageItem.setImage(IconFactory.getImage(IconName.NextPage));
        nextPageItem.setToolTipText("Show next page of results");
        nextPageItem.setEnabled(false);

        // add a horizontal spacer
        WidgetUtils.addFiller(navBar, GridDataBuilder.create().hint(8,16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

        // Create the page size combo list
        pageSizeCombo = (Combo) WidgetFactory.COMBO.create(navBar);

        WidgetUtils.addFiller(navBar, GridDataBuilder.create().hint(8,16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

        rangeLabel = new Label(navBar, SWT.NONE);

        // add items
        int lastSize = -1;
        // Assuming pageSizes is ascending, the current size is slotted in between its neighbours:
        // with sizes 50, 100 and 500 and a pageSize of 250, the combo lists 50, 100, 250, 500,
        // while a size equal to an entry is not added twice.
        for (int s : ConnectionDialogHost.pageSizes) {
            if (( lastSize < pageSize ) && ( pageSize < s )) {
                pageSizeCombo.add("" + pageSize);      // between current and next
            }
            pageSizeCombo.add("" + s);
            lastSize = s;
        }

        // if pageSize is greater than largest then add it too
        if( pageSize > lastSize ) {
            pageSizeCombo.add("" + pageSize);
        }

        // The width hint is three text heights, enough for a few digits whatever the font size.
        Object ld = GridDataBuilder.create().align(SWT.FILL, SWT.CENTER)
                .hint(3 * pageSizeCombo.getTextHeight(), -1).build();
        pageSizeCombo.setLayoutData(ld);

        pageSizeCombo.setText("" + pageSize);

        pageSizeCombo.setToolTipText("Sets the number of documents to show per page");

        if( this.mode == TableMode.GROUP_BY_TABLE) {
            // Install the selection listeners
            refreshItem.addSelectionListener(new RefreshListener((StateMap) this));
        }

        firstPageItem.addSelectionListener(new FirstPageListener(this));
        prevPageItem.addSelectionListener(new DocsTableViewStateConverter(this));
        nextPageItem.addSelectionListener(new NextPageListener(this));

        pageSizeCombo.addSelectionListener(new PageSizeListener(this));

        KeyBindings pageSizeBinder = new KeyBindings();

        // The refresh command pressed inside the combo re-reads the size with warnings on and
        // reloads the page at the current offset.
        pageSizeBinder.onCommand(ActionIdBinder.refreshAction()).perform(() ->
        {
            readPageSize(true);
            loadPageWithRefresh(pageOffset, pageSize);
        });

        KeyListener kl = KeyListenerFactory.create(pageSizeBinder);
        pageSizeCombo.addKeyListener(kl);

        // Reject any alpha entries in the page size field.
        pageSizeCombo.addVerifyListener(new NumericVerifyListener());

        // Re-read the page size whenever the text changes
        pageSizeCombo.addModifyListener(e -> readPageSize(false));

        // add json tool bar at right
        createJsonToolBar(navBar);
    }

    /**
     * Updates the range label "Documents n to m".
     * @param pageOffset
     *            offset of the first shown document
     */
    protected void updateRangeLabel(final int pageOffset) {
        if( WidgetUtils.isDisposed(rangeLabel) ) {
            return;
        }

        // Counts rows already in the table, so showRange must set the viewer input before calling
        // this method.
        final int nRowsPage = this.table.getItemCount();

        final StringBuilder rangeResult = new StringBuilder();
        rangeResult.append("Documents ");
        if (nRowsPage > 0) {
            // Shown one-based with US digit grouping: an offset of 1999 with 50 rows reads
            // "Documents 2,000 to 2,049".
            rangeResult.append(NumberFormat.getNumberInstance(Locale.US).format(pageOffset + 1));  // one based
            rangeResult.append(" to ");
            rangeResult.append(NumberFormat.getNumberInstance(Locale.US).format(pageOffset + nRowsPage));
        } else {
            rangeResult.append("-- to --");
        }

        rangeLabel.setText(rangeResult.toString());
        // The text width changes with the numbers, so the whole bar is laid out again.
        rangeLabel.getParent().layout(true, true);
    }

    /**
     * The JSON tool bar grabs the spare width of the last grid column and aligns to its end, which
     * pushes it to the right edge of the bar.
     */
    public void createJsonToolBar(final Composite parent) {
        // Create the tool bar
        final ToolBar toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(parent);
        final GridLayout layout = GridLayoutBuilder.noMargins().build();
        toolBar.setLayout(layout);

        GridData layoutData = GridDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false).build();
        toolBar.setLayoutData(layoutData);

        this.jsonItem = new ToolItem(toolBar, SWT.NONE);
        this.jsonItem.setText("View Full JSON");
        final Image image = IconFactory.getImage(IconName.DocumentView);
        this.jsonItem.setImage(image);

        this.jsonItem.addSelectionListener(new ViewFullJsonListener(this));
    }

    /**
     * Disposes of the table associated with this panel.
     */
    public void disposeTable() {
        // Disposing the table composite also disposes the table, its columns and items.
        if (!WidgetUtils.isDisposed(tableComposite)) {
            tableComposite.dispose();
        }
    }

    public void setQueryRunner(final DocsQuery queryRunner) {
        this.queryRunner = queryRunner;
    }

    public void setConnection(final Connection2 connection2) {
        this.connection = connection2;
    }

    /**
     * Reads only the first selected row, whose data element is the Collection2 put there from the
     * cached slice; returns null when nothing is selected.
     */
    public Collection2 getSelectedDocument() {
        TableItem[] tableItemArray = table.getSelection();
        if( tableItemArray.length > 0 ) {
            Object rowObj = tableItemArray[0].getData();
            return (Collection2) rowObj;
        }

        return null;
    }


    /**
     * The busy flag is set before the async load and is cleared by onRequestFinished or
     * onRequestFailed. If no connection or query runner is set, it is cleared at once.
     */
    public void runQuery(final int maxResultPerPage, final int startIndex) {
        // A second load while one is running is refused with a dialog rather than queued.
        if( this.busy ) {
            Dialogs.showWarning(this.parentComposite.getShell(), "Busy", "Previous operation still running!");
            return;
        }

        this.busy = true;
        // Paging and page size controls stay disabled until a later updateNavigationState
        // re-enables them.
        disableControls();
        // Refills a blank combo so the page size text is never empty while a load runs.
        resetPageSizeText();
        if (null != connection && null != queryRunner) {
            // This panel is passed as the DocsView that receives the result and finish callbacks.
            profilerService.loadPagesAsync(connection, queryRunner, maxResultPerPage, startIndex, this);
        } else {
            this.busy = false;
        }
    }

    /**
     * curRangeMax is used as a count rather than an end index, matching loadPageWithRefresh. Calls
     * to runQuery pass (count, start), which loadPagesAsync takes as page size and start index.
     */
    public void loadRange(final int curRangeMin, final int curRangeMax) {
        if (pagination.containsRange(curRangeMin, curRangeMax)) {
            // requested range already in cache
            showRange(curRangeMin, curRangeMax);
            return;
        } else {
            // requested range is not in cache
            if (pagination.getFirstIndex() > curRangeMin) {
                // Moving backward
                runQuery(curRangeMax, curRangeMin);
            } else if (pagination.getLastIndex() + 1 < getTotalCount()) {
                // Moving forward
                runQuery(curRangeMax, curRangeMin);
            } else if (isQueryAborted()) {
                // Query has been aborted, display all fetched elements
                showRange(curRangeMin, curRangeMax);
            } else if (!isQueryRunning()) {
                // Query is not running and the range is not cached
                runQuery(curRangeMax, curRangeMin);
            } else {
                // Counts how much of the range is cached: for start 100, count 50 and 20 cached
                // documents, the call below gets 100, 130 and 20.
                int itemsIn = pagination.getCachedCount(curRangeMin, curRangeMax);

                DocsViewEvent reqId = this.profilerService.loadNextPage(this.connection, currentResult.getQuery(), curRangeMin, curRangeMin + curRangeMax - itemsIn, itemsIn, this );
                // No request was created, so the current request id is kept.
                if(reqId == null) {
                    return;    // no op was created
                }
                // Recording the new id makes QueryCallback drop the replies to any older request.
                this.setRequestId(reqId);
            }
        }
    }

    /**
     * @param result
     *            containing the result from the query
     * @param isCursor
     *            not used here
     */
    @Override
    public void onQueryResult(final DocumentResult result, final boolean isCursor) {
        // Stored before the null check, so a null result still replaces the previous one;
        // reloadCurrent relies on this field to show the last result again.
        currentResult = result;
        if ((result == null) || (result.getResult() == null)) {
            return;
        }

        hasMoreResults = CollectionUtils.isNotEmpty(result.getResult().getDocuments());

        // Results arriving after the table is gone, or before setColumns has run, are dropped
        // once hasMoreResults has been updated.
        if ((WidgetUtils.isDisposed(this.table)) || (null == tableViewer)) {
            return;
        }

        // The cache now holds this batch at the result's offset, together with the total reported
        // by the result.
        pagination.setData(result.getResult().getDocuments(), result.getOffset(), result.getTotal());

        // Shows up to pageSize cached rows starting at the result's offset.
        showRange(result.getOffset(), pageSize);

        if (this.mode == TableMode.GROUP_BY_TABLE) {
            // The group-by table makes no automatic selection; null is passed on to the selection
            // handler.
            handleSelection(null);
        } else {
            // For tables other than group-by table, select the first
            // element in the table.
            Collection2 firstCollection2 = null;
            TableItem[] itemArray = this.table.getItems();
            if (itemArray.length > 0) {
                // Selecting row 0 lets the subclass show the first document's details without a
                // click.
                table.setSelection(0);
                firstCollection2 = (Collection2) this.table.getSelection()[0].getData();
            }
            // Reset the sort direction as well
            table.setSortDirection(SWT.NONE);
            handleSelection(firstCollection2);
        }
    }

    /**
     * Callers pass a row count, usually pageSize, as the second argument, which goes straight to
     * the cache's getRange.
     */
    protected void showRange(int firstIndex, int lastIndex) {
        currentRows = pagination.getRange(firstIndex, lastIndex);
        pageOffset = firstIndex;
        // The input is set before updateRangeLabel because that method counts the table items.
        tableViewer.setInput(currentRows);
        updateRangeLabel(firstIndex);
        tableViewer.refresh();

        table.layout(true, true);
    }

    protected void cancelCurrentQuery() {
        if( currentResult != null ) {
            currentResult.cancel();
        }
    }


    @Override
    public void asyncExecOnUiThread(Runnable runnable) {
        if( isDisposed() ) {
            return;
        }

        WidgetUtils.runOnUi(runnable);
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    public DocsViewEvent getRequestId() {
        return this.currentRequestId;
    }

    public void setRequestId(DocsViewEvent requestId) {
        this.currentRequestId = requestId;
    }

    @Override
    public boolean isCurrentRequest(DocsViewEvent requestId) {
        // False while no request has been attached, so every reply is dropped until attach,
        // setEvent or setRequestId has run.
        return (null != this.currentRequestId && this.currentRequestId.equals(requestId));
    }

    /**
     * @return true if the last result contained documents, false otherwise
     */
    public boolean hasMoreSlices() {
        return this.hasMoreResults;
    }

    protected int getTotalCount() {
        // Returns -1 when there is no result or it has stopped running; the long count is cast to
        // int.
        if (currentResult != null && currentResult.isRunning()) {
            return (int) currentResult.getCount();
        }

        return -1;
    }

    /**
     * Sets the 'fetch' page size based on current page size combo text
     */
    final void readPageSize(boolean warnIfNoPageSize) {
        // The combo text is parsed first; an empty or unparseable text falls back to the
        // connection's page size, or the application setting when there is no connection.
        int itemCount;
        try {
            String pageSizeStr = pageSizeCombo.getText();
            itemCount = Integer.parseInt(pageSizeStr);
        } catch (final NumberFormatException ex) {
            if (connection != null) {
                itemCount = connection.getSettings().getPageSize();
            } else {
                itemCount = AppSettings.getInstance().getInitNumDocsInDocsView();
            }
        }

        // Values below 1 become 1, so a typed "0" gives a one-row page; only with warnIfNoPageSize
        // is the 1 written back into the combo.
        if( itemCount < 1 ) {         // zero or negative
            itemCount = 1;
            if( warnIfNoPageSize ) {
                // Restore to 1
                pageSizeCombo.setText("" + itemCount);
            }
        }

        // Only the field changes here; a fallback value from the settings is never written into
        // the combo.
        pageSize = itemCount;
    }

    /**
     * Sets the page size combo with a default value if it is empty
     */
    public void resetPageSizeText() {
        String pageSizeStr = pageSizeCombo.getText();

        if (StringUtils.isNotBlank( pageSizeStr ) ) {
            return;
        }

        // Uses the same defaults as the constructor: 1000 for the results table, otherwise the
        // application setting.
        if (this.mode == TableMode.RESULTS_TABLE) {
            pageSizeCombo.setText("1000");
        } else {
            int itemCount = AppSettings.getInstance().getInitNumDocsInDocsView();
            pageSizeCombo.setText("" + itemCount);
        }
    }

    /**
     * Shows the given range, loading it first if it is not cached, and updates the navigation buttons.
     *
     * @param newMin
     *            index of the first document
     * @param newMax
     *            number of documents
     */
    protected void loadPageWithRefresh(int newMin, int newMax) {

        // A cached range is shown at once; otherwise loadRange decides whether to query again or
        // fetch the missing part.
        if( pagination.containsRange(newMin, newMax)) {
            // already have in the table
            showRange(newMin, newMax);
        }
        else {
            loadRange(newMin,newMax);
        }

        // Runs in both branches, so the buttons reflect the rows shown when this method returns,
        // even if a load is still pending.
        updateNavigationState();
    }

    protected boolean isQueryAborted() {
        return (currentResult != null && currentResult.isAborted());
    }

    protected boolean isQueryRunning() {
        return (currentResult != null && currentResult.isRunning());
    }

    protected void goNextPage() {
        // The next page starts just after the rows now shown: offset 100 with 50 rows gives 150.
        int newMin = pageOffset + table.getItemCount();
        int newMax = pageSize;

        loadPageWithRefresh(newMin, newMax);
    }

    protected void goPreviousPage() {
        if( pageOffset == 0 ) {
            return;     // none
        }
        // Clamped at zero: offset 30 with a page size of 50 gives 0.
        int newMin = Math.max(0, pageOffset - pageSize );
        int newMax = pageSize;
        loadPageWithRefresh(newMin, newMax);
    }

    protected boolean canGoNext() {
        int curMax = 0;
        if (WidgetUtils.isDisposed(table)) {
            return false;
        }

        // compute cur max
        curMax = pageOffset + table.getItemCount() -1;

        // Holds when the shown rows reach the cache's last index and no query is still running.
        boolean canGo = curMax >= this.pagination.getLastIndex();
        if (currentResult != null) {
            canGo = canGo && !currentResult.isRunning();
        }
        return canGo;
    }


    public void updateNavigationState() {

        // Goes through WidgetUtils.setEnabled, which is also how the refresh item is reached in
        // modes where it was never created.
        WidgetUtils.setEnabled(refreshItem, true);

        WidgetUtils.setEnabled(firstPageItem, pageOffset > 0);
        WidgetUtils.setEnabled(prevPageItem, pageOffset > 0);

        WidgetUtils.setEnabled(nextPageItem, !canGoNext() );
        if (!WidgetUtils.isDisposed(jsonItem)) {
            jsonItem.setEnabled(false);
        }

        if (!WidgetUtils.isDisposed(pageSizeCombo)) {
            pageSizeCombo.setEnabled(true);
        }
    }

    public void enableRefresh() {
        WidgetUtils.setEnabled(refreshItem, true);
    }

    /**
     * Writing the combo text fires the modify listener, which re-reads the value through
     * readPageSize, so a value below 1 ends up stored as 1.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        if( !WidgetUtils.isDisposed(pageSizeCombo)) {
            pageSizeCombo.setText("" + pageSize);
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public void reloadCurrent() {
        // The last result is cancelled and then shown again from its stored documents, without a
        // new query.
        cancelCurrentQuery();
        resetPageSizeText();
        onQueryResult(currentResult, false);
    }

    /**
     * Cancels the running query and empties the table, so no rows of an earlier connection or
     * selection stay shown; the table takes input again until disableTable is called.
     */
    public void resetResults() {
        cancelCurrentQuery();
        currentResult = null;
        hasMoreResults = false;
        // A fresh cache means containsRange cannot serve documents from the previous connection or
        // selection.
        pagination = new ConnectionDialogHost();
        pageOffset = 0;
        currentRows = Collections.emptyList();
        // Skipped when setColumns has not run yet or the table is already disposed.
        if (!WidgetUtils.isDisposed(table) && null != tableViewer) {
            table.setEnabled(true);
            tableViewer.setInput(currentRows);
            tableViewer.refresh();
            updateRangeLabel(0);
        }
    }

    /** Greys out the table and its tool bar, such as when the user may not view the data. */
    public void disableTable() {
        disableControls();
        if (!WidgetUtils.isDisposed(table)) {
            table.setEnabled(false);
        }
    }

    /**
     * Each control is checked for disposal separately, since the panel may be torn down part way.
     */
    public void disableControls() {
        if (!WidgetUtils.isDisposed(refreshItem)) {
            refreshItem.setEnabled(false);
        }
        if (!WidgetUtils.isDisposed(firstPageItem)) {
            firstPageItem.setEnabled(false);
        }
        if (!WidgetUtils.isDisposed(prevPageItem)) {
            prevPageItem.setEnabled(false);
        }
        if (!WidgetUtils.isDisposed(nextPageItem)) {
            nextPageItem.setEnabled(false);
        }
        if (!WidgetUtils.isDisposed(jsonItem)) {
            jsonItem.setEnabled(false);
        }
        if (!WidgetUtils.isDisposed(pageSizeCombo)) {
            pageSizeCombo.setEnabled(false);
        }
    }

    public void onProgress(long done, long count) {

    }

    public void onError(String title, String error, Throwable throwable) {

    }

    public void onStatusChanged(String status, String description) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onCollectionMoved(Collection2 collection2, Collection2 oldCollection) {

    }

    @Override
    public void onRequestFinished() {
        // ProfilerDocumentsPanel extends this to re-enable its owner tab's controls after clearing
        // the flag.
        this.busy = false;
    }

    public void onRequestFailed(String errorMessage, Throwable throwable) {
        this.busy = false;
    }

    @Override
    public void onDocumentUpdated(DocumentNode docNode) {

    }

    @Override
    public void showDocument(DocumentNode docNode, final NodeUpdate nodeUpdate) {

    }

    @Override
    public void onDocumentRemoved(DocumentNode docNode) {

    }

    @Override
    public void showDocumentError(DocumentNode docNode, Object value, Throwable throwable) {

    }

    @Override
    public void showDocumentFailure(DocumentNode docNode, String errorMessage, Throwable throwable) {

    }

    @Override
    public void onDocumentChanged(Collection2 document) {

    }

    @Override
    public void attach(DocsViewEvent event) {
        // attach and setEvent both just record the newest request id.
        setRequestId(event);
    }

    @Override
    public boolean isCurrent(DocsViewEvent event) {
        return isCurrentRequest(event);
    }

    @Override
    public void setEvent(DocsViewEvent event) {
        setRequestId(event);
    }

    @Override
    public void showProgress(long position, long length) {
        onProgress(position, length);
    }

    /** Ends a load that was aborted or failed: the panel takes requests again. */
    @Override
    public void finishOperation() {
        this.busy = false;
    }

    @Override
    public void refreshNode(DocumentNode node) {

    }

    @Override
    public void onNodeUpdated(DocumentNode node, NodeUpdate reason) {

    }

    @Override
    public void onOperationInfo(String title, String message) {

    }

    @Override
    public void showErrorAsync(String title, String message, Throwable throwable) {
        // The dialog and the busy flag reset both run on the UI thread, so they happen in order
        // after any pending UI work.
        asyncExecOnUiThread(() -> {
            Dialogs.showError(this.parentComposite.getShell(), title, message, throwable);
            onRequestFailed(message, throwable);
        });
    }

    @Override
    public void onOperationError(String title, Throwable throwable) {
        // Shows no dialog; it only ends the request through onRequestFailed.
        onRequestFailed(title, throwable);
    }
}
