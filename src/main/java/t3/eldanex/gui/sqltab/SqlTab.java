/*
 * Hosts an SQL editor tab over a MongoDB connection: the user writes SQL, runs or explains the
 * statement at the caret or in the selection, and sees documents, the statement text, generated
 * query code and an explain plan in a results folder. Editor text is parsed by CollectionView into
 * one DocsViewPanel, wrapped in an SqlTabState, and its results model is kept in currentItem.
 * runResults then either hands a ParsedQuery to the embedded documents panel or opens a
 * DataSource2 cursor on a background task and builds a fresh aggregate panel for it. Shared state
 * covers the script file flags, the bookmark held by queryHistoryModel, the proposal client and
 * focusArea, which drives tab traversal. Construction order matters: the info bar must exist
 * before the proposal source, and the toolbar before the editor. A restored tab is rebuilt from
 * getSettings output and gets its connection asynchronously.
 */
package t3.eldanex.gui.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import eldanex.gui.DatabaseInfoBar;
import eldanex.gui.QueryLoadToolItem;
import eldanex.gui.CollectionType;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.actions.QueryEditorState;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.actions.TreeOwner;
import t3.eldanex.gui.bookmarks.BaseNode;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.bookmarks.PreferenceContentProvider;
import t3.eldanex.gui.events.AlwaysShowAuthDbListener;
import t3.eldanex.gui.editor.HintBar;
import t3.eldanex.gui.editor.sync.ToggleSync;
import t3.eldanex.gui.codegen.QueryCodePanel;
import t3.eldanex.gui.codegen.QueryTab;
import t3.eldanex.gui.tour.ResultsPanelRegistry;
import t3.eldanex.mongodb.proposals.sql.DocumentService;
import t3.eldanex.mongodb.proposals.sql.DocumentStream;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.CloseConfirmation;
import app.utils.ConnectionSelectedAction;
import app.utils.DocUrls;
import app.utils.DocumentResult;
import app.utils.EditionFeature;
import app.utils.FeatureAware;
import app.utils.ImportContext;
import app.utils.RefreshableTab;
import app.utils.ScriptKind;
import app.utils.TabKind;
import app.utils.TabTitles;
import app.utils.TextUtils;
import t3.utils.telemetry.Telemetry;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewCallback;
import app.utils.docsview.DocumentToolbarModel;
import t3.utils.docsview.DocsViewBase;
import app.utils.docsview.KeyBuilder;
import t3.utils.docsview.live.LiveCursorView;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.errors.ParseError;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.export.ExportFormat;
import app.utils.gui.Dismissable;
import app.utils.gui.FocusArea;
import app.utils.gui.ScriptHost;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.plan.ExplainMode;
import t3.utils.plan.ui.ExplainPanel;
import t3.utils.plan.ui.PanelMode;
import t3.utils.history.gui.SavedQueryType;
import t3.utils.history.gui.HistoryContainer;
import t3.utils.queries.saved.dialogs.SaveChoiceDialog;
import t3.utils.savedqueries.bookmarks.model.BookmarkEditResult;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.history.gui.SavedQueriesTab;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertiesSaveListener;
import app.utils.uuid.ToolbarSetting;
import t3.utils.actions.ActionIdBinder;
import t3.utils.keys.KeyBindings;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.sql.parser.CollectionView;
import t3.utils.sql.parser.DocsViewPanel;
import t3.utils.sql.parser.SqlIdentifiers;
import t3.utils.sql.parser.context.QueryClient;
import t3.utils.sql.parser.context.QueryTarget;
import t3.utils.sql.parser.errors.SqlParseException;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.document.DocumentTab;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.ProgressPanel;
import t3.utils.widgets.SplitPanel;
import t3.utils.widgets.TabFolderPanel;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.ComboField;

/**
 * UI for running SQL statements.
 * Encapsulates event processing and content display.
 */

