package t3.utils.tabs;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.CollectionType;
import eldanex.gui.DatabaseInfoBar;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.format.FormatSelection;
import app.utils.AppInfo;
import app.utils.CollationConverter;
import app.utils.CollationException;
import app.utils.BackgroundTask;
import app.utils.ClipboardUtils;
import app.utils.CursorUtils;
import app.utils.DocsViewContext;
import app.utils.DocumentResult;
import t3.eldanex.gui.results.ResultPage;
import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentActionState;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.ValueDisplayMode;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.uuid.ViewType;
import t3.utils.config.NodeTab;
import t3.utils.config.TabConfig;
import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.MongoDocsViewController;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.json.JsonDocuments;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.ExportTextParser;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Base of the tabs that show documents of a connection in a documents view: the collection tab and
 * the statistics and server info tabs. It holds the tab's connection and title, builds the
 * documents panel, shows loaded results in it and writes what a restart needs to reopen the tab.
 */
public abstract class TabBase extends BaseDocsView implements NodeTab {

    private static final String CONNECTION_KEY = "connectionId";
    private static final String DATABASE_KEY = "database";
    private static final String COLLECTION_KEY = "collection";
    private static final String VIEW_TYPE_KEY = "viewType";

    /** Holds the connection that the tab reads from; a restored tab gets it once it is bound. */
    protected static final class DataProvider {
        private volatile Connection2 connection;

        DataProvider(Connection2 connection) {
            this.connection = connection;
        }

        public Connection2 getConnection() {
            return connection;
        }

        public void setConnection(Connection2 connection) {
            this.connection = connection;
        }
    }

    /** Counts the documents of the last result, for paging to its end. */
    protected static final class Pager {
        private long totalCount;

        public int getTotalCount() {
            return (int) Math.min(Integer.MAX_VALUE, totalCount);
        }
    }

    protected final AppController appController;
    protected final DataProvider dataProvider;
    protected final Pager pager = new Pager();
    private final ComboField titleControl;

    /** Caption shown in the header row; null shows no caption. */
    protected String caption;
    protected final DocsViewContext context;
    protected FormatSelection defaultFormat = FormatSelection.PURE_JSON_FORMAT_SELECTED;
    protected FormatSelection format = defaultFormat;
    protected CollectionResultsPanel docsView;
    protected boolean dataLoaded;

    protected final Image itemIcon = IconFactory.getImage(IconName.Field);
    protected final Image textIcon = IconFactory.getImage(IconName.Copy);
    protected final Image documentIcon = IconFactory.getImage(IconName.Document);

    // the tab's own tool bar, made by attachToParent
    protected Composite toolbar;
    protected ToolBar toolBar;
    protected final List<ToolItem> toolBarControls = new ArrayList<>();

    // query bar of the collection tab, made by initLayout
    protected Text filterText;
    protected Text projectionText;
    protected Text sortText;
    protected Text skipText;
    protected Text limitText;
    protected Text collationText;
    protected Text hintText;
    protected DatabaseInfoBar filterCombo;
    protected ToolItem queryBuilderItem;
    protected ToolItem aiHelperItem;
    protected boolean indexHintEnabled;
    protected Collation collation;

    private ViewType viewType = ViewType.TREE_VIEW;

    protected TabBase(Composite parent, int style, AppController appController, Connection2 connection, ComboField titleControl) {
        this(parent, style, appController, connection, titleControl, EditionFeature.COLLECTION_TAB);
    }

    protected TabBase(Composite parent, int style, AppController appController, Connection2 connection, EditionFeature feature) {
        this(parent, style, appController, connection, null, feature);
    }

    private TabBase(Composite parent, int style, AppController appController, Connection2 connection, ComboField titleControl, EditionFeature feature) {
        // Set before super(...): the documents view may ask for the connection while it is built.
        this.dataProvider = new DataProvider(connection);
        super(parent, style, appController, feature);
        this.appController = appController;
        this.titleControl = titleControl;
        this.context = appController.createFactory();

        addDisposeListener(e -> onDispose());
    }

    /**
     * Finishes a tab after its whole constructor chain has run: adds the subclass extras, and the
     * tab counts as opened from here on.
     */
    public void postCreate() {
        initExtras();
        onOpen();
    }