public final class SqlTab extends CollectionHandler
        implements TreeOwner, AlwaysShowAuthDbListener, ConnectionSelectedAction, DocsViewCallback, Dismissable,
                   ScriptHost, ImportContext, RefreshableTab, FeatureAware, DocumentTab {

    /**
     * Serves both as the key passed to setTabKey and as the title prefix returned by
     * getTitlePrefix.
     */
    private final String SQL_PREFIX = "SQL: ";

    /**
     * Holds the same folder as resultsFolder, assigned inside createResultsFolder before the
     * constructor assigns resultsFolder.
     */
    protected TabFolderPanel resultTabs;
    private DatabaseInfoBar browser;
    /**
     * Static, so one history store is shared by every SQL tab; runStatement records each statement
     * it runs here before executing it.
     */
    private static SqlHistoryStore historyBookmarks = SqlHistoryStore.getInstance();
    /**
     * Store of saved SQL bookmarks; isSavedBookmark decides "already saved" purely by whether this
     * manager holds a resource with the bookmark's id.
     */
    private static final BookmarkManager bookmarkType = BookmarkManager.archiveManager;

    private ToolItem newButton;
    ToolItem saveButton;
    private ToolItem historyButton;
    final TabOpener appWindow;
    QueryCodePanel queryCodePanel;
    private ScriptEditor sqlEditor;
    private final TabFolderPanel resultsFolder;
    CTabItem resultsTab;
    private Composite resultsHost;
    /**
     * Switches resultsHost between queryResults, a ProgressPanel while an aggregate query runs,
     * and aggregatePlaceholder, which holds the aggregate results panel.
     */
    private StackLayout resultsLayout;
    /**
     * Null until the first aggregate query finishes; each later aggregate run disposes it and
     * builds a new one.
     */
    private LiveCursorView aggregateResults;
    private DocumentToolbarModel queryResults;
    private Composite aggregatePlaceholder;
    private ScriptEditor queryCodeEditor;

    private CTabItem explainTab;
    ExplainPanel explainPanel;
    /**
     * Results model of the statement last run (explaining does not change it); runResults and
     * getResultsView choose their path by its runtime type.
     */
    private DocsQuery currentItem = null;
    /**
     * Cleared by runQuery and set at the end of runResults, so reselecting the Result tab or
     * calling getResultsView again does not rerun the same query.
     */
    private boolean resultsPending;
    /**
     * Written on the UI thread before the background task starts, and read later by the task's UI
     * callback to fill the status panel.
     */
    private LocalDateTime runStartTime;

    //sql script settings
    private String scriptPath = null;
    /**
     * True when the tab is bound to a file on disk; applySavedBookmark and newScript clear it when
     * the tab switches to a bookmark or a blank script.
     */
    private boolean scriptSaved = false;
    /**
     * Set by every text modification, including programmatic setText, so code that loads text
     * clears it again afterwards.
     */
    private boolean scriptModified = false;

    /**
     * True after explainStatement and false after runStatement.
     */
    boolean explainMode = false;
    /**
     * Becomes RESULTS_TAB while the results folder is activated; selectNextTab, selectPreviousTab
     * and getActiveTabFolder act only in that state.
     */
    FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
    private StyledText sqlText;
    private ToolItem runItem;
    private ToolItem explainItem;

    /**
     * Syncs the toggle item in the hint bar with showProposals; it is assigned only when the hint
     * bar is alive in initProposals.
     */
    private Runnable proposalsRefresher;
    /**
     * Content-assist processor handed to the SQL editor; it is built before createEditor because
     * the ScriptEditor constructor takes it.
     */
    private DocumentStream queryStreamSource;
    private boolean showProposals;
    /**
     * Client whose target (connection, database, collection) feeds proposals; reconnect retargets
     * it and runQuery updates its collection.
     */
    private QueryClient connectionStream;

    private HintBar editorToolbar;
    private final QueryEditorState queryHistoryModel;
    ToolBar toolBar;
    private Composite editorPanel;
    private Composite resultsPanel;
    private static final String TAB_KEY = "SqlTab";

    /**
     * Public entry for a new tab: builds it with the feature tour allowed, then fires a state
     * change so listeners see the finished tab.
     */
    public static SqlTab create(Composite parent, int style, Connection2 connection, String database, String collection, TabOpener appWindow, ComboField tabItem)  {
        SqlTab sqlTab = new SqlTab(parent, style, connection, database, collection, appWindow, tabItem, false);
        sqlTab.fireStateChanged();
        return sqlTab;
    }

    /**
     * Builds the whole tab in a fixed order. The info bar comes first because createProposalSource
     * and getDatabaseName read it. The toolbar comes before the editor because setting the default
     * text fires the modify listener, which ends in updateToolItems on runItem and explainItem.
     * The proposal source comes before the editor, which takes it. The skipFeatureTour flag
     * separates restored tabs from new ones.
     */
    private SqlTab(Composite parent, int style, Connection2 connection, final String database, final String collection, TabOpener appWindow, ComboField tabItem, boolean skipFeatureTour) {
        super(parent, style, connection);
        Preconditions.checkNotNull(database, "database");
        Preconditions.checkNotNull(appWindow, "app window");
        tabItem.setControl(this);
        //store model with tab controller object
        queryHistoryModel = new QueryEditorState(this, tabItem);
        setTabKey(SQL_PREFIX);
        this.appWindow = appWindow;
        showProposals = AppSettings.getInstance().isAutoActivationStatusOnSqlTab();
        setLayout(GridLayoutBuilder.create().build());
        // Registers with the main window's view tree and removes the registration on dispose, so
        // it lives exactly as long as this widget.
        TabOpener.getInstance().getViewTree().register(this);
        addDisposeListener(t -> TabOpener.getInstance().getViewTree().unregister(this));

        createInfoBar(this, database, collection);
        WidgetUtils.applyBackground(this);

        createToolBar(this);
        SplitPanel split = new SplitPanel(this, SWT.VERTICAL);
        split.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // showProposals already holds the global default read from AppSettings above, so new tabs
        // start with the last chosen proposal mode.
        this.queryStreamSource = new DocumentStream(createProposalSource(), showProposals);

        createEditor(split, collection);

        resultsPanel = new Composite(split, SWT.NONE);
        resultsPanel.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 0, 8).build());

        resultsFolder = createResultsFolder(resultsPanel);
        resultsFolder.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        resultsFolder.addSelectionListener(new BulkActionListener(this));

        // Editor and results share the vertical split in a 2:3 ratio.
        split.setWeights(new int[] {2, 3});
        split.setSashWidth(WidgetUtils.scale(8));
        // Deferred with asyncExec so the focus request runs after the current event and layout
        // work finish.
        WidgetUtils.asyncExec(sqlEditor, sqlEditor::setFocus);
        // Clears the modified flag that the default "select * from …" text set through the modify
        // listener in createEditor.
        setScriptModified(false);

        updateToolItems();
        // Re-binds the run and explain hints whenever a settings save includes the
        // "shortcutManager" key, so shown shortcuts follow key-binding changes; the listener runs
        // on the UI thread.
        PropertiesSaveListener sl = (keys) -> {
            WidgetUtils.runOnUiThread(this, () -> {
                if (keys.contains("shortcutManager")) {
                    updateToolItems();
                }
            });
        };
        AppSettings.getInstance().addSaveListener(sl);
        // Removes the listener on dispose; AppSettings is a singleton and would otherwise keep
        // calling into a disposed tab.
        addDisposeListener(t -> AppSettings.getInstance().removeSaveListener(sl));

        tabItem.setShowClose(true);

        tabItem.setControl(this);
        attachToTab();
        initTutorialAndProposals();
        if (!skipFeatureTour) {
            showFeatureTour();
        }
    }

    /**
     * Shows the tour only when the FeatureTour toolbar setting is not "A" and the stored counter
     * "feature_tour_sql_tab" is not 1. The counter is written before the tour starts, so the tour
     * appears at most once per settings store. It then registers five steps, 0 to 4: intro,
     * editor, toolbar, results and finish. Steps with a widget highlight that widget; intro and
     * finish pass null.
     */
    private void showFeatureTour() {
        String featureTourSetting = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.FeatureTour);
        if (featureTourSetting.equals("A")) {
            return;
        }
        int n = AppSettings.getInstance().getAppSettingsStore().getInt("feature_tour_sql_tab");
        if (n == 1) {
            return;
        }
        AppSettings.getInstance().getAppSettingsStore().setInt("feature_tour_sql_tab", 1);
        ResultsPanelRegistry.init(getShell());
        ResultsPanelRegistry.getInstance().showIntro();
        getShell().addControlListener(new ControlRefreshListener(this));
        ResultsPanelRegistry.getInstance().addStep(0, () -> ResultsPanelRegistry.getInstance().showIntro(), null);
        ResultsPanelRegistry.getInstance().addStep(1, () -> ResultsPanelRegistry.getInstance().highlightEditor(editorPanel), editorPanel);
        ResultsPanelRegistry.getInstance().addStep(2, () -> ResultsPanelRegistry.getInstance().highlightToolBar(toolBar), toolBar);
        ResultsPanelRegistry.getInstance().addStep(3, () -> ResultsPanelRegistry.getInstance().highlightResults(resultsPanel), resultsPanel);
        ResultsPanelRegistry.getInstance().addStep(4, () -> ResultsPanelRegistry.getInstance().showFinish(), null);
    }

    /**
     * Nests two composites: the outer one gives an 8-pixel side margin, the inner one (the
     * editorPanel field, used by tour step 1) has a 1-pixel margin inside which its paint listener
     * draws a border. The local variable shadows the field, so this.editorPanel always means the
     * inner one.
     */
    private void createEditor(Composite parent, String collection) {
        Composite editorPanel = new Composite(parent, SWT.NONE);
        editorPanel.setLayout(GridLayoutBuilder.create().margins(8, 0).build());
        GridLayout gridLayout = GridLayoutBuilder.create().margins(1, 1).build();
        this.editorPanel = new Composite(editorPanel, SWT.NONE);
        this.editorPanel.setLayout(gridLayout);
        this.editorPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        this.editorPanel.addPaintListener(e -> WidgetUtils.paintBorder(e.gc, this.editorPanel));

        //sql text editor
        sqlEditor = new ScriptEditor(this.editorPanel, SWT.NONE, EditorLanguage.SQL, 6, queryStreamSource);
        sqlEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        sqlEditor.addTextFocusListener(new TopLevelFocusListener(this));
        setWidgetId(sqlEditor, "sqlEditor");

        editorToolbar = new HintBar(this.editorPanel, sqlEditor, 10);

        sqlText = sqlEditor.getViewer().getTextWidget();
        // Any change to the text, typed or set programmatically, marks the script modified and
        // refreshes the tool item hints.
        sqlText.addModifyListener(a -> {
            setScriptModified(true);
            updateToolItems();
        });
        KeyBindings bindings = createCommandBindings();
        // Binds run, explain and new-script commands (see createCommandBindings) directly on the
        // text widget.
        KeyListenerFactory.install(sqlText, bindings);
        sqlText.addSelectionListener(new ShowDetailsListener(this));
        if (!StringUtils.isBlank(collection)) {
            // wrap names that are not plain identifiers in brackets
            String tableReference = SqlIdentifiers.isPlainIdentifier(collection) ? collection : "[" + collection + "]";
            sqlText.setText("select *\nfrom " + tableReference  + ";\n");
            // Places the caret at offset 8, right after "select *", so the user can edit the
            // column list straight away.
            sqlText.setCaretOffset("select *".length());
        }

        Menu scriptMenu = sqlEditor.getContextMenu();
        scriptMenu.addMenuListener(new SqlTabHost(this, scriptMenu));
    }

    /**
     * Creates the query client with null, points it at the connection, database and collection
     * currently in the info bar, keeps it in connectionStream for later retargeting, and wraps it
     * in the service that produces proposals.
     */
    private DocumentService createProposalSource() {
        this.connectionStream = new QueryClient(null);
        this.connectionStream.setTarget(new QueryTarget(getConnection(), getDatabaseName(), browser.getCollection()));
        return new DocumentService(connectionStream);
    }

    public DatabaseInfoBar getBrowser() {
        return browser;
    }

    /**
     * Retargets the existing client to the current connection, database and collection. Only when
     * no client exists does it build a new proposal source and install it as the editor's
     * content-assist processor.
     */
    public void reconnect() {
        if (connectionStream != null) {
            connectionStream.setTarget(new QueryTarget(getConnection(), getDatabaseName(), browser.getCollection()));
        } else {
            this.queryStreamSource = new DocumentStream(createProposalSource(), showProposals);
            sqlEditor.setContentAssistProcessor(queryStreamSource);
        }
    }

    /**
     * Rebuilds a tab from settings written by getSettings: no connection yet and no feature tour.
     * Run and explain stay disabled until restoreConnection finds the connection. The selected
     * results tab, the loaded query, the script text and flags, and the proposal mode are restored
     * next. "style" must be an Integer, and database and collection must be non-null, which
     * saveConnectionInfo ensures by storing empty strings.
     */
    SqlTab(SqlTabFeature settings, ArgumentMap configuration) {
        this((Composite) configuration.get("parent"), ((Integer) settings.get("style")).intValue(), null,
                (String) settings.get("connectionInfo.database"), (String) settings.get("connectionInfo.collection"),
                (TabOpener) configuration.get("appWindow"), (ComboField) configuration.get("tabItem"), true);
        beginRestore();
        restoreSelectedResultsTab(settings);
        restoreLoadedQuery(settings);
        this.restoreScriptState(settings);
        // Overrides the global proposal default from AppSettings only when the settings hold a
        // stored value.
        if (settings.get("showAutomaticProposals") != null) {
            this.showProposals = (Boolean) settings.get("showAutomaticProposals");
            this.queryStreamSource.setAutoProposals(showProposals);
        }
        proposalsRefresher.run();
        // After the connection is attached, connects the info bar, redraws the parent and
        // retargets the proposal client to the restored database and collection.
        this.restoreConnection(settings, (connection) ->  {
            this.browser.connect(connection);
            this.getParent().redraw();
            this.reconnect();
        });
    }

    @Override
    public void setDatabaseTitle(final String collectionName) {
        ComboField tab = getItem();
        if (WidgetUtils.isNullOrDisposed(tab)) {
            return;
        }
        StyledString name = new StyledString();
        name.append(getTitlePrefix());
        name.append(Connection2.databaseLabel(getConnection(), getDatabaseName()));
        if (AppSettings.getInstance().isShowCollectionInTitle() && !Strings.isNullOrEmpty(collectionName)) {
            name.append(".");
            name.append(Connection2.formatCollection(getConnection(), getDatabaseName(), collectionName));
        }
        tab.setStyledText(name);
        tab.setStyledToolTip(name);
        updateTitle();
    }

    /**
     * Puts the database info bar in its own full-width row with 8-pixel side margins; the browser
     * field it fills is the source for getDatabaseName and getCollectionName.
     */
    private void createInfoBar(Composite parent, String database, String collection) {
        Composite controlsPanel = new Composite(parent, SWT.NONE);
        controlsPanel.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 5, 5).build());
        controlsPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        browser = DatabaseInfoBar.open(controlsPanel, getConnection(), database, collection, CollectionType.COLLECTION, Optional.empty());
        browser.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    }

    /**
     * Lays out, left to right: Run, a spacer, Explain, a separator, New, a spacer, the load item,
     * the Save drop-down and, with the saved-queries feature, a History button. Run and Explain
     * get their icons and hints later in updateToolItems.
     */
    private void createToolBar(Composite parent) {
        Composite toolBarPanel = new Composite(parent, SWT.NONE);
        toolBarPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        GridLayout gridLayout = GridLayoutBuilder.noMargins().numColumns(6).spacing(0, 0).margins(8, 5).build();
        toolBarPanel.setLayout(gridLayout);
        toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(toolBarPanel);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run statement");
        runItem.addSelectionListener(new RunActionListener(this));

        WidgetUtils.addSpacer(toolBar, 4);

        explainItem = new ToolItem(toolBar, SWT.PUSH);
        explainItem.setText("Explain statement");
        explainItem.addSelectionListener(new ExecuteListener(this));

        WidgetUtils.addSeparator(toolBar);

        newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setText("New");
        newButton.setImage(IconFactory.getImage(IconName.DocumentAdd));
        ActionIdBinder.bind(newButton, "New query", CommandId.SQL_NEW_SCRIPT);
        newButton.addSelectionListener(new ExportListener(this));

        WidgetUtils.addSpacer(toolBar, 4);

        // The popup menu is parented to the shell rather than to this tab, so it is disposed
        // explicitly with the tab; MenuRebuildListener fills it each time it is shown.
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> menu.dispose());
        WidgetUtils.attachMenu(toolBar, menu);
        menu.addMenuListener(new MenuRebuildListener(this, menu));

        // Gives the load drop-down three callbacks: open the bookmarks dialog, open a file, or
        // open a chosen bookmark, which must be an SqlBookmark.
        new QueryLoadToolItem(toolBar, bookmarkType, this::loadQuery, this::loadFile, bookmark -> openBookmark((SqlBookmark) bookmark));
        boolean availableUltimate = AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY);

        saveButton = new ToolItem(toolBar, SWT.DROP_DOWN);
        // Without the saved-queries feature the same button is labelled as a file save.
        saveButton.setText(availableUltimate ? "Save query" : "Save file");
        saveButton.setImage(IconFactory.getImage(IconName.Save));
        saveButton.addSelectionListener(new DropdownMenuListener(this, menu));
        ActionIdBinder.bind(saveButton, "Save the current query", CommandId.MAIN_MENU_QUERY_SAVE_QUERY);

        if (AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            WidgetUtils.addSpacer(toolBar, 4);
            historyButton = new ToolItem(toolBar, SWT.NONE);
            historyButton.setImage(IconFactory.getImage(IconName.History));
            historyButton.setText("Query history");
            historyButton.setToolTipText("Search query history");
            historyButton.addSelectionListener(new ReloadListener(this));
        }
    }

    /**
     * Focuses the editor, then loads the bookmark and runs it immediately.
     */
    private void openBookmark(SqlBookmark bookmark) {
        sqlText.setFocus();
        loadBookmark(bookmark, true);
    }

    /**
     * Adds a "Load query" entry only when the edition has saved queries and history; otherwise the
     * menu gets no entry.
     */
    final void addLoadQueryItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        ToggleButton loadQueryItem = new ToggleButton(menu, SWT.NONE);
        loadQueryItem.setText("&Load query");
        loadQueryItem.setImage(IconFactory.getImage(IconName.Open));
        loadQueryItem.addListener(SWT.Selection, event -> loadQuery());
        ActionIdBinder.bind(loadQueryItem, CommandId.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    @Override
    public void loadQuery() {
        showBookmarks();
    }

    private void addLoadFileItem(Menu menu) {
        ToggleButton loadFile = new ToggleButton(menu, SWT.NONE);
        loadFile.setText("&Load file");
        loadFile.setImage(IconFactory.getImage(IconName.OpenFile));
        loadFile.addListener(SWT.Selection, event -> loadFile());
        ActionIdBinder.bind(loadFile, CommandId.MAIN_MENU_FILE_OPEN_FILE);
    }

    /**
     * Requires the SQL query feature. It resets the focus area so file commands target this tab,
     * then lets the main window prompt for a file and load it through the ImportContext methods
     * such as loadScript.
     */
    private void loadFile() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SQL_QUERY)) {
            return;
        }
        focusArea = FocusArea.TOP_LEVEL_TAB;
        appWindow.promptAndOpen((ImportContext) this);
    }

    final void addSaveQueryItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        ToggleButton saveQueryItem = new ToggleButton(menu, SWT.NONE);
        saveQueryItem.setText("&Save query");
        saveQueryItem.setImage(IconFactory.getImage(IconName.Save));
        // Selecting this entry saves the query through isSingleQueryLoaded.
        saveQueryItem.addListener(SWT.Selection, event -> isSingleQueryLoaded());
        ActionIdBinder.bind(saveQueryItem, CommandId.MAIN_MENU_QUERY_SAVE_QUERY);
    }

    @Override
    public boolean isSingleQueryLoaded() {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        return saveQuery(SaveTrigger.QUERY_SAVE_BUTTON);
    }

    @Override
    public boolean saveQuery(final SaveTrigger trigger) {
        SqlBookmark currentQuery = createCurrentItem();
        if (currentQuery == null) {
            return false;
        }
        SqlBookmark current = (SqlBookmark) queryHistoryModel.getQuery();
        if (isSavedBookmark(current)) {
            boolean saveQueryInFile;
            switch (SaveChoiceDialog.open(getShell(), current.getDisplayName(), SqlBookmark.getTypeLabel())) {
                case CANCEL:
                    saveQueryInFile = false;
                    break;
                case SAVE:
                    saveQueryInFile = updateBookmark(current, currentQuery, trigger);
                    break;
                default:
                    saveQueryInFile = saveNewBookmark(currentQuery, false, trigger);
                    break;
            }
            return saveQueryInFile;
        } else {
            return saveNewBookmark(currentQuery, false, trigger);
        }
    }

    final void addSaveQueryAsItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        ToggleButton saveQueryAsItem = new ToggleButton(menu, SWT.NONE);
        saveQueryAsItem.setText("&Save query as");
        saveQueryAsItem.setImage(IconFactory.getImage(IconName.SaveAs));
        saveQueryAsItem.addListener(SWT.Selection, event -> isReadOnlyView());
        ActionIdBinder.bind(saveQueryAsItem, CommandId.MAIN_MENU_QUERY_SAVE_QUERY_AS);
    }

    @Override
    public boolean isReadOnlyView() {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        SqlBookmark sqlBookmark = createCurrentItem();
        if (sqlBookmark == null) {
            return false;
        }
        SqlBookmark tabSqlBookmark = (SqlBookmark) queryHistoryModel.getQuery();
        if (isSavedBookmark(tabSqlBookmark)) {
            sqlBookmark.setParentId(tabSqlBookmark.getParentId());
            sqlBookmark.setName(tabSqlBookmark.getName());
        }
        return saveNewBookmark(sqlBookmark, isSavedBookmark(tabSqlBookmark), SaveTrigger.QUERY_SAVE_AS_BUTTON);
    }

    /**
     * Null-safe: a null bookmark or one whose id the bookmark manager does not hold, such as a
     * history entry, counts as not saved.
     */
    public boolean isSavedBookmark(SqlBookmark current) {
        return current != null && bookmarkType.hasResource(current.getId());
    }

    final void addSaveFileItem(Menu menu) {
        ToggleButton saveFileItem = new ToggleButton(menu, SWT.NONE);
        saveFileItem.setText("&Save file");
        saveFileItem.setImage(IconFactory.getImage(IconName.SaveAsFile));
        saveFileItem.addListener(SWT.Selection, event -> saveFile());
        ActionIdBinder.bind(saveFileItem, CommandId.MAIN_MENU_FILE_SAVE_FILE);
    }

    /**
     * Resets the focus area and asks the main window to save this tab; the main window works
     * through getScriptPath, getScriptText and saveScript.
     */
    final void saveFile() {
        focusArea = FocusArea.TOP_LEVEL_TAB;
        TabOpener.getInstance().save(this);
    }

    final void addSaveFileAsItem(Menu menu) {
        ToggleButton saveFileItem = new ToggleButton(menu, SWT.NONE);
        saveFileItem.setText("&Save file as");
        saveFileItem.setImage(IconFactory.getImage(IconName.SaveAsFile));
        saveFileItem.addListener(SWT.Selection, event -> saveFileAs());
        ActionIdBinder.bind(saveFileItem, CommandId.MAIN_MENU_FILE_SAVE_FILE_AS);
    }

    private void saveFileAs() {
        focusArea = FocusArea.TOP_LEVEL_TAB;
        TabOpener.getInstance().saveAs(this);
    }

    private void initTutorialAndProposals() {
        initProposals();
        initTutorialLink();
    }

    /**
     * Runs only if the user agrees to discard changes. Clearing the text fires the modify
     * listener, so the flags are reset afterwards to leave an unmodified, unsaved script with no
     * path, and the model's bookmark and name are dropped.
     */
    final void newScript() {
        if (confirmDiscardChanges()) {
            sqlEditor.setText("");
            setScriptSaved(false);
            setScriptModified(false);
            setScriptPath(null);
            model().clearQuery();
            model().clearName();
            fireStateChanged();
            updateActions();
        }
    }

    /**
     * Adds the tutorial link, which opens the SQL tutorial URL in the system's default program;
     * skipped if the hint bar was disposed.
     */
    private void initTutorialLink() {
        if (WidgetUtils.isAlive(editorToolbar)) {
            editorToolbar.setLinkText("Querybox SQL Tutorial");
            editorToolbar.addLinkListener(SWT.Selection, event -> Program.launch(DocUrls.SQL_TUTORIAL.getUrl()));
        }
    }

    /**
     * Binds the hint bar's toggle to showProposals through ToggleSync and runs the refresher once,
     * so the toggle shows the current mode before any click.
     */
    void initProposals() {
        if (WidgetUtils.isAlive(editorToolbar)) {
            editorToolbar.setHintText("Use SQL Query to auto-suggest hints as you type");
            proposalsRefresher = ToggleSync.sync(editorToolbar.getToggleItem(), () -> showProposals);
            proposalsRefresher.run();
            editorToolbar.addToggleListener(SWT.Selection, event -> toggleProposals());
        }
    }

    /**
     * Flips proposal auto-activation for this tab and also stores it as the global default that
     * new SQL tabs read in their constructor.
     */
    private void toggleProposals() {
        showProposals = !showProposals;
        AppSettings.getInstance().setAutoActivationStatusOnSqlTab(showProposals);
        queryStreamSource.setAutoProposals(showProposals);
        proposalsRefresher.run();
        updateActions();
    }

    /**
     * Returns a new node on each call, keyed by the SQL tab's preference store key; setScriptPath
     * writes the current path there.
     */
    private BaseNode getStore() {
        return new BaseNode(PreferenceContentProvider.SQLTAB.getStoreKey());
    }

    public void showHistory() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        // true selects history mode in createBookmarkDialog.
        createBookmarkDialog(true).open();
    }

    /**
     * Both the SQL feature and the saved-queries feature must be available, checked in that order.
     */
    public void showBookmarks() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SQL_QUERY)) {
            return;
        }
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createBookmarkDialog(false).open();
    }

    /**
     * Opens the saved-queries window on the SQL tab, as history when showHidden is true and as
     * bookmarks otherwise. Opening an entry calls loadBookmark, and the save callback acts only on
     * SqlBookmark instances, saving them as new bookmarks.
     */
    private HistoryContainer createBookmarkDialog(boolean showHidden) {
        return new HistoryContainer(getShell(), SavedQueriesTab.SQL_TAB, showHidden ? SavedQueryType.HISTORY : SavedQueryType.BOOKMARK,
                Optional.empty(), historyBookmarks, bookmarkType,
                this::loadBookmark,
                null,
                (SaveTrigger trigger, OpenTarget bookmark) -> {
                    if (bookmark instanceof SqlBookmark) {
                        saveNewBookmark((SqlBookmark) bookmark, false, trigger);
                    }
                });
    }

    /**
     * Logs a bookmark run only when the tab holds a bookmark, and reports whether the editor text
     * has been edited away from that bookmark's query.
     */
    public void logBookmarkRun() {
        SqlBookmark sqlBookmark = (SqlBookmark) queryHistoryModel.getQuery();
        if (sqlBookmark != null) {
            Telemetry.INSTANCE.logBookmarkExecuted(SavedQueriesTab.SQL_TAB.getTabName(), !sqlBookmark.isSameQuery(createCurrentItem()));
        }
    }

    /**
     * Does nothing if the editor is gone, the bookmark is null or the user keeps unsaved changes.
     * Otherwise it replaces the text, puts the caret at the end (a 30-character query gives range
     * 30..30), makes the bookmark the tab's current query without marking it dirty, and runs it
     * when runQuery is true.
     */
    public void loadBookmark(final OpenTarget bookmark, boolean runQuery) {
        if (WidgetUtils.isNullOrDisposed(sqlEditor) || bookmark == null) {
            return;
        }
        if (!confirmDiscardChanges()) {
            return;
        }
        sqlEditor.setText(bookmark.getQueryText());
        int length = sqlEditor.getText().length();
        sqlEditor.selectRange(length, length);
        applySavedBookmark((SqlBookmark) bookmark, false);
        updateActions();
        if (runQuery) {
            runStatement();
        }
    }

    /**
     * The first argument is the stored bookmark and the second the editor snapshot: the snapshot
     * takes the stored bookmark's id, parent id and name so the manager updates that same entry.
     * The snapshot then becomes the tab's bookmark, marked dirty, even if the save fails. A notice
     * appears only on success, and the return value is that success flag.
     */
    private boolean updateBookmark(final SqlBookmark newBookmark, final SqlBookmark currentBookmark, SaveTrigger trigger) {
        currentBookmark.setId(newBookmark.getId());
        currentBookmark.setParentId(newBookmark.getParentId());
        currentBookmark.setName(newBookmark.getName());
        currentBookmark.markModified();

        final BookmarkEditResult saveResult = bookmarkType.update(newBookmark, currentBookmark);
        Telemetry.INSTANCE.logBookmarkEdited(SavedQueriesTab.SQL_TAB, trigger, saveResult);
        applySavedBookmark(currentBookmark, true);
        if (saveResult.isSaved()) {
            NotificationManager.INSTANCE.showNotice(getShell(), NotificationType.INFO, currentBookmark.getLabel() + " has been successfully updated.");
        }
        return saveResult.isSaved();
    }

    /**
     * Saves through the dialog a new bookmark built from the query text alone, so other fields of
     * the argument are not carried over; on success the dialog passes the result to
     * applySavedBookmark. Returns the dialog's result.
     */
    private boolean saveNewBookmark(final SqlBookmark newBookmark,
                              boolean metaDataOnly, SaveTrigger trigger) {
        SqlBookmark sqlBookmark = SqlBookmark.create(newBookmark.getQueryText(), new AtomicBoolean());
        return SaveQueryDialog.showSaveQuery(getShell(), sqlBookmark, metaDataOnly, trigger, SavedQueriesTab.SQL_TAB, this::applySavedBookmark);
    }

    public OpenTarget getCurrentQuery() {
        return queryHistoryModel.getQuery();
    }

    /**
     * Marks the model dirty only when asked; a false flag leaves any earlier dirty state as the
     * model holds it.
     */
    private void setCurrentBookmark(SqlBookmark item, boolean modified) {
        queryHistoryModel.setQuery(item);
        if (modified) {
            queryHistoryModel.markDirty();
        }
    }

    /**
     * Detaches the tab from any file before adopting the bookmark, so a tab is bound to either a
     * file or a bookmark; setScriptPath(null) also writes null to the store.
     */
    private void applySavedBookmark(SqlBookmark item, boolean modified) {
        setScriptSaved(false);
        setScriptModified(false);
        setScriptPath(null);

        setCurrentBookmark(item, modified);

        fireStateChanged();
    }

    /**
     * Snapshots the editor text with the current time; returns null if the text widget is gone,
     * and every caller treats null as nothing to save.
     */
    private SqlBookmark createCurrentItem() {
        if (WidgetUtils.isNullOrDisposed(sqlText)) {
            Logger.warn("Text edit is null or disposed, cannot create SQLItem");
            return null;
        }
        return new SqlBookmark(sqlText.getText(), Instant.now());
    }

    /**
     * Only the results folder is offered, and only while it has focus and holds tabs; otherwise
     * null.
     */
    @Override
    public CTabFolder getActiveTabFolder() {
        if (this.focusArea == FocusArea.RESULTS_TAB) {
            if (this.resultsFolder.getItemCount() == 0) {
                return null;
            }
            return this.resultsFolder;
        }
        return null;
    }

    /**
     * Builds four results tabs: "Result", a stack host that switches between the documents panel
     * and aggregate output; "SQL Query", showing the statement last run; "Query Code"; and
     * "Explain". It also wires the listeners that track selection and focus. The folder is stored
     * in resultTabs here and returned for resultsFolder.
     */
    private TabFolderPanel createResultsFolder(final Composite parent) {
        TabFolderPanel tabFolder = this.resultTabs = new TabFolderPanel(parent, true);

        this.resultsHost = new Composite(tabFolder, SWT.NONE);
        this.resultsLayout = new StackLayout();
        resultsHost.setLayout(resultsLayout);

        this.queryResults = new SqlResultsPanel(this, this.resultsHost, KeyBuilder.SQL_QUERY, this.appWindow.getMongoService(), this.getConnection(), AppSettings.getInstance().getDefaultDocumentsView(), EditionFeature.SQL_QUERY);
        this.queryResults.setEmbedded(true);

        this.aggregatePlaceholder = new Composite(resultsHost, SWT.NONE);
        this.aggregatePlaceholder.setLayout(GridLayoutBuilder.noMargins().build());

        // The documents panel is on top until an aggregate query runs.
        resultsLayout.topControl = queryResults;


        //tabs
        this.resultsTab = this.resultTabs.addItemAtEnd("Result", this.resultsHost);

        // runQuery writes each run statement here, and storeHistoryState reads it back when saving
        // settings.
        this.queryCodeEditor = new ScriptEditor(this.resultTabs, SWT.NONE, EditorLanguage.JAVA_JSON, 5);
        this.resultTabs.addItem("SQL Query", "The SQL query that was run.", queryCodeEditor);

        this.queryCodePanel = new QueryCodePanel(this.resultTabs, 0, QueryTab.SQL_TAB);
        this.queryCodePanel.setLayout(GridLayoutBuilder.noMargins().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 0,0).build());
        this.queryCodePanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
        this.queryCodePanel.setEditorLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
        this.queryCodePanel.restoreLanguageSelection();
        this.queryCodePanel.createCodeView();
        this.queryCodePanel.updateCode();
        this.resultTabs.addItem("Query Code", "The equivalent query code in the selected language.", this.queryCodePanel);

        explainPanel = new GuardedResultsTab(this, resultTabs, PanelMode.SQL_TAB);
        explainTab = this.resultTabs.addItemAtEnd("Explain", explainPanel);

        tabFolder.addSelectionListener(new ResultTabSelectionListener(this));

        tabFolder.setSelection(resultsTab);
        WidgetUtils.styleTabFolder(tabFolder);

        tabFolder.addFocusListener(new ResultsFocusListener(this));

        tabFolder.addSelectionListener(new ItemSelectListener(this));
        // focusArea follows activation: RESULTS_TAB while the folder is active, TOP_LEVEL_TAB once
        // it is deactivated.
        tabFolder.addListener(SWT.Activate, event -> {
            if (event.type == SWT.Activate) {
                this.focusArea = FocusArea.RESULTS_TAB;
            }
        });
        tabFolder.addListener(SWT.Deactivate, event -> {
            if (event.type == SWT.Deactivate) {
                this.focusArea = FocusArea.TOP_LEVEL_TAB;
            }
        });

        return tabFolder;
    }

    /**
     * Maps the three SQL editor commands to run, explain and new script; the bindings are
     * installed on the text widget in createEditor.
     */
    private KeyBindings createCommandBindings() {
        KeyBindings bindings = new KeyBindings();
        bindings.onCommand(CommandId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).perform(this::runStatement);
        bindings.onCommand(CommandId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR).perform(this::explainStatement);
        bindings.onCommand(CommandId.SQL_NEW_SCRIPT).perform(this::newScript);
        return bindings;
    }

    /**
     * Requires the SQL feature and a statement that parses; a parse failure has already shown a
     * dialog. The statement is recorded in history before it runs. If the Explain tab is the
     * selected results tab, the statement is explained too, so the plan matches the new run.
     */
    final void runStatement() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SQL_QUERY)) {
            return;
        }
        SqlTabState currentState = getStatementAtCursorOrSelection();
        if (currentState == null) {
            Logger.warn("Selected SQL query is null! Not performing sql operation.");
            return;
        }
        historyBookmarks.record(new SqlBookmark(currentState.getQueryText(), Instant.now()));
        runQuery(currentState);
        explainMode = false;
        queryCodePanel.reset();
        if (resultsFolder.getSelection() != null && resultsFolder.getSelection().getControl() == explainPanel) {
            explainStatement();
        }
        logBookmarkRun();
    }

    /**
     * Requires the visual-explain feature. It explains the statement without touching currentItem,
     * so the Result tab keeps the last run, then selects the Explain tab.
     */
    final void explainStatement() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_EXPLAIN)) {
            return;
        }
        SqlTabState curState = getStatementAtCursorOrSelection();
        if (curState != null) {
            explainQuery(curState);
            resultsFolder.setSelection(explainTab);
            explainMode = true;
        }
    }

    /**
     * A non-empty selection takes precedence over the caret; null means parsing failed and the
     * error was already shown.
     */
    private SqlTabState getStatementAtCursorOrSelection() {
        DocsViewPanel viewPanel = hasSelection() ? parseSelection() : parseStatementAtCursor();
        return viewPanel != null ? new SqlTabState(this, viewPanel) : null;
    }

    /**
     * The selection must parse to exactly one statement, so selecting "select 1; select 2;" yields
     * two and is rejected. On a ParseError the caret moves to the error: a selection starting at
     * offset 40 with an error at offset 7 puts it at 47. Other exceptions only show the dialog.
     */
    private DocsViewPanel parseSelection() {
        try {
            CollectionView parentPanel = CollectionView.parse(sqlText.getSelectionText());
            if (parentPanel.size() != 1) {
                throw new SqlParseException("Selected text must contain a single SQL query.");
            }
            return parentPanel.statementAt(0);
        } catch (ParseError e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Unable to run SQL query", "Failed to parse selected text as SQL query", e);
            sqlText.setSelection(sqlText.getSelection().x + e.getOffset());
            updateToolItems();
            return null;
        } catch (Exception e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Unable to run SQL statement", "Failed to parse selected text as SQL query", e);
            return null;
        }
    }

    /**
     * Parses the whole text and picks the statement containing the caret offset. On a ParseError
     * the caret moves to the error offset, which here is relative to the whole text.
     */
    private DocsViewPanel parseStatementAtCursor() {
        try {
            CollectionView parentPanel = CollectionView.parse(sqlText.getText());
            return parentPanel.statementAt(sqlText.getCaretOffset());
        } catch (ParseError e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Unable to run SQL query", "Failed to parse SQL query at cursor", e);
            sqlText.setSelection(e.getOffset());
            return null;
        } catch (Exception e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Unable to run SQL query", "Failed to parse SQL query at cursor", e);
            return null;
        }
    }

    /**
     * Logs telemetry with the selected results tab title, the default documents view and whether a
     * selection or the caret was used. It shows the statement in the SQL Query tab and makes its
     * model current. With resultsPending cleared, the query runs now only if the Result tab is
     * selected; otherwise old documents are cleared and runResults waits for a later call. When
     * the statement names a collection, the proposal client, info bar and tab title switch to it.
     */
    private void runQuery(SqlTabState state) {
        Telemetry.INSTANCE.logExecutedQueryInSqlTab(resultsFolder.getSelection().getText(), AppSettings.getInstance().getDefaultDocumentsView().toString(), hasSelection() ? "selection" : "cursor");
        String statement = state.getQueryText();
        queryCodeEditor.setText(statement);
        Logger.debug("Running Query: {0}", statement);
        this.currentItem = state.getResultsModel();
        resultsPending = false;
        if (resultsFolder.getSelection() == resultsTab) {
            runResults();
        } else {
            queryResults.clearDocuments();
        }

        queryCodePanel.setQuery(currentItem);
        queryCodePanel.updateCode();

        if (!StringUtils.isBlank(currentItem.getCollection())) {
            connectionStream.getContext().setCollection(currentItem.getCollection());
            browser.setCollectionOrView(currentItem.getCollection());
            setDatabaseTitle(currentItem.getCollection());
            TabTitles.setTitle(getItem(), TabKind.SQL,
                    Connection2.databaseLabel(getConnection(), getDatabaseName()),
                    Connection2.formatCollection(getConnection(), getDatabaseName(), currentItem.getCollection()));
            browser.refreshTitle();
            fireStateChanged();
        }
    }

    /**
     * Sends the statement's model to the Explain panel in query-planner mode.
     */
    private void explainQuery(SqlTabState state) {
        Logger.debug("Explaining Query: {0}", state.getQueryText());
        showExplainPlan(state.getResultsModel());
    }

    /**
     * Runs currentItem at most once per runQuery, and only with the SQL feature and a current
     * item. A ParsedQuery is handed straight to the embedded documents panel, with errors shown in
     * a dialog. A DataSource2 opens its cursor on a background task behind a cancellable progress
     * panel. resultsPending is set at the end in every case that gets past the guards, including
     * failures and other model types.
     */
    final void runResults() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SQL_QUERY)) {
            return;
        }
        if (this.resultsPending) {
            return;
        }

        if (this.currentItem == null || this.queryResults == null) {
            return;
        }

        if (this.currentItem instanceof ParsedQuery) {
            resultsLayout.topControl = queryResults;
            resultsHost.layout(true, true);
            try {
                queryResults.setQuery(getConnection(), currentItem);
            } catch (Exception e) {
                Logger.warn(e);
                Dialogs.showError(getShell(), "Unable to run query", "Unable to run query", e);
            }
        } else
        if (this.currentItem instanceof DataSource2) {

            // Cancelling only sets this flag; the task checks it after openCursor returns, so the
            // query still runs to its cursor, but its results are not shown.
            AtomicBoolean cancelled = new AtomicBoolean(false);
            ProgressPanel pp = new ProgressPanel(resultsHost, SWT.NONE, true, true, () -> cancelled.set(true));
            resultsLayout.topControl = pp;
            resultsHost.layout(true, true);
            if (aggregateResults != null) {
                // Feeds the previous aggregate panel an empty result so stale documents do not
                // remain while the new query runs.
                aggregateResults.onQueryResult(new DocumentResult(), true);
            }
            this.runStartTime = LocalDateTime.now();
            pp.setStartTime(runStartTime);
            // Captured in a final local so a later runQuery replacing currentItem does not change
            // what this task runs.
            final DocsQuery runItemQuery = this.currentItem;
            new BackgroundTask(() -> {
                Instant start = Instant.now();
                try {
                    MongoCursor cursor = runItemQuery.openCursor();
                    if (cancelled.get()) {
                        return;
                    }
                    Duration elapsed = Duration.between(start, Instant.now());
                    // UI work is queued with asyncExec from the background thread; the elapsed
                    // time covers only opening the cursor.
                    WidgetUtils.asyncExec(this, () -> {
                        showAggregateResults((DataSource2) runItemQuery, cursor);
                        aggregateResults.setExecutionTime(elapsed);
                        aggregateResults.getStatusPanel().setStartTime(runStartTime);
                        aggregateResults.getStatusPanel().setDuration(elapsed);
                        aggregateResults.getStatusPanel().setEndTime(LocalDateTime.now());
                    });
                } catch (Exception e) {
                    Logger.warn(e);
                    WidgetUtils.asyncExec(this, () -> {
                        Dialogs.showException(getShell(), "Aggregate Query Failed", e);
                    });
                } finally {
                    // Queued after the results runnable, so on success the new panel already sits
                    // in the placeholder when the placeholder becomes the top control; on cancel
                    // or error the placeholder shows whatever it held before.
                    WidgetUtils.asyncExec(this, () -> {
                        resultsLayout.topControl = aggregatePlaceholder;
                        resultsHost.layout(true, true);
                    });
                }
            }, "SQL - Run Aggregate Query").start();
        }
        this.resultsPending = true;
    }

    /**
     * Disposes the previous aggregate panel and builds a new one in the placeholder around the
     * open cursor, using the source's database and the configured initial document count; paging
     * is turned off for this cursor-backed view.
     */
    private void showAggregateResults(DataSource2 source, MongoCursor cursor) {
        if (aggregateResults != null) {
            aggregateResults.dispose();
        }
        aggregateResults = new SqlBookmarkPanel(this, this.aggregatePlaceholder, KeyBuilder.SQL_QUERY, source, null, cursor, this.appWindow.getMongoService(), AppSettings.getInstance().getDefaultDocumentsView(), null, AppSettings.getInstance().getInitNumDocsInDocsView(), EditionFeature.SQL_QUERY);
        Connection2 connection = this.getConnection();
        aggregateResults.setConnection(connection);
        aggregateResults.setDatabaseName(source.getDatabase());
        aggregateResults.setEmbedded(true);
        aggregateResults.setPagingEnabled(false);
        aggregateResults.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }

    private void showExplainPlan(DocsQuery query) {
        explainPanel.explain(query, ExplainMode.QUERY_PLANNER);
    }

    /**
     * Database and collection are read from the info bar on each call, so they follow any change
     * made there or by runQuery.
     */
    @Override
    public String getDatabaseName() {
        return browser.getDatabase();
    }

    @Override
    public String getCollectionName() {
        return browser.getCollection();
    }

    /**
     * Calling this also runs a deferred query, and once results are pending it is a no-op. It
     * returns the documents panel for a ParsedQuery and otherwise the aggregate panel, which is
     * null before any aggregate run.
     */
    public DocsViewBase getResultsView() {
        if (AppInfo.hasFeature(EditionFeature.SQL_QUERY)) {
            runResults();
        }
        if (currentItem instanceof ParsedQuery) {
            return queryResults;
        } else {
            return aggregateResults;
        }
    }

    @Override
    public void refreshView() {
        DocsViewBase activeView = getResultsView();
        if (activeView instanceof DocsViewCallback && activeView.getCurrentDocuments() != null) {
            ((DocsViewCallback) activeView).refreshView();
        } else {
            Dialogs.showInfo(getShell(), "Export", "No exportable results");
        }
    }

    @Override
    public void onExport(ExportFormat format) {
        DocsViewBase activeView = getResultsView();
        if (activeView instanceof DocsViewCallback) {
            ((DocsViewCallback) activeView).onExport(format);
        }
        this.appWindow.refreshActions();
    }

    private void updateTabName(final String fileName) {
        if (fileName != null) {
            setTabNameFromFile(fileName);
        } else if (this.scriptPath == null) {
            setTabName(Strings.nullToEmpty(getCollectionName()));
        }
    }

    /**
     * Titles the tab with the file's base name, so "queries/report.sql" becomes "report.sql".
     */
    private void setTabNameFromFile(final String path) {
        setTabName(new File(path).getName());
    }

    /**
     * Ignores the call when this control has no live tab item.
     */
    private void setTabName(final String tabName) {
        CTabItem tabItem = WidgetUtils.getTabItem(this);
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(tabName);
        }
    }

    /**
     * Applies only to file-backed tabs: "report.sql" becomes "report.sql*" while modified and
     * plain "report.sql" otherwise.
     */
    private void updateTabNameModified(boolean isModified) {
        if (scriptPath == null) {
            return;
        }
        String tabName = getScriptName();
        if (isModified) {
            tabName += "*";
        }
        setTabName(tabName);
    }

    @Override
    public void refresh() {
        runStatement();
    }

    @Override
    public void confirmClose(final CloseConfirmation confirmation) {
        this.appWindow.confirmClose(this, confirmation);
    }

    @Override
    public void showInTree() {
        if (!isConnected() || getDatabaseName() == null) {
            return;
        }
        this.appWindow.selectItemPath(getConnection().getId(), getDatabaseName(), getCollectionName());
    }

    /**
     * Script handling
     */

    @Override
    public ScriptKind getScriptKind() {
        return ScriptKind.SQL;
    }

    @Override
    public String getScriptPath() {
        return scriptPath;
    }

    @Override
    public void setScriptPath(final String path) {
        this.scriptPath = path;
        if (this.scriptSaved) {
            getDisplay().syncExec(() -> {
                queryHistoryModel.clearQuery();
                queryHistoryModel.setName(this.scriptPath);
            });
        }
        getDisplay().syncExec(this::updateActions);
        getStore().setValue(path);
    }

    @Override
    public String getScriptName() {
        if (this.scriptPath != null) {
            return new File(this.scriptPath).getName();
        }
        return ImportContext.super.getScriptName();
    }

    @Override
    public boolean isScriptSaved() {
        return this.scriptSaved;
    }

    @Override
    public void setScriptSaved(boolean isSaved) {
        this.scriptSaved = isSaved;
        getDisplay().syncExec(this::updateActions);
    }

    @Override
    public boolean isScriptModified() {
        return this.scriptModified || (this.scriptSaved && !new File(scriptPath).exists());
    }

    @Override
    public void setScriptModified(boolean isModified) {
        this.scriptModified = isModified;
        updateTitle();
    }

    private void updateTitle() {
        // Only marks the model dirty; a false flag never clears model dirtiness here.
        if (this.scriptModified) {
            getDisplay().syncExec(queryHistoryModel::markDirty);
        }
        getDisplay().syncExec(() -> {
            updateActions();
            updateTabNameModified(this.scriptModified);
        });
    }

    @Override
    public void onScriptError(final String message, final Exception ex) {
        Logger.error(ex, message);
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> Dialogs.showError(getShell(), "SQL Query Script Error", message, ex));
    }

    @Override
    public boolean canLoadScript() {
        return !isDisposed();
    }

    @Override
    public boolean loadScript(final String sqlPath, final String sqlQuery) throws Exception {
        if (isDisposed()) {
            return false;
        }
        final String text = TextUtils.normalizeLineEndings(sqlQuery);
        setScriptPath(sqlPath);
        getDisplay().syncExec(() -> {
            if (isDisposed()) {
                return;
            }
            this.sqlEditor.setText(text);
            setScriptModified(false);
            setTabNameFromFile(this.scriptPath);
            ((ComboField) WidgetUtils.getTabItem(this)).refreshLabel();
        });
        return true;
    }

    @Override
    public String getScriptText() throws Exception {
        if (isDisposed()) {
            return null;
        }
        return sqlEditor.getText();
    }

    @Override
    public boolean saveScript(final String path, final String content) throws Exception {
        if (isDisposed()) {
            return false;
        }
        TextUtils.writeFile(path, content);
        getDisplay().syncExec(() -> setTabNameFromFile(path));
        return true;
    }

    @Override
    public EditionFeature getAppFeature() {
        return EditionFeature.SQL_QUERY;
    }

    @Override
    public void resetFocusArea() {
        this.focusArea = FocusArea.TOP_LEVEL_TAB;
    }

    @Override
    public boolean selectNextTab() {
        if (isDisposed()) {
            return false;
        }
        if (this.focusArea == FocusArea.TOP_LEVEL_TAB) {
            return false;
        }
        if (this.focusArea == FocusArea.RESULTS_TAB) {
            if (this.resultsFolder.getItemCount() == 0) {
                return false;
            }
            this.resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
        return true;
    }

    @Override
    public boolean selectPreviousTab() {
        if (isDisposed()) {
            return false;
        }
        if (this.focusArea == FocusArea.TOP_LEVEL_TAB) {
            return false;
        }
        if (this.focusArea == FocusArea.RESULTS_TAB) {
            if (this.resultsFolder.getItemCount() == 0) {
                return false;
            }
            this.resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }
        return true;
    }

    @Override
    public void dismiss() {
        resetFocusArea();
    }

    @Override
    public boolean isDismissed() {
        return selectNextTab();
    }

    @Override
    public boolean isActive() {
        return selectPreviousTab();
    }

    @Override
    public void onFileOpened(final String sql) {
        Telemetry.INSTANCE.logOpenedFileInSqlTab(sql);
    }

    @Override
    public void onViewChanged(Connection2 connection, DatabaseNode database, NamedDataSource collection, String view) {
        ComboField tab = getItem();
        if (WidgetUtils.isNullOrDisposed(tab)) {
            return;
        }
        if (connection == null || database == null || collection == null) {
            return;
        }
        if (getCollectionName() == null || getConnection() == null || !getConnection().getId().equals(connection.getId())
                || !getDatabaseName().equals(database.getName()) || !getCollectionName().equals(collection.getName())) {
            return;
        }
        getBrowser().setCollectionOrView(view);
        getBrowser().layout(true, true);
        TabTitles.setTitle(tab, TabKind.SQL, TextUtils.formatName(database.getName(), database.getAlias()), TextUtils.formatName(view, collection.getAlias()));
        browser.refreshTitle();
    }

    @Override
    public void onCollectionChanged(Connection2 connection, String database, String collection) {
        // Matches by connection key and database name; a null collection in the event matches any
        // collection of that database.
        if (connection == null || getConnectionKey() == null || !getConnectionKey().equals(connection.getKey()) || getDatabaseName() == null) {
            return;
        }
        // && binds tighter than ||, so this rejects a different database, or a given collection
        // when this tab has none or a different one.
        if (!getDatabaseName().equals(database) || collection != null && (getCollectionName() == null || !getCollectionName().equals(collection))) {
            return;
        }
        fireStateChanged();
        browser.setDatabaseName(getDatabaseName());
        browser.setCollectionOrView(getCollectionName());
        browser.layout(true, true);
        browser.redraw();
    }

    final boolean hasSelection() {
        // Any selected character, even a single one, makes run and explain use the selection
        // instead of the statement at the caret.
        return sqlText.getSelectionCount() > 0;
    }

    /**
     * Refreshes the enabled state of the main window's actions after the tab's state changed.
     */
    void updateActions() {
        appWindow.refreshActions();
    }

    boolean isConnected() {
        return getConnection() != null && getConnection().isConnected();
    }

    String getConnectionKey() {
        return getConnection() == null ? null : getConnection().getKey();
    }

    String getTitlePrefix() {
        return SQL_PREFIX;
    }

    final void updateToolItems() {
        // Re-applies icons and the shortcut hints so the displayed keys follow the current key
        // bindings; called at construction, on edits and on shortcut setting saves.
        runItem.setImage(IconFactory.getImage(IconName.Run));
        ActionIdBinder.bindToolItemWithHint(runItem, "Run SQL statement at cursor", CommandId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
        explainItem.setImage(IconFactory.getImage(IconName.Explain));
        ActionIdBinder.bindToolItemWithHint(explainItem, "Explain SQL statement at cursor", CommandId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
    }

    @Override
    public QueryEditorState model() {
        return queryHistoryModel;
    }

    @Override
    public DatabaseInfoBar view() {
        return browser;
    }

    @Override
    public void applyQuery(OpenTarget query, boolean destructive) {
        SqlBookmark saveBookmark = (SqlBookmark) query;
        if (destructive) {
            updateBookmark(saveBookmark, createCurrentItem(), SaveTrigger.QUERY_SAVE_UNSAVED_CHANGES);
        } else {
            saveNewBookmark(createCurrentItem(), false, SaveTrigger.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }

    public final SqlTabFeature getSettings() {
        // Collects the tab's state under flat string keys. "style" is always stored as 0, the
        // database and collection as non-null strings, and the connection as a UUID string. The
        // restore constructor reads these same keys.
        SqlTabFeature settings = new SqlTabFeature();
        settings.put("showAutomaticProposals", this.showProposals);
        settings.put("style", 0);
        storeLoadedQuery(settings);
        storeScriptState(settings);
        storeHistoryState(settings);
        storeConnectionState(settings);
        settings.add(this.browser);
        saveConnectionInfo(settings);
        saveSelectedResultsTab(settings);

        return settings;
    }

    private void storeScriptState(SqlTabFeature settings) {
        // Saves the text and the three file fields; restoreScriptState reads them back in the same
        // shape.
        settings.put("script.text", sqlText.getText());
        settings.put("script.path", scriptPath);
        settings.put("script.saved", scriptSaved);
        settings.put("script.modified", scriptModified);
    }

    private void restoreScriptState(SqlTabFeature settings) {
        // Setting the text fires the modify listener, so the stored modified flag is applied last
        // and wins; missing flags are treated as false.
        if (settings.get("script.text") != null) {
            sqlText.setText((String) settings.get("script.text"));
        }
        this.scriptPath = (String) settings.get("script.path");
        this.scriptSaved = Boolean.TRUE.equals(settings.get("script.saved"));
        setScriptModified(Boolean.TRUE.equals(settings.get("script.modified")));
    }

    private void saveConnectionInfo(SqlTabFeature settings) {
        // Stores empty strings instead of null, because the restore constructor passes the
        // database to a checkNotNull.
        settings.put("connectionInfo.database", Strings.nullToEmpty(this.getDatabaseName()));
        settings.put("connectionInfo.collection", Strings.nullToEmpty(this.getCollectionName()));
    }

    private void saveSelectedResultsTab(SqlTabFeature settings) {
        settings.put("selectedResultsTabIndex", resultsFolder.getSelectionIndex());
    }

    private void restoreSelectedResultsTab(SqlTabFeature settings) {
        // Unboxes the stored Integer, so the key written by saveSelectedResultsTab must be
        // present.
        int selectedTab = (Integer) settings.get("selectedResultsTabIndex");
        resultsFolder.setSelection(selectedTab);
    }

    /** Saves the statement last run, as the "SQL Query" results tab shows it. */
    private void storeHistoryState(SqlTabFeature settings) {
        settings.put("history.lastStatement", queryCodeEditor.getText());
    }

    private void storeConnectionState(SqlTabFeature settings) {
        // Stores the id as a string; restoreConnection parses it back with UUID.fromString.
        if (getConnection() != null) {
            settings.put("connectionInfo.id", getConnection().getId().toString());
        }
    }

    /**
     * Titles the tab item that shows this tab with its database and collection; a restored tab
     * is titled once restoreConnection has attached its connection.
     */
    private void attachToTab() {
        if (getConnection() != null) {
            setDatabaseTitle(getCollectionName());
        }
    }

    /** A restored tab runs nothing until restoreConnection has attached its connection. */
    private void beginRestore() {
        runItem.setEnabled(false);
        explainItem.setEnabled(false);
    }

    /**
     * Once the main window has restored its connection tree, attaches the tab to the open
     * connection that the settings name and hands it on; a connection that is not open leaves the
     * tab unconnected.
     */
    private void restoreConnection(SqlTabFeature settings, Consumer<Connection2> onConnected) {
        Object id = settings.get("connectionInfo.id");
        if (id == null) {
            return;
        }
        WidgetUtils.asyncExec(this, () -> {
            // Looks the stored id up among the main window's open connections.
            Connection2 connection = appWindow.getMongoService().findConnection(UUID.fromString(id.toString()));
            if (connection == null) {
                Logger.info("Connection {} of a restored SQL tab is not open", id);
                return;
            }
            setConnection(connection);
            attachToTab();
            // Re-enables run and explain, disabled by beginRestore, only once the connection is
            // found; otherwise they stay disabled.
            runItem.setEnabled(true);
            explainItem.setEnabled(true);
            onConnected.accept(connection);
        });
    }

    /** Names a widget for UI test tools, under the key that SWTBot looks widgets up by. */
    private static void setWidgetId(Widget widget, String id) {
        widget.setData("org.eclipse.swtbot.widget.key", id);
    }

    @Override
    public DocumentNode serialize() {
        return this.getSettings();
    }

    @Override
    public boolean confirmSave(OpenTarget bookmark) {
        return isSavedBookmark((SqlBookmark) bookmark);
    }
}