    /** Subclasses add controls that need the finished layout here. */
    protected void initExtras() {
    }

    @Override
    public Connection2 getConnection() {
        return dataProvider.getConnection();
    }

    /** Binds the tab to the connection that connecting gave, which may be a new instance. */
    protected void restoreSashWeightsKey(Connection2 connection) {
        if (connection != null) {
            dataProvider.setConnection(connection);
        }
    }

    public String getDatabase() {
        return databaseName;
    }

    public String getCollection() {
        return collectionName;
    }

    public String getSelectedDatabase() {
        return databaseName;
    }

    protected void setSourceName(String collection) {
        collectionName = collection;
    }

    protected void setSourceId(String database) {
        databaseName = database;
    }

    public ComboField getTitleControl() {
        return titleControl;
    }

    /** The tab folder that holds this tab, where tabs opened from it are placed. */
    protected FocusableControl getTabTarget() {
        return getParent() instanceof FocusableControl folder ? folder : null;
    }

    /** Redraws the tab's label after its title changed. */
    protected void onTitleChanged() {
        if (!WidgetUtils.isNullOrDisposed(titleControl)) {
            titleControl.refreshLabel();
        }
    }

    // Layout

    /**
     * Adds the header row above the content: the caption, or the text of the given config when
     * it holds one. Nothing is added when there is neither.
     */
    protected void addHeader(Composite parent, Optional<?> config) {
        String text = config.map(String::valueOf).orElse(caption);
        if (StringUtils.isBlank(text)) {
            return;
        }
        Label header = new Label(parent, SWT.NONE);
        header.setText(text);
        header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(8, 8).build());
    }

    /**
     * Builds the query bar of a collection tab: filter, projection, sort, skip and limit; the
     * config's text, when given, is the starting filter.
     */
    protected void initLayout(Composite parent, Optional<?> config) {
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 5, 0).numColumns(10).build());
        bar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        filterText = addQueryField(bar, "Query:", config.map(String::valueOf).orElse("{}"), true);
        projectionText = addQueryField(bar, "Projection:", "{}", true);
        sortText = addQueryField(bar, "Sort:", "{}", true);
        skipText = addQueryField(bar, "Skip:", "0", false);
        limitText = addQueryField(bar, "Limit:", "0", false);
        collationText = addQueryField(bar, "Collation:", "", true);
        hintText = addQueryField(bar, "Hint:", "", true);
    }

    private Text addQueryField(Composite bar, String label, String value, boolean grab) {
        new Label(bar, SWT.NONE).setText(label);
        Text text = new Text(bar, SWT.BORDER | SWT.SINGLE);
        text.setText(value);
        // The width hint keeps a long value from widening its field and squeezing the others.
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(grab, false).hint(grab ? 100 : 40, SWT.DEFAULT).build());
        return text;
    }

    /**
     * Builds the tool bar of a collection tab: its item that runs the query again, and the toggles
     * of the visual query builder and, where the edition has it, the AI helper.
     */
    protected void buildToolbar(Composite parent) {
        ToolBar runBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        runBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(8, 0).build());
        ToolItem run = new ToolItem(runBar, SWT.PUSH);
        run.setImage(IconFactory.getImage(IconName.Refresh));
        run.setText("Run");
        run.setToolTipText("Runs the query and shows its documents");
        run.addListener(SWT.Selection, e -> refreshOnLoad());
        if (AppInfo.hasFeature(EditionFeature.AI_HELPER)) {
            aiHelperItem = new ToolItem(runBar, SWT.CHECK);
            aiHelperItem.setImage(IconFactory.getImage(IconName.AiHelper));
            aiHelperItem.setText("AI Helper");
            aiHelperItem.addListener(SWT.Selection, e -> toggleAiHelper());
        }
        queryBuilderItem = new ToolItem(runBar, SWT.CHECK);
        queryBuilderItem.setImage(IconFactory.getImage(IconName.VisualQueryBuilder));
        queryBuilderItem.setText("Visual Query Builder");
        queryBuilderItem.setToolTipText("Show visual query builder");
        queryBuilderItem.addListener(SWT.Selection, e -> toggleVisualQueryBuilder());
    }

    /** Builds the header of a collection tab: the bar naming its database and collection. */
    protected void buildHeader(Composite parent) {
        filterCombo = DatabaseInfoBar.open(parent, getConnection(), databaseName, collectionName, CollectionType.COLLECTION, Optional.empty());
    }

    /** Makes the tab's tool bar inside the given parent and fills it through createToolbar(). */
    protected void attachToParent(Composite parent) {
        toolbar = new Composite(parent, SWT.NONE);
        toolbar.setLayout(GridLayoutBuilder.create().extendedMargins(0, 0, 0, 0).build());
        toolbar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        toolBar = new ToolBar(toolbar, SWT.FLAT | SWT.RIGHT);
        createToolbar();
        toolbar.layout(true, true);
    }

    /** Fills the tab's tool bar; the base adds the refresh item. */
    protected void createToolbar() {
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addListener(SWT.Selection, e -> refresh());
        toolBarControls.add(refreshItem);
    }

    /** Lets the documents view take the documents panel that the subclass made in docsView. */
    protected void initDocsPanel() {
        viewContainer = docsView;
        attachViewListeners();
    }

    /** Adds the status line under the documents panel. */
    protected void buildDocsPanel(Composite parent, boolean canBeBold, boolean canBeItalic, boolean canBeClickable, boolean showRefreshOnMenu) {
        createStatusComposite(parent, canBeBold, canBeItalic, canBeClickable, showRefreshOnMenu);
        showViewType(viewType);
    }

    /** Binds the documents panel made inside the given composite, so results show in its tree. */
    protected void initTreeBindings(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof CollectionResultsPanel panel) {
                docsView = panel;
                initDocsPanel();
                return;
            }
        }
    }

    /** Binds the documents panel for a tab that starts in the table view, when not yet bound. */
    protected void initTableBindings(Composite parent) {
        if (docsView == null) {
            initTreeBindings(parent);
        }
    }

    /** Remembers the view type the tab opens with, until the documents panel exists. */
    protected void applyViewSettings(ViewType type) {
        viewType = type;
    }

    protected void applyViewType(ViewType type) {
        viewType = type;
        showViewType(type);
    }

    protected void updateResultsView() {
        if (viewContainer != null) {
            showViewType(viewType);
            layout(true, true);
        }
    }

    /** Brings the view of the given type to the top, and the view type combo when there is one. */
    private void showViewType(ViewType type) {
        if (viewContainer == null || type == null) {
            return;
        }
        switch (type) {
            case TABLE_VIEW -> viewContainer.showTable();
            case JSON_VIEW -> viewContainer.showJson();
            default -> viewContainer.showTree();
        }
        if (viewTypeCombo != null) {
            selectViewTab(type);
        }
    }

    // Loading and results

    protected void runInUi(Runnable runnable) {
        WidgetUtils.runOnUiThread(() -> {
            if (!isDisposed()) {
                runnable.run();
            }
        });
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        onBusyChanged(busy);
    }

    /** Shows the progress of a load in the status line and marks the tab busy. */
    protected void showProgress(String message, boolean indeterminate, boolean delay) {
        setBusy(true);
        showStatus(message, indeterminate, delay);
    }

    /** Ends the progress of a load; the loaded result follows through showResult. */
    protected void finishLoading() {
        finishOperation();
        setBusy(false);
    }

    public void setEvent(DocsViewEvent event) {
        setCurrentRequest(event);
    }

    /**
     * Shows a loaded result in the documents view; reset drops the documents of the previous
     * result first.
     */
    public void showResult(DocumentResult result, boolean reset) {
        if (reset) {
            clearResults();
        }
        onQueryResult(result, true);
        pager.totalCount = result == null ? 0 : Math.max(result.getCount(), result.getCount());
        dataLoaded = true;
    }

    /** Shows a result; insertAtTop keeps the documents already shown. */
    public void setResult(DocumentResult result, boolean insertAtTop) {
        showResult(result, !insertAtTop);
    }

    /** Shows one page of result documents; insertAtTop keeps the documents already shown. */
    public void showResultPage(ResultPage page, boolean insertAtTop) {
        DocumentResult result = new DocumentResult();
        page.getDocuments().forEach(result::add);
        setResult(result, insertAtTop);
    }

    public void reloadResults() {
        refresh();
    }

    protected void refreshOnLoad() {
        requery(pageSize, 0);
    }

    /**
     * Reads one page of the collection with the query of the query bar, off the UI thread, and
     * shows it; offset counts from the query's skip.
     */
    @Override
    public void requery(int pageSizeValue, int offset) {
        final Connection2 connection = getConnection();
        if (busy || connection == null || databaseName == null || collectionName == null) {
            return;
        }
        final Document filter;
        final Document projection;
        final Document sort;
        final Document hint;
        try {
            filter = ParsedQuery.of(databaseName, collectionName).withQueryAndProjection(WidgetUtils.isNullOrDisposed(filterText) ? null : filterText.getText(), null).getFilter();
            projection = JsonDocuments.toDocument(StringUtils.defaultIfBlank(getProjectionText(), "{}"));
            sort = JsonDocuments.toDocument(StringUtils.defaultIfBlank(getSortText(), "{}"));
            hint = WidgetUtils.isNullOrDisposed(hintText) || hintText.getText().isBlank() ? null : JsonDocuments.toDocument(hintText.getText());
            collation = WidgetUtils.isNullOrDisposed(collationText) || collationText.getText().isBlank() ? null
                    : CollationConverter.toCollation(JsonDocuments.toDocument(collationText.getText()));
        } catch (RuntimeException | CollationException | JsonValidationException e) {
            showErrorDialog("Query Error", e);
            return;
        }
        int count = getLimit() > 0 ? Math.min(pageSizeValue, getLimit() - offset) : pageSizeValue;
        final int skip = getSkip() + offset;
        final int limit = getLimit();
        final String database = databaseName;
        final String collection = collectionName;
        final DocsQuery query = buildCurrentQuery();

        new BackgroundTask(() -> {
            try {
                DocumentResult result = new DocumentResult(query);
                result.setStart(offset);
                if (count > 0) {
                    MongoCollection<Document> source = connection.getDatabase(database).getCollection(collection);
                    FindIterable<Document> found = source.find(filter).projection(projection).sort(sort).skip(skip).limit(count);
                    if (getCollation() != null) {
                        found = found.collation(getCollation());
                    }
                    if (hint != null) {
                        found = found.hint(hint);
                    }
                    for (Document document : found) {
                        result.add(DocumentCodec.fromDocument(document));
                    }
                    // how far the query reaches, which tells the view whether a next page follows
                    result.setMaxSkip((int) source.countDocuments(filter, new CountOptions().skip(skip - offset).limit(limit).collation(getCollation()).hint(hint)));
                }
                runInUi(() -> {
                    finishLoading();
                    setResult(result, false);
                });
            } catch (Exception e) {
                runInUi(() -> showErrorMessage("Read " + collection, e));
            }
        }, "TabBase::requery").start();

        showProgress("Reading documents", true, true);
        dataLoaded = false;
    }

    /** A page that is not loaded yet is read from the collection. */
    @Override
    public void fetchPage(int offset, int pageSizeValue) {
        requery(pageSizeValue, offset);
    }

    /**
     * The page size changed: shows the page that starts at the given offset with the new size and
     * returns that size.
     */
    protected int onPageSizeChanged(int offset, int pageSize) {
        this.pageSize = pageSize;
        goToPage(offset, pageSize);
        return pageSize;
    }

    public boolean isEmptyPage() {
        DocumentList documents = getCurrentDocuments();
        return documents == null || documents.size() == 0;
    }

    public boolean isExportable() {
        return dataLoaded && !busy && !isEmptyPage();
    }

    /** Writes the documents shown in the tab to a JSON file that the user picks. */
    public void exportData() {
        if (isEmptyPage()) {
            return;
        }
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.json", "*.*" });
        dialog.setFileName(StringUtils.defaultIfBlank(collectionName, StringUtils.defaultIfBlank(databaseName, "export")) + ".json");
        dialog.setOverwrite(true);
        String file = dialog.open();
        if (file == null) {
            return;
        }
        List<DocumentNode> nodes = new ArrayList<>(getCurrentDocuments().getDocuments());
        JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
        String json = MongoDocsViewController.toDocuments(nodes).stream()
                .map(document -> document.toJson(settings))
                .collect(Collectors.joining(",\n", "[\n", "\n]\n"));
        try {
            Files.writeString(Path.of(file), json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Export of {} failed", file);
            Dialogs.showError(getShell(), "Export", e);
        }
    }

    public void showErrorDialog(String title, Throwable exception) {
        Logger.warn(exception, title);
        Dialogs.showError(getShell(), title, exception);
    }

    /** Reports a failed load in the status line and ends the load. */
    public void showErrorMessage(String title, Throwable exception) {
        Logger.warn(exception, title);
        finishLoading();
        showStatus(title + ": " + (exception == null ? "failed" : exception.getMessage()), false, false);
    }

    // Query of the collection tab

    public void applyRange(int skip, int limit, boolean apply) {
        skipText.setText(Integer.toString(skip));
        limitText.setText(Integer.toString(limit));
        if (apply) {
            refresh();
        }
    }

    public int getSkip() {
        return WidgetUtils.isNullOrDisposed(skipText) ? 0 : NumberUtils.toInt(skipText.getText().trim(), 0);
    }

    public int getLimit() {
        return WidgetUtils.isNullOrDisposed(limitText) ? 0 : NumberUtils.toInt(limitText.getText().trim(), 0);
    }

    /** The filter of the shown result, for the dialogs that act on the documents matching it. */
    @Override
    public String getQueryText() {
        return queryResult != null && queryResult.getQuery() instanceof ParsedQuery query ? query.getQueryTextForDialog() : "";
    }

    public String getProjectionText() {
        return WidgetUtils.isNullOrDisposed(projectionText) ? "{}" : projectionText.getText();
    }

    public String getSortText() {
        return WidgetUtils.isNullOrDisposed(sortText) ? "{}" : sortText.getText();
    }

    public boolean isIndexHintEnabled() {
        return indexHintEnabled;
    }

    public Collation getCollation() {
        return collation;
    }

    /** The current query as a shell find command. */
    public String getShellText() {
        String filter = WidgetUtils.isNullOrDisposed(filterText) ? "{}" : filterText.getText();
        return CursorUtils.toShellCommand(collectionName, filter, getProjectionText(), getSortText(), getSkip(), getLimit(),
                isIndexHintEnabled(), getCollation());
    }

    /**
     * The query of the query bar, parsed from its shell text; null when it does not parse, or a
     * JsonValidationException then when strict.
     */
    protected ParsedQuery parseCurrentQuery(boolean strict) throws JsonValidationException {
        try {
            return ExportTextParser.parse(getShellText());
        } catch (JsonValidationException e) {
            if (strict) {
                throw e;
            }
            return null;
        }
    }

    /**
     * The query of the query bar on the tab's collection; null where its filter, projection or
     * sort is not valid JSON.
     */
    protected DocsQuery buildCurrentQuery() {
        ParsedQuery query = ParsedQuery.of(getConnection(), databaseName, collectionName);
        try {
            query.setQueryAndProjection(WidgetUtils.isNullOrDisposed(filterText) ? "{}" : filterText.getText(), getProjectionText());
            query.setSort(getSortText());
        } catch (JsonValidationException e) {
            Logger.debug(e, "Query bar of {} is not valid JSON", collectionName);
            return null;
        }
        query.setSkip(getSkip());
        query.setLimit(getLimit());
        query.setCollation(getCollation());
        return query;
    }

    /** Opens the aggregation editor on the tab's collection. */
    protected void openAsAggregation() {
        TabOpener.getCurrent().openAggregationEditorDefault(getTabTarget(), getConnection(), databaseName, collectionName);
    }

    /** Shows the plan of the query; tabs with an explain view show it there, the base has none. */
    protected void showExplain(DocsQuery query) {
    }

    /** Explains the current query again. */
    public void updateExplainDisplay() {
        DocsQuery query = buildCurrentQuery();
        if (query != null) {
            showExplain(query);
        }
    }

    /** The query builder changed the filter text: it goes into the query bar. */
    protected void onFilterChanged(Object filter) {
        filterText.setText(String.valueOf(filter));
    }

    protected void onSortChanged(Object sort) {
        sortText.setText(String.valueOf(sort));
    }

    protected void onProjectionChanged(Object projection) {
        projectionText.setText(String.valueOf(projection));
    }

    protected void copyQueryText() {
        ClipboardUtils.copyText(getShellText());
    }

    public boolean isQueryBuilderOpen() {
        return false;
    }

    public void toggleVisualQueryBuilder() {
        layout(true, true);
    }

    public void toggleAiHelper() {
        layout(true, true);
    }

    public boolean isOpenable() {
        return getConnection() != null && databaseName != null && collectionName != null;
    }

    /** Shows the tab's collection in the connection tree; subclasses select it there. */
    public void openInTree() {
        setFocus();
    }

    /** Hands a pending query builder sync to the builder; the base has no builder. */
    protected void flushPendingUpdate() {
    }

    protected void saveQueryBuilderState(t3.utils.state.DocumentNode doc) {
        doc.put("queryBuilder.collapsed", !isQueryBuilderOpen());
    }

    /** Saves the page size of the results, which restoreResultsTabs brings back. */
    protected void saveResultsTabs(t3.utils.state.DocumentNode doc) {
        doc.put("pageSize", pageSize);
    }

    protected void restoreResultsTabs(t3.utils.state.DocumentNode doc) {
        if (doc.get("pageSize") instanceof Integer size && size > 0) {
            pageSize = size;
        }
    }

    // Context menu

    @Override
    protected void fillContextMenu(Menu menu, ContextMenuState state) {
        populateMenu(menu, currentSelectionState());
    }

    protected void populateMenu(Menu menu, DocumentActionState state) {
        addContextMenuItems(menu, state);
    }

    /** The items of the documents view's menu; read-only tabs offer fewer. */
    protected void addContextMenuItems(Menu menu, DocumentActionState state) {
        super.fillContextMenu(menu, getContextMenuState());
    }

    public boolean canSave(boolean allowApply) {
        return false;
    }

    public boolean canEdit(boolean allowApply) {
        return !isReadOnly();
    }

    public boolean canClose(boolean allowCancel) {
        return true;
    }

    // Restart

    /** The description a restart reopens this tab from, or null when the tab is not reopened. */
    public TabConfig getConfig() {
        return null;
    }

    /** Writes the connection, database and collection of the tab. */
    protected void writeBaseConfig(TabConfig config) {
        Connection2 connection = getConnection();
        if (connection != null) {
            config.append(CONNECTION_KEY, connection.getId().toString());
        }
        if (databaseName != null) {
            config.append(DATABASE_KEY, databaseName);
        }
        if (collectionName != null) {
            config.append(COLLECTION_KEY, collectionName);
        }
    }

    /** Writes how the documents are shown. */
    protected void writeViewConfig(TabConfig config) {
        ViewType type = viewContainer == null ? viewType : getCurrentViewType();
        if (type != null) {
            config.append(VIEW_TYPE_KEY, type.toPropertiesString());
        }
    }

    /**
     * Restores the names and view of a saved tab and hands its connection to onBound once the
     * connection is open in the tree; a connection that is not open leaves the tab empty.
     */
    protected void bindConnection(TabConfig config, Consumer<Connection2> onBound) {
        if (config.get(DATABASE_KEY) != null) {
            databaseName = config.get(DATABASE_KEY);
        }
        if (config.get(COLLECTION_KEY) != null) {
            collectionName = config.get(COLLECTION_KEY);
        }
        if (config.get(VIEW_TYPE_KEY) != null) {
            applyViewType(ViewType.fromPropertiesString(config.get(VIEW_TYPE_KEY)));
        }
        String id = config.get(CONNECTION_KEY);
        if (id == null) {
            return;
        }
        Connection2 connection = appController.findConnection(UUID.fromString(id));
        if (connection == null) {
            Logger.info("Connection {} of a restored {} tab is not open", id, config.getType());
            return;
        }
        onBound.accept(connection);
    }

    // Life cycle hooks of the tab, for subclasses

    public void onOpen() {
    }

    public void onClose() {
    }

    public void onDispose() {
    }

    public void onBusyChanged(boolean busy) {
    }

    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        onEnabledChanged(enabled);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onFocus() {
    }

    public void onBlur() {
    }

    public void onLoad() {
    }

    public void onUnload() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onInit() {
    }

    public void onNameEdited(DocumentNode source, String oldName) {
    }

    public void onValueEdited(DocumentNode source, FieldType type, Object oldValue) {
    }

    public void onFieldAdded(DocumentNode source, List path, int insertAt, String name, FieldType type, Object value, DocumentScope scope) {
    }
}
