/*
 * Builds and drives the query inputs of a collection view: a filter box, projection, sort, skip
 * and limit rows, and find options holding allowDiskUse and collation. setQueryVisible creates or
 * disposes the four option rows; while they are hidden their text lives in plain fields, and every
 * getter and setter reads or writes whichever of the two holds it. runQuery, readSingleDocument
 * and showPage turn the inputs into a runner event and run it in the background, and
 * onResultLoaded keeps the result for paging, columns and export. History, bookmarks and
 * per-collection defaults live in static stores shared by all tabs.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.CollectionViewTab;
import eldanex.gui.ExplorerCollectionTab;
import eldanex.gui.QueryLoadToolItem;
import eldanex.gui.TabOpener;
import eldanex.gui.DocsView;
import t3.eldanex.gui.actions.QueryEditorState;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.actions.TreeOwner;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.aggregation.MessageDialog2;
import app.utils.ClipboardUtils;
import app.utils.CollationConverter;
import app.utils.CursorUtils;
import app.utils.EditionFeature;
import app.utils.AppInfo;
import app.utils.FormattedText;
import app.utils.Platform;
import app.utils.QueryResult;
import app.utils.TextUtils;
import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.docsview.DocsViewCallback;
import app.utils.docsview.DocsViewEvent;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.CursorExportSource;
import t3.utils.export.core.FindQuerySource;
import t3.utils.export.core.DocumentsExportSource;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.config.ExportConfig;
import t3.utils.export.ui.wizard.config.ExportWizardBuilder;
import app.utils.gui.FocusArea;
import app.utils.gui.PopupFactory;
import app.utils.gui.ToggleButton;
import app.utils.gui.UndoManager;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.input.NumericVerifyListener;
import t3.utils.json.JsonEditorDialog;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.savedqueries.bookmarks.model.BookmarkEditResult;
import t3.utils.history.gui.HistoryContainer;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.history.gui.SavedQueryType;
import t3.utils.mongo.DocumentCodec;
import t3.utils.parser.FunctionGrammarParser;
import t3.utils.parser.IfStmtContext;
import t3.utils.parser.ParseResultContext;
import t3.utils.parser.ScriptValueVisitor;
import t3.utils.extjson.JsonParser2;
import t3.utils.script.query.builder.FunctionCall;
import t3.utils.script.query.builder.QueryOptionsBuilder;
import t3.utils.script.query.builder.QueryTreeVisitor;
import app.utils.uuid.AppSettings;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.shortcuts.ShortcutBinding;
import t3.utils.keys.KeyBindings;
import t3.utils.shortcuts.ShortcutManager;
import t3.utils.state.DocumentNode;
import t3.utils.telemetry.Telemetry;
import t3.utils.timer.TimerUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Base class for collection tabs with query, projection, sort,
 * skip and limit inputs.
 */
public abstract class CollectionTab extends ArchiveSourcePage
        implements TreeOwner, DocsViewCallback {

    /**
     * Pattern to match a JSON object
     */
    private final Pattern jsonObjectPattern =
            Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z",
                    Pattern.DOTALL);

    /**
     * Query that was last executed. It is compared with the current
     * query on refresh and its projection is used to detect
     * projection changes.
     */
    private CollectionTarget lastExecutedQuery =
            new CollectionTarget((String) null);

    /**
     * Query controller.
     */
    private final QueryEditorState queryController;

    /**
     * Query history store; executed queries are added to it.
     */
    private static CollectionViewStore bookmarkStore =
            CollectionViewStore.getInstance();

    /**
     * The BookmarkManager instance for the user's saved queries
     */
    private static final BookmarkManager queryStorage =
            BookmarkManager.remoteManager;

    /**
     * Store for the default query of each collection
     */
    private static final MenuDropdownListener
            defaultQueryStore = new MenuDropdownListener();

    /**
     * True if the projection of the current query differs from
     * the projection of the previous query.
     */
    private boolean queryChanged = false;

    /**
     * Mirrored onto the visual builder check item by updateLayoutAfterSelection.
     * saveQueryBuilderState writes its negation to the model. restoreQueryBuilderState sets it to
     * false only when the stored flag is present and false.
     */
    protected boolean queryBuilderCollapsed;

    /**
     * Mirrored onto the AI Helper check item by updateLayoutAfterSelection2. That item exists only
     * when the AI helper feature is on and this tab is a CollectionViewTab.
     */
    protected boolean aiHelperSelected;

    /**
     * Filter box. createQueryControls creates it and setQueryVisible never disposes it, so
     * restoreQuery, resetQueryFields and the dialog callbacks focus it without a null check.
     */
    protected StyledText queryBox = null;
    /**
     * Right-hand column of the menu panel. It holds the AI Helper and Visual Query Builder check
     * items.
     */
    protected ToolBar secondaryToolBar;
    /**
     * Wrapper around queryBox. setQueryText, saveQueryBeforeAction and the JSON editor write
     * through it, and currentQueryJson formats its text. It stays null until createQueryControls
     * has run.
     */
    protected FormattedText queryBoxEditor = null;
    /**
     * Null while the option rows are hidden. setQueryVisible builds the rows only when this is
     * null, and every reader falls back to projectionText in that case.
     */
    protected StyledText projectionBox = null;
    /**
     * Holds the projection while projectionBox does not exist. setQueryVisible copies the box text
     * here before disposing the box and seeds the next box from it, so hiding and showing keeps
     * what was typed.
     */
    private String projectionText = "{}";
    /**
     * Same lifecycle as projectionBox; it is created and disposed in the same branch of
     * setQueryVisible.
     */
    protected StyledText sortBox = null;
    /**
     * Stored sort while sortBox is hidden. It is written by setSortText and by setQueryVisible on
     * hide, and read by currentSortText.
     */
    private String sortText = "{}";
    /**
     * Set by onResultLoaded, and only for results of the current operation. addColumn checks its
     * projection, showPage reads its query to fetch more from the open cursor, and refreshView
     * builds the cursor export source from it.
     */
    protected QueryResult lastResult = null;
    protected StyledText skipBox = null;
    /**
     * Empty text means no skip. setSkipValue writes an empty string for 0 or negative values, and
     * currentSkipValue reads empty or non-numeric text back as 0.
     */
    protected String skipText = "";
    protected StyledText limitBox = null;
    /**
     * Same convention as skipText: an empty string stands for 0. It is copied from limitBox when
     * the rows are hidden.
     */
    protected String limitText = "";
    /**
     * Both labels are disposed and set to null together with their rows. setQueryVisible only
     * calls computeSize on skipLabel when it is non-null.
     */
    protected Label skipLabel;
    protected Label limitLabel;
    private Label projectionLabel;
    private Label sortLabel;
    /**
     * Four-column grid. The Query label cell takes one column, the filter panel spans three, and
     * the options panel spans all four when shown.
     */
    protected Composite queryPanel;
    /**
     * Two-column grid holding the run toolbar and the secondary toolbar.
     * updateLayoutAfterSelection and updateLayoutAfterSelection2 lay it out again after a check
     * item changes.
     */
    protected Composite menuPanel;
    /**
     * Also serves as a guard in runQuery: history is recorded only after this toolbar has been
     * created.
     */
    protected ToolBar runToolBar;
    protected ToolItem setDefaultItem;
    protected ToolItem historyItem;
    protected ToolItem copyItem;
    protected ToolItem pasteItem;
    /**
     * Drop-down item whose arrow opens the run menu. setEditable disables it while a query is
     * running.
     */
    protected ToolItem runItem;
    protected ToolItem saveItem;
    protected ToolItem clearItem;
    /**
     * Opens the multi-line JSON editor. It is enabled and disabled together with the text boxes in
     * setEditable.
     */
    private ToolItem multiLineItem;
    /**
     * Enabled only when the connection's server is at least version 4.4; see
     * updateQueryOptionsEnabled.
     */
    private ToolItem queryOptionsItem;

    /**
     * Whether the projection, sort, skip and limit inputs are shown
     */
    boolean queryVisible;

    /**
     * Shows the ExpandDown icon while the option rows are visible and CollapseUp while they are
     * hidden.
     */
    private ToolItem toggleQueryItem;
    /**
     * Starts disabled. setEditable and updateControlStates enable it only when the current page is
     * not the last one.
     */
    private ToolItem lastPageItem;
    /**
     * The document action items below start disabled. updateControlStates enables them, and
     * searchItem's state there depends on the active documents view.
     */
    private ToolItem addDocumentItem;
    private ToolItem viewDocumentItem;
    private ToolItem editDocumentItem;
    private ToolItem updateDialogItem;
    private ToolItem deleteDialogItem;
    private ToolItem searchItem;
    private Label infoLabel;
    protected ToolItem visualBuilderItem;
    protected ToolItem aiHelperItem;

    /**
     * First cell of the query row, holding the Query label and the visibility toggle. Its current
     * width is the width hint of the projection and skip labels, plus 2 pixels.
     */
    private Composite sortRowPanel;
    /**
     * Two-column grid with the four option rows. It is created and disposed together with them.
     */
    private Composite optionsPanel;
    private Composite projectionRow;
    private Composite sortRow;
    private Composite skipRow;
    private Composite limitRow;
    /**
     * activateResultsTab sets this to RESULTS_TAB. Focus gained in the skip or limit box calls
     * activateResultsTab and then puts it back to TOP_LEVEL_TAB.
     */
    public FocusArea focusTab =
            FocusArea.TOP_LEVEL_TAB;

    private OpenTarget queryResultsState;

    /**
     * Queued operations
     */
    private List queuedOperations =
            new ArrayList<>();

    /**
     * Driver find options that carry allowDiskUse and collation for this tab. openQueryOptions
     * replaces the whole object when the dialog returns 0; setAllowDiskUse and setCollation change
     * it in place.
     */
    private FindOptions findOptions =
            new FindOptions();

    /**
     * Constructor.
     * @param parent Parent widget
     * @param style Style bits
     * @param context Parent connection tab
     * @param conn Target connection
     * @param field field passed to the query editor state
     */
    protected CollectionTab(final Composite parent, int style,
                            ConnectionContext context,
                            Connection2 conn,
                            final ComboField field) {

        // Passes the COLLECTION_TAB edition feature with the parent context and connection to the
        // base page before any field of this class is assigned.
        super(parent, style, context, conn, EditionFeature.COLLECTION_TAB);

        // The query editor state keeps the loaded bookmark and the dirty flag. model() exposes it,
        // and logBookmarkRun, onQueryEdited and the save methods read from it.
        this.queryController = new QueryEditorState(this, field);

        // Binds the global run-query shortcut. The when-condition lets it fire only for the tab
        // reported active by the active shell's editor, so other open collection tabs ignore the
        // key.
        final ShortcutBinding
                binding = ShortcutManager.INSTANCE
                .getShortcutTable()
                .onCommand(CommandId.COLLECTION_RUN_QUERY)
                .when(args -> {

                    Editor editor = Editor.forShell(
                            Display.getCurrent().getActiveShell());
                    // With no editor for the active shell the condition is false and the shortcut
                    // does nothing for this tab.
                    if (editor != null) {
                        return this.equals(
                                editor.getFocusedControl().getActiveTab());
                    } else {
                        return false;
                    }
                })
                .perform(() -> {

                    // Runs from offset 0 with the current page size, which also records history.
                    // It then logs telemetry if a bookmark is loaded.
                    runQueryPage(currentPageSize, 0);
                    logBookmarkRun();
                });

        // Hands the binding to a listener that runs when this tab is disposed.
        addDisposeListener(new ShortcutDisposeListener(this, binding));

        // The widgets are made once the fields of this class are set.
        createContents();
    }

    /**
     * @return the runToolBar
     */
    public ToolBar getRunToolBar() {

        return this.runToolBar;
    }

    /**
     * Subclass hook called after the query inputs change from code or from edits in a focused box,
     * for example after paste, reset, default restore or the JSON editor.
     */
    protected abstract void updateQueryCode();

    /**
     * Applies the given saved query to the query inputs if discarding
     * the current changes is confirmed.
     * @param collectionTarget The query object to load
     * @param allTabs flag passed on together with the loaded query
     */
    public void applyQuery2(
            OpenTarget collectionTarget,
            boolean allTabs) {

        // If the user declines to discard the current edits, no input is touched and nothing is
        // loaded.
        if (!confirmDiscardChanges()) {

            return;
        }

        // Callers pass CollectionTarget instances; any other OpenTarget fails this cast with a
        // ClassCastException.
        CollectionTarget state =
                (CollectionTarget) collectionTarget;

        // Each setter writes the live box when the rows are shown or the stored text when they are
        // hidden, so a query can be applied in either state.
        setQueryText(state.getQuery());
        setProjectionText(state.getProjection());
        setSortText(state.getSort());
        setLimitValue(state.getLimit());
        setSkipValue(state.getSkip());
        // allowDiskUse and collation go into findOptions rather than a widget. The target keeps
        // the collation as JSON text, which is parsed back into a driver Collation here.
        setAllowDiskUse(state.isAllowDiskUse());
        setCollation(CollationConverter.parseCollation(state.getCollation()));

        // Puts the caret at the end of each box. selectTextEnd skips the null boxes of hidden
        // rows.
        selectTextEnd(this.queryBox);
        selectTextEnd(this.projectionBox);
        selectTextEnd(this.sortBox);
        selectTextEnd(this.limitBox);
        selectTextEnd(this.skipBox);

        // loadQuery receives the same target and allTabs flag once the inputs are filled; the
        // title is then recomputed for the new state.
        loadQuery(
                (CollectionTarget) collectionTarget,
                allTabs);

        updateTitle();
    }

    /**
     * Used by the load item of the run toolbar. It focuses the filter box and applies the target
     * with allTabs true, subject to the same discard prompt.
     */
    private void restoreQuery(CollectionTarget collectionTarget) {

        this.queryBox.setFocus();

        applyQuery2(collectionTarget, true);
    }

    /**
     * Select end of a text box (if non-null)
     * @param textBox text box to select
     */
    private void selectTextEnd(final StyledText textBox) {

        if (textBox != null) {

            textBox.setSelection(
                    textBox.getText().length());
        }
    }

    /**
     * Open saved queries & query history dialog. This method attempts
     * to open the History Dialog (if {@link EditionFeature#SAVED_QUERIES_AND_HISTORY}
     * feature is enabled)
     */
    public void openSavedQueries() {

        // Unlike openHistoryWithSearch, this path uses checkFeature, which receives the shell. In
        // both, an unavailable feature means no dialog opens.
        if (!AppInfo.checkFeature(getShell(),
                EditionFeature.SAVED_QUERIES_AND_HISTORY)) {

            return;
        }

        // true selects the HISTORY type in createSavedQueriesDialog, and no search term is
        // prefilled.
        createSavedQueriesDialog(true, Optional.empty()).open();
    }

    /**
     * Open query history dialog with query history selected
     * and search field prefilled with provided search term.
     * @param searchTerm search term to prefill
     */
    public void openHistoryWithSearch(String searchTerm) {

        // hasFeature is called without the shell here. The Down arrow binding in each text box
        // calls this method.
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {

            return;
        }

        // The search term is the text of the box where Down was pressed, so the history list opens
        // already filtered by it.
        createSavedQueriesDialog(true, Optional.of(searchTerm)).open();
    }

    /**
     * Helper method to create saved queries dialog
     * @param historyVsBookmarks true to create history dialog, false to create bookmarks dialog.
     * @param searchTerm optional search term text
     * @return dialog
     */
    private HistoryContainer createSavedQueriesDialog(
            boolean historyVsBookmarks,
            Optional<String> searchTerm) {

        // The dialog shares the static history and bookmark stores. It gets three callbacks: load
        // a query, load a query and make it the collection default, and save a bookmark.
        return new HistoryContainer(getShell(),
                SavedQueriesTab.COLLECTION_TAB,
                historyVsBookmarks ?
                        SavedQueryType.HISTORY :
                        SavedQueryType.BOOKMARK,
                searchTerm,
                bookmarkStore,
                queryStorage,
                (collectionTarget, applyAllTabs) -> {

                    // Load callback: focus the filter box, apply the target (the discard prompt
                    // can cancel this), then refresh the query code.
                    queryBox.setFocus();

                    applyQuery2(collectionTarget, applyAllTabs);

                    updateQueryCode();
                },
                (queryResults, applyAllTabs) -> {

                    // Applies the target, then saves the current inputs as this collection's
                    // default. If the discard prompt is refused, the unchanged inputs are the ones
                    // stored.
                    applyQuery2(queryResults, applyAllTabs);

                    saveDefaultQuery();
                },
                (saveAction, collectionTarget) -> {

                    // Only CollectionTarget values open the save dialog; any other target makes
                    // this callback do nothing.
                    if (collectionTarget instanceof CollectionTarget) {

                        confirmSaveBookmark(
                                (CollectionTarget) collectionTarget,
                                false,
                                saveAction);
                    }
                });
    }

    @Override
    public QueryEditorState model() {
        return this.queryController;
    }

    @Override
    public DocsView view() {
        return this.viewComponent;
    }

    /**
     * Called when the user accepts changes to a bookmarked query
     *
     * @param collectionTarget updated bookmark data
     * @param applyAllTabs true to update the bookmark with the current query
     */
    public void applyBookmarkChanges(
            CollectionTarget collectionTarget,
            boolean applyAllTabs) {

        // With applyAllTabs the bookmark is overwritten immediately with the current inputs.
        // Otherwise the save dialog opens for the given target, so the user can rename or save it
        // as a copy.
        if (applyAllTabs) {

            updateBookmark(collectionTarget,
                    buildCurrentQuery(),
                    SaveTrigger.QUERY_SAVE_UNSAVED_CHANGES);

        } else {

            confirmSaveBookmark(collectionTarget,
                    false, SaveTrigger.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }

    /**
     * Updates the saved bookmark with the current query
     * @param updatedInstance the bookmark being updated
     * @param clonedQuery the current query
     * @return true if the query was persisted successfully
     */
    private boolean updateBookmark(
            CollectionTarget updatedInstance,
            CollectionTarget clonedQuery,
            SaveTrigger action) {

        // The new content takes the stored bookmark's id, description and name, and gets a fresh
        // timestamp, before it is handed to storage as the replacement.
        clonedQuery.setId(updatedInstance.getId());
        clonedQuery.setDescription(updatedInstance.getDescription());
        clonedQuery.setName(updatedInstance.getName());
        clonedQuery.updateTimestamp();

        // Telemetry is logged and the new content is loaded into the editor state whatever the
        // outcome; only the success notice and the return value depend on isSaved.
        BookmarkEditResult
                boo = queryStorage.update(
                        updatedInstance, clonedQuery);

        Telemetry.INSTANCE.logBookmarkEdited(
                SavedQueriesTab.COLLECTION_TAB,
                action,
                boo);

        loadQuery(clonedQuery, true);

        if (boo.isSaved()) {
            NotificationManager.INSTANCE.showNotice(getShell(), NotificationType.INFO,
                    clonedQuery.getDisplayName() + " has been successfully updated.");
        }

        return boo.isSaved();
    }

    /**
     * Opens the save query dialog for a copy of the given query.
     * @param clonedQuery the query to persist
     * @param validateMode flag passed on to the save dialog
     */
    private boolean confirmSaveBookmark(
            final CollectionTarget clonedQuery,
            boolean validateMode,
            SaveTrigger action) {

        // Builds a separate CollectionTarget from the query's document with a fresh AtomicBoolean.
        // The dialog works on that object, not on the caller's.
        final CollectionTarget clonedBookmark =
                CollectionTarget.fromDocument(clonedQuery.getDocument(), new AtomicBoolean());

        // Passes loadQuery as the callback for the saved target. The return value is the boolean
        // the dialog reports.
        return SaveQueryDialog.showSaveQuery(
                getShell(),
                clonedBookmark,
                validateMode,
                action, SavedQueriesTab.COLLECTION_TAB,
                this::loadQuery);
    }

    /**
     * Create panel containing the run toolbar and its menus
     * @param parentPanel parent panel
     */
    protected void createRunPanel(Composite parentPanel) {

        // Left column: the run toolbar, which grabs the spare width. Right column: the secondary
        // toolbar with the check items.
        this.menuPanel = new Composite(parentPanel, SWT.NONE);
        this.menuPanel.setLayoutData(GridDataBuilder.fillDefaults().
                align(SWT.FILL, SWT.FILL).
                grab(true, false).
                build());
        this.menuPanel.setLayout(GridLayoutBuilder.fillDefaults().
                numColumns(2).
                equalWidth(false).
                spacing(8, 5).
                margins(10, 0).
                build());

        // Run drop-down menu. It is created on the shell rather than the tab, so the dispose
        // listener on the next line disposes it with the tab.
        Menu getMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> getMenu.dispose());
        WidgetUtils.attachMenu(parentPanel, getMenu);

        MenuItem run1 = new MenuItem(getMenu, SWT.PUSH);
        run1.setText("Run \"find(...)\"");
        run1.setImage(IconFactory.getImage(IconName.Run));
        run1.addSelectionListener(
                new NodeContentProvider(this));
        // find is marked as the menu's default entry. The plain Run button also runs the find
        // query, through the dispatch in createContents' shortcut and the drop-down listener.
        getMenu.setDefaultItem(run1);

        // findOne and count use blank images so that their text lines up with the find entry,
        // which has an icon.
        ToggleButton run2 = new ToggleButton(getMenu, SWT.PUSH);
        run2.setText("Run \"findOne(...)\"");
        run2.useBlankImage();
        run2.addSelectionListener(
                new RunFindOneListener(this));

        ToggleButton run3 = new ToggleButton(getMenu, SWT.PUSH);
        run3.setText("Run \"count(...)\"");
        run3.useBlankImage();
        run3.addSelectionListener(
                new RunCountListener(this));

        new MenuItem(getMenu, SWT.SEPARATOR);

        MenuItem openAgg = new MenuItem(getMenu, SWT.PUSH);
        openAgg.setText("Open in aggregation editor");
        openAgg.setImage(IconFactory.getImage(IconName.Aggregation));
        openAgg.addSelectionListener(
                new OpenInAggregationListener(this));

        // Menu with set, clear and restore default query. It opens from setDefaultItem's drop-down
        // listener.
        Menu setDefaultMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> setDefaultMenu.dispose());
        WidgetUtils.attachMenu(parentPanel, setDefaultMenu);

        MenuItem setItem = new MenuItem(setDefaultMenu, SWT.NONE);
        setItem.setText("Set default query");
        setItem.addSelectionListener(
                new SetDefaultQueryListener(this));

        MenuItem clearItem = new MenuItem(setDefaultMenu, SWT.NONE);
        clearItem.setText("Clear default query");
        clearItem.addSelectionListener(
                new ClearDefaultQueryListener(this));

        MenuItem restoreItem = new MenuItem(setDefaultMenu, SWT.NONE);
        restoreItem.setText("Restore default query");
        restoreItem.addSelectionListener(
                new DocsViewBase(this));

        // Menu for the save item's drop-down. It is always created, although only the save item,
        // which needs the saved-queries feature, receives it.
        Menu historyMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> historyMenu.dispose());
        WidgetUtils.attachMenu(parentPanel, historyMenu);
        historyMenu.addMenuListener(
                new SaveQueryMenuListener(this, historyMenu));

        // Items are added left to right in display order, mostly separated by 4-pixel separators.
        this.runToolBar = (ToolBar) WidgetFactory.STANDARD.create(this.menuPanel);
        this.runToolBar.setLayoutData(GridDataBuilder.swtDefaults().
                grab(true, false).
                build());
        this.runItem = new ToolItem(this.runToolBar, SWT.DROP_DOWN);
        this.runItem.setText("Run");
        this.runItem.setData(
                "@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RUN_BUTTON");
        this.runItem.setImage(IconFactory.getImage(IconName.Run));

        // Ties the item to the COLLECTION_RUN_QUERY command, the same command whose shortcut the
        // constructor handles.
        ActionIdBinder.bindToolItemWithHint(this.runItem, "Run Query",
                CommandId.COLLECTION_RUN_QUERY, "");

        WidgetUtils.addSeparator(this.runToolBar, 4);
        // The drop-down listener receives the run menu with its find, findOne, count and
        // aggregation-editor entries.
        this.runItem.addSelectionListener(new RunDropDownListener(this, getMenu));

        // Load, save and history items exist only with the saved queries feature, so saveItem and
        // historyItem stay null without it.
        if (AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {

            WidgetUtils.addSeparator(this.runToolBar, 4);

            // The load item can open the full bookmarks dialog or apply a single chosen target
            // through restoreQuery.
            new QueryLoadToolItem(
                    this.runToolBar,
                    queryStorage,
                    this::openSavedQueriesDialog,
                    target -> restoreQuery((CollectionTarget) target));

            this.saveItem = new ToolItem(this.runToolBar, SWT.DROP_DOWN);
            this.saveItem.setText("Save query");
            this.saveItem.setImage(IconFactory.getImage(IconName.Save));
            ActionIdBinder.bind(this.saveItem,
                    "Save the current query",
                     CommandId.MAIN_MENU_QUERY_SAVE_QUERY);
            this.saveItem.addSelectionListener(
                    new SecurityLinkListener(this,
                            historyMenu));

            WidgetUtils.addSeparator(this.runToolBar, 4);

            this.historyItem = new ToolItem(
                    this.runToolBar, SWT.PUSH);
            this.historyItem.setImage(IconFactory.getImage(IconName.History));
            this.historyItem.setText("Query history");
            this.historyItem.setToolTipText("Search query history");
            this.historyItem.addSelectionListener(
                    new AlwaysShowAuthDbListener(this));
        }

        WidgetUtils.addSeparator(this.runToolBar, 4);

        // Available in every edition. Its drop-down shows the set, clear and restore default query
        // menu.
        this.setDefaultItem = new ToolItem(this.runToolBar, SWT.DROP_DOWN);
        this.setDefaultItem.setImage(IconFactory.getImage(IconName.SetDefault));
        this.setDefaultItem.setText("Set default query");
        this.setDefaultItem.setToolTipText("Set default query");
        this.setDefaultItem.addSelectionListener(
                new AllRolesListener(this, setDefaultMenu));

        // A spacer separates the run and query-storage items from copy and paste.
        WidgetUtils.addSpacer(this.runToolBar);

        this.copyItem = new ToolItem(this.runToolBar, SWT.PUSH);
        this.copyItem.setImage(IconFactory.getImage(IconName.Copy));
        this.copyItem.setText("Copy");
        this.copyItem.setToolTipText("Copy query to clipboard");
        this.copyItem.addSelectionListener(
                new ManualDbListener(this));

        WidgetUtils.addSeparator(this.runToolBar, 4);

        this.pasteItem = new ToolItem(this.runToolBar, SWT.PUSH);
        this.pasteItem.setImage(IconFactory.getImage(IconName.Paste));
        this.pasteItem.setText("Paste");
        this.pasteItem.setToolTipText("Paste query from clipboard");
        this.pasteItem.addSelectionListener(new StateMap(this));



        this.secondaryToolBar = (ToolBar) WidgetFactory.STANDARD.create(this.menuPanel);
        this.secondaryToolBar.setLayoutData(GridDataBuilder.swtDefaults().
                align(SWT.FILL, SWT.CENTER).
                grab(false, false).
                build());

        // AI Helper is created only with its feature and only on CollectionViewTab instances, so
        // aiHelperItem can be null; updateLayoutAfterSelection2 checks it before use.
        if(AppInfo.hasFeature(EditionFeature.AI_HELPER)
                && this instanceof CollectionViewTab) {
            this.aiHelperItem = new ToolItem(this.secondaryToolBar, SWT.CHECK);
            this.aiHelperItem.setImage(IconFactory.getImage(IconName.AiHelper));
            this.aiHelperItem.setText("AI Helper");
            this.aiHelperItem.addSelectionListener(
                    new PasswordRevealListener(this));
        }

        // Always created. updateLayoutAfterSelection sets its checked state from
        // queryBuilderCollapsed.
        this.visualBuilderItem = new ToolItem(this.secondaryToolBar, SWT.CHECK);
        this.visualBuilderItem.setImage(IconFactory.getImage(IconName.VisualQueryBuilder));
        this.visualBuilderItem.setToolTipText("Show visual query builder");
        this.visualBuilderItem.setText("Visual Query Builder");
        this.visualBuilderItem.addSelectionListener(new VisualQueryBuilderListener(this));
    }

    /**
     * Open saved queries dialog. This method attempts to open the Bookmarks
     * Dialog (if {@link EditionFeature#SAVED_QUERIES_AND_HISTORY} feature
     * is enabled)
     */
    @Override
    public void openSavedQueriesDialog() {

        // false selects the BOOKMARK type, whereas openSavedQueries opens the HISTORY type.
        if (!AppInfo.checkFeature(getShell(),
                EditionFeature.SAVED_QUERIES_AND_HISTORY)) {

            return;
        }

        createSavedQueriesDialog(
                false,
                Optional.empty()).open();
    }

    /**
     * Saves the current query if saved queries are available
     * @return true if the query was saved
     */
    @Override
    public boolean isSingleQueryLoaded() {

        // Runs the save flow rather than a check: after the feature gate it delegates to
        // saveQueryBeforeAction with the save-button trigger and returns whether saving succeeded.
        if (!AppInfo.checkFeature(getShell(),
                EditionFeature.SAVED_QUERIES_AND_HISTORY)) {

            return false;
        }

        return saveQueryBeforeAction(
                SaveTrigger.QUERY_SAVE_BUTTON);
    }

    /**
     * Saves the current query, updating the loaded bookmark
     * if the user chooses to do so
     * @return true if the query was saved
     */
    @Override
    public boolean saveQueryBeforeAction(
            SaveTrigger action) {

        // The current inputs become the candidate, and the box is rewritten with its filter, which
        // is trimmed and passed through transformQuery, so the box shows the text that gets saved.
        final CollectionTarget clonedQuery =
                buildCurrentQuery();
        this.queryBoxEditor.setText(clonedQuery.getQuery());
        // Loaded bookmark from the editor state, or null when nothing was loaded.
        final CollectionTarget clonedBookmark =
                (CollectionTarget) this.queryController.getQuery();
        boolean isSaved;

        // A loaded bookmark still present in storage triggers a three-way prompt: SAVE overwrites
        // it, CANCEL aborts with false, and any other answer opens the save-as dialog for a new
        // entry.
        if (isBookmarkSaved(clonedBookmark)) {

            switch (ReadOnlySupport.ask(
                    getShell(),
                    clonedBookmark.getName(),
                    clonedBookmark.getTypeName())) {

                case SAVE:
                    isSaved = updateBookmark(clonedBookmark, clonedQuery, action);
                    break;

                case CANCEL:
                    isSaved = false;
                    break;
                default:
                    isSaved = confirmSaveBookmark(clonedQuery, false, action);
            }

        } else {

            isSaved = confirmSaveBookmark(clonedQuery, false, action);
        }

        return isSaved;
    }

    /**
     * Checks if the querybuilder bookmark already exists
     * @return true if it does, false otherwise
     */
    public boolean isBookmarkSaved(
            CollectionTarget clonedBookmark) {

        // Both a null bookmark and an id unknown to the shared bookmark storage count as not
        // saved.
        return clonedBookmark != null
                && queryStorage.hasResource(
                        clonedBookmark.getId());
    }

    /**
     * Opens the save dialog for the current query, keeping the name
     * and description of the loaded bookmark if it exists
     */
    @Override
    public boolean isReadOnlyView() {

        // Opens the save dialog. When the loaded bookmark still exists, its name and description
        // are copied onto the candidate and the dialog receives true as its validate flag.
        if (!AppInfo.checkFeature(getShell(),
                EditionFeature.SAVED_QUERIES_AND_HISTORY)) {

            return false;
        }

        final CollectionTarget clonedQuery =
                buildCurrentQuery();
        final CollectionTarget clonedBookmark =
                (CollectionTarget) this.queryController.getQuery();
        boolean isSaved;

        if (isBookmarkSaved(clonedBookmark)) {

            clonedQuery.setDescription(clonedBookmark.getDescription());
            clonedQuery.setName(clonedBookmark.getName());
        }

        isSaved = confirmSaveBookmark(clonedQuery,
                isBookmarkSaved(clonedBookmark),
                SaveTrigger.QUERY_SAVE_BUTTON);

        return isSaved;
    }

    /**
     * Logs the execution of a loaded bookmark and whether
     * it was modified.
     */
    final void logBookmarkRun() {

        // Loaded bookmark from the editor state. Nothing is logged when none is loaded.
        CollectionTarget
                loadedQuery = (CollectionTarget) this.queryController.getQuery();

        if (loadedQuery != null) {

            // The modified flag is true when the current inputs differ from the loaded query
            // according to isSameQuery.
            Telemetry.INSTANCE.logBookmarkExecuted(
                    SavedQueriesTab
                            .COLLECTION_TAB
                            .getTabName(),
                    !loadedQuery.isSameQuery(
                            this.buildCurrentQuery()));
        }
    }

    /**
     * Applies a query script taken from the clipboard
     */
    final void pasteQueryFromClipboard() {

        if (!AppInfo.checkFeature(getShell(),
                EditionFeature.COLLECTION_TAB)) {

            return;
        }

        // Non-text clipboard content, null included, fails the instanceof check and is ignored
        // without a message.
        Object clipboardObject = ClipboardUtils.getTextObject();

        if (!(clipboardObject instanceof String)) {

            return;
        }

        String functionString = (String) clipboardObject;

        try {

            // Any exception from parsing shows an error dialog with the pasted text;
            // updateQueryCode below runs on success and on failure.
            parseAndApplyScript(functionString);

        } catch (Exception ex) {

            new MessageDialog2(
                    getShell(),
                    "Collection View Query Script Error",
                    "Failed to paste query" +
                            "\n\n" + ex.getMessage(),
                    functionString).open();
        }

        updateQueryCode();
    }

    /**
     * Parses script and applies it to the query inputs. A plain JSON object
     * is validated and used as the query; anything else is parsed as a
     * function call and the values of the find call are applied.
     * @param scriptText script text
     */
    private void parseAndApplyScript(
            final String scriptText)
            throws JsonValidationException {

        // DOTALL lets a multi-line object match. Text that is a single brace-delimited object
        // after surrounding whitespace counts as plain JSON; anything else is script. Example:
        // '{a: 1}' goes to JSON validation, while 'db.c.find({a: 1})' goes to the grammar parser.
        boolean doesScriptContainJavaScript =
                !this.jsonObjectPattern
                        .matcher(scriptText).matches();
        JsonParser2 jsonParser;
        FunctionGrammarParser grammarParser;
        ParseResultContext parseResult;
        List<FunctionCall> functionData;
        ScriptValueVisitor parseTreeVisitor;
        IfStmtContext functionNode;
        ParsedQuery query;

        if (doesScriptContainJavaScript) {

            functionData = new ArrayList<>();
            grammarParser =
                    new FunctionGrammarParser(scriptText);
            parseResult = grammarParser.parse();
            // The listener is given functionData to fill during the walk, and its error list is
            // checked afterwards.
            parseTreeVisitor =
                    new QueryScriptListener(
                            this,
                            scriptText,
                            functionData);

            // walk the tree with the listener
            ParseTreeWalker.DEFAULT.walk(
                    parseTreeVisitor,
                    parseResult.getRoot());

            // On syntax errors the find shorthand is tried first, and the error dialog appears
            // only if that path declines. Either way nothing else from this script is applied.
            if (parseTreeVisitor.getErrors().size() > 0) {

                if (applyFindShorthand(scriptText)) {
                    // Nothing else needed
                } else {
                    new MessageDialog2(
                            getShell(),
                            "Collection View Query Script Error",
                            "Failed to paste query" + "\n\n" + "Syntax Error:\n"
                                    + String.join("\n", parseTreeVisitor.getErrors()),
                            scriptText).open();
                }

                return;

            } else {

                // Only the first call that QueryTreeVisitor.isFindCall accepts is used; calls
                // after it are not examined.
                functionNode = null;

                for (FunctionCall
                        functionStmt : functionData) {

                    IfStmtContext
                            candidateFunction =
                            functionStmt.getNode();

                    if (QueryTreeVisitor
                            .isFindCall(candidateFunction)) {

                        functionNode = candidateFunction;
                        break;
                    }
                }

                // Without a find call, or when the options cannot be built, the inputs stay
                // unchanged and no error is shown.
                if (functionNode != null) {

                    query = buildQueryFromTree(functionNode);

                    if (query != null) {

                        applyParsedQuery(query);
                    }
                }
            }

        } else {

            // Plain JSON is validated first. A validation exception reaches
            // pasteQueryFromClipboard's dialog; otherwise the text goes into the filter box
            // exactly as pasted.
            jsonParser = new JsonParser2();
            jsonParser.validate(scriptText, true);
            setQueryText(scriptText);
        }
    }

    /**
     * Does nothing by default; subclasses may override.
     */
    protected void onQueryReset() { }

    /**
     * Apply query shorthand in the form of db.collection.find(query).
     *
     * @param scriptText script text of the find query
     * @return true if we processed it with this method
     */
    private boolean applyFindShorthand(String scriptText) {

        // Finds the object after '.find(' by counting braces, normalises it to strict JSON, and
        // retries the whole script with it. The return value tells parseAndApplyScript whether its
        // own error dialog is still needed.
        int begin;
        int end;
        Deque<Character> stack;
        String queryPart;
        String marker = ".find(";

        // Without the '.find(' marker the shorthand does not apply, and the caller shows its
        // syntax error.
        if (!scriptText.contains(marker)) {
            return false;
        }

        // begin starts just after '.find(' and is then moved forward to the first '{'. end
        // defaults to the last index of the script.
        begin = scriptText.indexOf(marker) + marker.length();
        end = scriptText.length() - 1;
        stack = new LinkedList<>();
        // Skip to the opening brace of the query
        while (scriptText.charAt(begin) != '{') {
            begin++;
        }

        if ('{' == scriptText.charAt(begin)) {

            // The opening brace is pushed so the loop below can track nesting depth from there.
            stack.addFirst(scriptText.charAt(begin));
        }

        // Find the closing brace of query
        for (int i = begin + 1; i < scriptText.length(); i++) {

            // The stack empties right after the matching '}', so end becomes the index after it
            // and the exclusive substring keeps that brace. Example: in 'db.c.find({a: {b: 1}})'
            // the braces balance at the second '}', and queryPart is '{a: {b: 1}}'.
            if (stack.isEmpty() && i > begin) {
                end = i;
                break;
            }

            char ch = scriptText.charAt(i);

            if (ch == '{') {
                stack.addFirst(ch);
            } else if (!stack.isEmpty() && stack.peekFirst() == '{' && ch == '}') {
                stack.removeFirst();
            }
        }

        queryPart = scriptText.substring(begin, end);
        JsonParser2 jsonParser2 = new JsonParser2();

        try {
            // First we need to make sure this is a valid query
            String replacedScript = scriptText.replace(
                    queryPart,
                    DocumentCodec.toDocument(
                            jsonParser2.parse(
                                    queryPart, false, true)).toJson());
            // The parsed part is written back as strict JSON text. If that leaves the script
            // unchanged, a retry would hit the same syntax error, so the method declines and lets
            // the caller report it.
            if (replacedScript.equals(scriptText)) {
                return false;
            }
            // The recursive call applies projection, sort and other options from the rewritten
            // script. setQueryText then restores the user's own text of the query part as the
            // filter.
            parseAndApplyScript(replacedScript);

            // Then apply the query part
            setQueryText(queryPart);

            return true;

        } catch (JsonValidationException e) {

            // A hashtag error is shown here and reported as handled, so the caller shows no second
            // dialog. Other validation errors return false, and the caller shows its syntax error.
            if (e.getMessage()
                    .contains("Unrecognized / incorrect hashtag - ")) {

                new MessageDialog2(
                        getShell(),
                        "Collection View Query Script Error",
                        "Failed to recognize query\n\n "
                                + e.getMessage(),
                        scriptText).open();

                return true;

            } else {

                return false;
            }
        }
    }

    /**
     * Apply the provided parsed query object to the query
     * @param queryState query data
     */
    private void applyParsedQuery(
            final ParsedQuery queryState) {

        // Projection and sort are replaced only when the script supplied them, so earlier values
        // survive otherwise. Skip, limit, allowDiskUse and collation are always overwritten.
        setQueryText(queryState.getQueryText());

        if (queryState.hasProjection()) {

            setProjectionText(
                    CollationConverter.toJsonText(
                            queryState.getProjection()));
        }

        if (queryState.hasSort()) {

            setSortText(
                    CollationConverter.toJsonText(
                            queryState.getSort()));
        }

        setSkipValue(queryState.getSkip());
        setLimitValue(queryState.getLimit());
        setAllowDiskUse(queryState.isAllowDiskUse());
        setCollation(queryState.getCollation());
    }

    /**
     * Build a query with the provided function definition
     * @param functionNode function AST node
     * @return Options object (null if unable to parse)
     */
    private ParsedQuery buildQueryFromTree(
            final IfStmtContext functionNode) {

        QueryTreeVisitor functionVisitor;
        QueryOptionsBuilder parser;
        ParsedQuery result = null;

        functionVisitor = new QueryTreeVisitor();
        // visit the branch for this function node
        parser = functionVisitor.visit(functionNode);
        // create validates the JSON collected by the visitor. A validation failure turns into
        // null, which the caller treats as nothing to apply.
        try {

            result = (ParsedQuery) parser.create();

        } catch (JsonValidationException ex) {
            // Unable to parse query
            result = null;
        }

        return result;
    }

    /**
     * Create panel containing query box
     * @param parentPanel parent panel
     */
    protected void createQueryPanel(Composite parentPanel) {

        /*
         * Query panel - where the user writes
         * the query, projections and sorts.
         */
        this.queryPanel = new Composite(parentPanel, SWT.NONE);
        this.queryPanel.setLayoutData(GridDataBuilder.fillDefaults().
                align(SWT.FILL, SWT.FILL).
                span(1, 1).
                grab(true, false).
                build());
        // Four columns: the Query label cell uses one, the filter panel spans three, and the
        // options panel spans all four.
        this.queryPanel.setLayout(GridLayoutBuilder.fillDefaults().
                numColumns(4).
                equalWidth(false).
                spacing(8, 5).
                margins(2, 5).
                build());

        // Create panel with query components
        createQueryControls();

        // Layout once more
        layout();
    }

    /**
     * Creates the query row of the query panel.
     */
    protected void createQueryControls() {

        /*
         * First row of query panel -
         * holds the "Query" label and a button that shows or
         * hides the projection, sort, skip, and limit options
         */
        this.sortRowPanel = new Composite(this.queryPanel, SWT.NONE);
        this.sortRowPanel.setLayout(PopupFactory.createGridLayout(2));
        new Label(this.sortRowPanel, SWT.NONE).
                setText("Query");

        // Initial visibility comes from the application setting. No option row is built here, and
        // the toggle keeps the CollapseUp icon until setQueryVisible updates it.
        this.queryVisible =
                AppSettings.getInstance().isShowProjectionSort();
        ToolBar expandButtonPanel =
                (ToolBar) WidgetFactory
                        .SMALL
                        .create(this.sortRowPanel);
        expandButtonPanel.setLayoutData(GridDataBuilder.fillDefaults().
                align(SWT.FILL, SWT.CENTER).
                grab(false, false).
                build());
        this.toggleQueryItem = new ToolItem(expandButtonPanel, SWT.PUSH);
        this.toggleQueryItem.setImage(IconFactory.getImage(IconName.CollapseUp));
        this.toggleQueryItem.setToolTipText("Shows/Hides the projection, sort, skip, and limit options of the query");
        this.toggleQueryItem.addSelectionListener(
                new BaseNode(this));

        /*
         * First Row, Second column -
         * the text box where the user writes a query
         * and its buttons
         */
        Composite rightPanel = new Composite(
                this.queryPanel, SWT.NONE);
        // Spans the three remaining columns so the filter box takes all width left of the label
        // cell.
        rightPanel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(3, 1)
                .grab(true, false)
                .build());
        rightPanel.setLayout(PopupFactory.createGridLayout(2));
        /*
         * User's query is contained in this
         * box - they write the query
         */
        this.queryBox = createQueryTextBox(rightPanel, "{}");
        // The editor wrapper gets two modify listeners: one refreshes the title, and the other
        // marks the query dirty and refreshes the query code only while the box has focus.
        this.queryBoxEditor = new FormattedText(queryBox);
        this.queryBoxEditor.addModifyListener(createModifyListener());
        this.queryBox.setData(
                "@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_QUERY_BOX");
        this.queryBox.addFocusListener(
                new QueryBoxFocusListener(this));
        // Lets Tab and Shift+Tab move focus out of the multi-line box instead of inserting a tab;
        // the projection, sort, skip and limit boxes repeat this.
        this.queryBox.addTraverseListener(e -> {

            if (e.detail == SWT.TRAVERSE_TAB_NEXT
                    || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {

                e.doit = true;
            }
        });
        this.queryBoxEditor.addModifyListener(event -> {

            onQueryEdited();

            // Edits made from code while another control has focus, such as applying a saved
            // query, skip updateQueryCode here; those callers call it themselves.
            if (this.queryBox.isFocusControl()) {

                updateQueryCode();
            }
        });

        this.queryBox.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(true, true)
                .build());
        /*Buttons that open a dialog for multi-line query editing,
         *the query options and clear the query
         */
        ToolBar buttonsPanel = (ToolBar) WidgetFactory
                .STANDARD
                .create(rightPanel);
        buttonsPanel.setLayoutData(GridDataBuilder.fillDefaults().
                align(SWT.FILL, SWT.CENTER).
                grab(false, false).
                build());

        /*
         * Button that opens a dialog where the user can write
         * their query over multiple lines.
         */
        this.multiLineItem = new ToolItem(
                buttonsPanel, SWT.PUSH);
        this.multiLineItem.setImage(IconFactory.getImage(IconName.MultiLineEditor));
        this.multiLineItem.setToolTipText("Open multi-line query editor");
        this.multiLineItem.addSelectionListener(
                new DetailHeader(this));

        this.queryOptionsItem = new ToolItem(
                buttonsPanel, SWT.PUSH);
        this.queryOptionsItem.setImage(
                IconFactory.getImage(IconName.FindQueryOptions));
        this.queryOptionsItem.setToolTipText(
                "Query Options (available only for servers 4.4 and higher)");
        // Opens the query options dialog. It is enabled only when the server is at least version
        // 4.4, which the next call sets.
        this.queryOptionsItem.addSelectionListener(
                new KerberosLinkListener(this));

        // Runs once while building the row. onOptionsChanged runs the same check again later.
        updateQueryOptionsEnabled();

        /*
         * Clear button. Clears current query.
         */
        WidgetUtils.addSeparator(buttonsPanel, 10);
        this.clearItem = new ToolItem(buttonsPanel, SWT.PUSH);
        this.clearItem.setImage(IconFactory.getImage(IconName.Broom));
        this.clearItem.setToolTipText("Clear query");
        this.clearItem.addSelectionListener(
                new ClearQueryListener(this));
    }

    /**
     * Called on every edit of any query input. It marks the editor state dirty and refreshes the
     * title only on the transition from clean to dirty.
     */
    private void onQueryEdited() {

        // Only the first edit after a clean state changes the dirty flag, so the title is
        // recomputed once and not on every keystroke.
        boolean sortNeedsUpdate =
                !this.queryController.isDirty();

        this.queryController.markDirty();

        if (sortNeedsUpdate) {

            updateTitle();
        }
    }

    /**
     * Enables the query options item according to the connection's server version.
     */
    private void updateQueryOptionsEnabled() {

        // A disposed item is left alone, so this can run at any point in the tab's life.
        if (WidgetUtils.isDisposed(
                this.queryOptionsItem)) {

            return;
        }

        Connection2
                connection = getConnection();

        // No connection disables the item. Otherwise the server must be at least 4.4: a 4.2 server
        // disables it and a 5.0 server enables it.
        if (connection == null) {

            this.queryOptionsItem.setEnabled(false);

        } else {

            this.queryOptionsItem.setEnabled(
                    connection.isAtLeast(
                            MongoServerVersion.ofMajorMinor(4, 4)));
        }
    }

    /**
     * Create context menu
     * @return context menu on text box
     */
    private Menu createTextMenu(StyledText text) {

        // One KeyBindings object per text box carries the menu shortcuts and the extra Down arrow
        // and select-all keys; it is installed on the box at the end.
        final KeyBindings binding =
                new KeyBindings();
        // Built on the shell and attached to the tab's parent. Each box created through
        // createQueryTextBox gets its own menu.
        final Menu menu = new Menu(getShell(), SWT.POP_UP);
        WidgetUtils.attachMenu(getParent(), menu);

        // Copy - for text box.
        ToggleButton copyItem = new ToggleButton(menu, SWT.PUSH);
        copyItem.setImage(IconFactory.getImage(IconName.Copy));
        copyItem.setText("Copy");
        copyItem.addSelectionListener(
                new CopyTextListener(this, text));
        // The command binding makes the keyboard shortcut run the same StyledText action the menu
        // item runs.
        binding.onCommand(CommandId.CODE_EDITORS_COPY)
                .perform(() -> text.invokeAction(ST.COPY));
        ActionIdBinder.bind(
                copyItem,
                CommandId.CODE_EDITORS_COPY,
                binding);

        // Paste - for text box.
        ToggleButton pasteItem = new ToggleButton(menu, SWT.PUSH);
        pasteItem.setText("Paste");
        pasteItem.setImage(IconFactory.getImage(IconName.Paste));
        pasteItem.addSelectionListener(
                new NoteTreeView(this, text));
        binding.onCommand(CommandId.CODE_EDITORS_PASTE)
                .perform(() -> text.invokeAction(ST.PASTE));
        ActionIdBinder.bind(
                pasteItem,
                CommandId.CODE_EDITORS_PASTE,
                binding);

        // Cut - for text box.
        ToggleButton cutItem = new ToggleButton(menu, SWT.PUSH);
        cutItem.setText("Cut");
        cutItem.setImage(IconFactory.getImage(IconName.Cut));
        cutItem.addSelectionListener(
                new OptionsPage(this, text));
        binding.onCommand(CommandId.CODE_EDITORS_CUT)
                .perform(() -> text.invokeAction(ST.CUT));
        ActionIdBinder.bind(
                cutItem,
                CommandId.CODE_EDITORS_CUT,
                binding);

        // Select All
        ToggleButton selectAll = new ToggleButton(menu, SWT.PUSH);
        selectAll.setText("Select All");
        selectAll.setImage(IconFactory.getImage(IconName.SelectAll));
        selectAll.addSelectionListener(
                new SelectAllTextListener(this, text));
        ActionIdBinder.bind(
                selectAll,
                CommandId.GENERAL_SELECT_ALL,
                binding);

        // Undo
        ToggleButton undoItem = new ToggleButton(menu, SWT.PUSH);
        undoItem.setText("Undo");
        undoItem.setImage(IconFactory.getImage(IconName.Undo));
        // Undo and redo get command bindings but no perform action here; their work is done by the
        // selection listeners added below.
        ActionIdBinder.bind(
                undoItem,
                CommandId.GENERAL_UNDO,
                binding);

        // Redo
        ToggleButton redoItem = new ToggleButton(menu, SWT.PUSH);
        redoItem.setText("Redo");
        redoItem.setImage(IconFactory.getImage(IconName.Redo));
        ActionIdBinder.bind(
                redoItem,
                CommandId.GENERAL_REDO,
                binding);
        redoItem.addSelectionListener(
                new DocsTableViewStateConverter(this, text));
        undoItem.addSelectionListener(
                new UndoTextListener(this, text));

        // The menu listener receives all six items and the box when the menu is attached.
        menu.addMenuListener(
                new TextMenuListener(this,
                        pasteItem,
                        copyItem,
                        text,
                        cutItem,
                        undoItem,
                        redoItem,
                        selectAll));

        // Down arrow opens the history dialog filtered by this box's text. Every box built by
        // createQueryTextBox has it, including projection, sort, skip and limit.
        binding.onKey(SWT.ARROW_DOWN)
                .perform(() -> openHistoryWithSearch(
                        text.getText()));

        binding.onCommand(CommandId.GENERAL_SELECT_ALL)
                .perform(() -> text.invokeAction(ST.SELECT_ALL));
        KeyListenerFactory.install(
                text, binding);

        return menu;
    }

    /**
     * Resets query panel fields
     */
    final void resetQueryFields() {

        // Every input goes back to its empty form: '{}' for the JSON boxes, 0 for limit and skip
        // (shown as empty text), no disk use and no collation.
        setQueryText("{}");
        setProjectionText("{}");
        setSortText("{}");
        setLimitValue(0);
        setSkipValue(0);
        setAllowDiskUse(false);
        setCollation(null);
        this.queryBox.setFocus();
        // Called last so that the query code reflects all the cleared values at once.
        updateQueryCode();
    }

    /**
     * Set query visibility.
     * @param visible query visibility
     */
    public void setQueryVisible(boolean visible) {

        // Only the icon and the flag change here; widgets are built or disposed below depending on
        // the new value and on whether the rows already exist.
        this.queryVisible = visible;
        if (this.queryVisible) {
            this.toggleQueryItem.setImage(IconFactory.getImage(IconName.ExpandDown));
        } else {
            this.toggleQueryItem.setImage(IconFactory.getImage(IconName.CollapseUp));
        }

        /*
         * Create or dispose all the fields (minus user's query-box)
         * in query panel at once.
         */
        if (this.queryVisible && this.projectionBox == null) {

            /*
             * QUERY PANEL-SECOND ROW -
             * rows for projection, sort, skip and limit,
             * each with a label and a text box.
             */

            this.optionsPanel = new Composite(
                    this.queryPanel, SWT.NONE);
            // Reached only when showing and the rows do not exist yet; showing twice builds
            // nothing more. Two equal columns: projection and sort on the first line, skip and
            // limit on the second.
            this.optionsPanel.setLayout(GridLayoutBuilder.swtDefaults().
                    numColumns(2).
                    equalWidth(true).
                    extendedMargins(0, 0, 2, 3).
                    margins(10, 7).
                    build());
            this.optionsPanel.setLayoutData(GridDataBuilder.swtDefaults().
                    span(4, 1).
                    grab(true, false).
                    build());

            /* Projection row: label and text box */
            this.projectionRow = new Composite(this.optionsPanel, SWT.NONE);
            this.projectionRow.setLayout(GridLayoutBuilder.swtDefaults().
                    numColumns(2).
                    margins(0, 0).
                    build());
            this.projectionRow.setLayoutData(GridDataBuilder.swtDefaults().
                    grab(true, false).
                    build());

            this.projectionLabel = new Label(
                    this.projectionRow, SWT.NONE);
            this.projectionLabel.setText("Projection");
            // Width hint is the Query label cell's current width plus 2 pixels.
            this.projectionLabel.setLayoutData(GridDataBuilder.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .hint(this.sortRowPanel.getSize().x + 2, -1)
                    .build());
            // Seeded from projectionText, which holds the value from when the box was last hidden
            // or set while hidden.
            this.projectionBox = createTextBoxWithModify(
                    this.projectionRow,
                    this.projectionText);
            this.projectionBox.setData(
                    "@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_PROJECTION_BOX");
            this.projectionBox.setLayoutData(GridDataBuilder.fillDefaults().
                    align(SWT.FILL, SWT.CENTER).
                    grab(true, false).
                    build());
            this.projectionBox.addFocusListener(
                    new ProjectionBoxFocusListener(this));
            // As for the filter box: every edit marks the query dirty, but updateQueryCode runs
            // only for edits made with focus.
            this.projectionBox.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(final ModifyEvent event) {

                    onQueryEdited();

                    if (CollectionTab.this.projectionBox.isFocusControl()) {

                        updateQueryCode();
                    }
                }
            });
            this.projectionBox.addTraverseListener(event -> {

                if (event.detail == SWT.TRAVERSE_TAB_NEXT
                        || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {

                    event.doit = true;
                }
            });

            /* Sort row: label, text box and _id sort buttons */

            this.sortRow = new Composite(this.optionsPanel, SWT.NONE);
            this.sortRow.setLayout(GridLayoutBuilder.swtDefaults().
                    numColumns(3).
                    build());
            this.sortRow.setLayoutData(GridDataBuilder.swtDefaults().
                    grab(true, false).
                    build());
            // Create the label
            this.sortLabel = new Label(this.sortRow, SWT.NONE);
            this.sortLabel.setText("Sort");
            this.sortBox = createTextBoxWithModify(
                    this.sortRow,
                    this.sortText);
            this.sortBox.setData(
                    "@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SORT_BOX");
            this.sortBox.setLayoutData(GridDataBuilder.fillDefaults().
                    align(SWT.FILL, SWT.CENTER).
                    grab(true, false).
                    build());
            // The focus listener registered here is given this tab.
            this.sortBox.addFocusListener(
                    new ActionBar(this));
            this.sortBox.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(final ModifyEvent event) {

                    onQueryEdited();

                    if (CollectionTab.this.sortBox.isFocusControl()) {

                        updateQueryCode();
                    }
                }
            });
            this.sortBox.addTraverseListener(event -> {

                if (event.detail == SWT.TRAVERSE_TAB_NEXT
                        || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {

                    event.doit = true;
                }
            });

            // SORT PANEL-Contains up(_id:1) and
            // down(_id:-1) sort buttons
            ToolBar idFieldSortPanel = (ToolBar) WidgetFactory
                    .STANDARD
                    .create(this.sortRow);
            idFieldSortPanel.setLayoutData(GridDataBuilder.fillDefaults().
                    align(SWT.FILL, SWT.CENTER).
                    grab(false, false).
                    build());
            // Ctrl (Command on macOS) with the refresh key on the sort buttons runs refresh, which
            // reruns from page 0 when the filter changed.
            final KeyBindings shortcutHandler = new KeyBindings();
            shortcutHandler.onMatch(
                    (sc, key) -> WidgetUtils.isRefreshKey(sc) &&
                                    ActionIdBinder
                                            .matchesModifier(SWT.MOD1, key))
                    .perform(this::refresh);
            idFieldSortPanel.addKeyListener(
                    KeyListenerFactory.create(shortcutHandler));

            // Up button - sorts by {_id: 1}
            ToolItem idFieldSortPanelUp = new ToolItem(idFieldSortPanel, SWT.PUSH);
            idFieldSortPanelUp.setImage(IconFactory.getImage(IconName.MoveUp));
            idFieldSortPanelUp.setToolTipText("Set sort to {_id: 1} and run query");
            idFieldSortPanelUp.addSelectionListener(
                    new SortAscendingListener(this));

            // Down button - sorts by {_id: -1}
            ToolItem idFieldSortPanelDown = new ToolItem(
                    idFieldSortPanel, SWT.PUSH);
            idFieldSortPanelDown.setImage(IconFactory.getImage(IconName.MoveDown));
            idFieldSortPanelDown.setToolTipText("Set sort to {_id: -1} and run query");
            idFieldSortPanelDown.addSelectionListener(
                    new ConflictStrategy(this));

            /* Skip row: label and text box */
            this.skipRow = new Composite(this.optionsPanel, SWT.NONE);
            this.skipRow.setLayout(GridLayoutBuilder.swtDefaults().
                    numColumns(2).
                    margins(0, 0).
                    build());
            this.skipRow.setLayoutData(GridDataBuilder.swtDefaults().
                    grab(true, false).
                    build());

            // Create the label
            this.skipLabel = new Label(this.skipRow, SWT.NONE);
            this.skipLabel.setText("Skip");
            this.skipLabel.setLayoutData(GridDataBuilder.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .hint(this.sortRowPanel.getSize().x + 2, -1)
                    .build());
            this.skipLabel.setToolTipText("Skip this number of documents");
            this.skipBox = createTextBoxWithModify(
                    this.skipRow,
                    this.skipText);
            this.skipBox.setData(
                    "@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SKIP_BOX");
            this.skipBox.setLayoutData(GridDataBuilder.swtDefaults().
                    align(SWT.FILL, SWT.CENTER).
                    grab(true, false).
                    build());
            this.skipBox.setToolTipText("Skip this number of documents");
            // Focus gained switches to the results tab, but focusTab is set back to TOP_LEVEL_TAB
            // afterwards, replacing the RESULTS_TAB value activateResultsTab stored.
            this.skipBox.addFocusListener(
                    FocusListener.focusGainedAdapter(event -> {

                        activateResultsTab();
                        this.focusTab = FocusArea.TOP_LEVEL_TAB;
                    }));
            // Input passes a numeric verify listener. Whatever text remains is parsed by
            // currentSkipValue, and empty or unparsable text counts as 0.
            this.skipBox.addVerifyListener(
                    new NumericVerifyListener());
            // Skip and limit edits mark the query dirty but never call updateQueryCode, unlike the
            // JSON boxes.
            this.skipBox.addModifyListener(event -> onQueryEdited());

            this.skipBox.addTraverseListener(event -> {

                if (event.detail == SWT.TRAVERSE_TAB_NEXT
                        || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {

                    event.doit = true;
                }
            });

            /* Limit row: label and text box */
            this.limitRow = new Composite(this.optionsPanel, SWT.NONE);
            this.limitRow.setLayout(GridLayoutBuilder.swtDefaults().
                    numColumns(2).
                    build());
            this.limitRow.setLayoutData(GridDataBuilder.swtDefaults().
                    grab(true, false).
                    build());

            // Create the label
            this.limitLabel = new Label(this.limitRow, SWT.NONE);
            this.limitLabel.setText("Limit");
            this.limitLabel.setLayoutData(GridDataBuilder.swtDefaults().
                    align(SWT.FILL, SWT.CENTER).
                    build());
            this.limitLabel.setToolTipText("Number of documents to display");
            this.limitBox = createTextBoxWithModify(
                    this.limitRow,
                    this.limitText);
            this.limitBox.setData(
                    "@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_LIMIT_BOX");
            this.limitBox.setLayoutData(GridDataBuilder.swtDefaults().
                    align(SWT.FILL, SWT.CENTER).
                    grab(true, false).
                    build());
            this.limitBox.setToolTipText("Maximum number of documents to retrieve");
            this.limitBox.addFocusListener(
                    FocusListener.focusGainedAdapter(event -> {

                        activateResultsTab();
                        this.focusTab = FocusArea.TOP_LEVEL_TAB;
                    }));
            this.limitBox.addVerifyListener(
                    new NumericVerifyListener());
            this.limitBox.addModifyListener(event -> onQueryEdited());

            this.limitBox.addTraverseListener(event -> {

                if (event.detail == SWT.TRAVERSE_TAB_NEXT
                        || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {

                    event.doit = true;
                }
            });

            // The first layout gives the limit label its size, which is then used as the sort
            // label's width hint.
            layout();
            this.sortLabel.setLayoutData(GridDataBuilder.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .hint(this.limitLabel.getSize().x, -1)
                    .build());

        } else if (!this.queryVisible) {

            // Hiding copies each box's text into its field before disposal, so the getters keep
            // returning what was typed while the rows are gone.
            if (this.projectionLabel != null) {
                this.projectionLabel.dispose();
                this.projectionLabel = null;
            }
            if (this.projectionBox != null) {
                this.projectionText = this.projectionBox.getText();
                this.projectionBox.dispose();
                this.projectionBox = null;
            }
            if (this.sortLabel != null) {
                this.sortLabel.dispose();
                this.sortLabel = null;
            }
            if (this.sortBox != null) {
                this.sortText = this.sortBox.getText();
                this.sortBox.dispose();
                this.sortBox = null;
            }
            if (this.skipLabel != null) {
                this.skipLabel.dispose();
                this.skipLabel = null;
            }
            if (this.skipBox != null) {
                this.skipText = this.skipBox.getText();
                this.skipBox.dispose();
                this.skipBox = null;
            }
            if (this.limitLabel != null) {
                this.limitLabel.dispose();
                this.limitLabel = null;
            }
            if (this.limitBox != null) {
                this.limitText = this.limitBox.getText();
                this.limitBox.dispose();
                this.limitBox = null;
            }
            if (this.projectionRow != null) {
                this.projectionRow.dispose();
                this.projectionRow = null;
            }
            if (this.sortRow != null) {
                this.sortRow.dispose();
                this.sortRow = null;
            }
            if (this.skipRow != null) {
                this.skipRow.dispose();
                this.skipRow = null;
            }
            if (this.limitRow != null) {
                this.limitRow.dispose();
                this.limitRow = null;
            }
            if (this.optionsPanel != null) {
                this.optionsPanel.dispose();
                this.optionsPanel = null;
            }

            // Only the hide path refreshes the title here.
            updateTitle();
        }

        // Lays out all descendants again, since widgets were just added or disposed.
        layout(true, true);

        if (this.projectionLabel != null) {
            this.projectionLabel.computeSize(
                    this.sortRowPanel.getSize().x,
                    this.sortRowPanel.getSize().y);
        }

        if (this.skipLabel != null) {
            this.skipLabel.computeSize(
                    this.sortRowPanel.getSize().x,
                    this.sortRowPanel.getSize().y);
        }
    }

    @Override
    protected void createResultsArea(Composite parentPanel) {

        // The document toolbar is built after the base results area, which provides
        // documentToolBarPanel.
        super.createResultsArea(parentPanel);

        this.createDocumentToolBar();
    }

    /**
     * Creates the toolbar containing navigation
     * and command buttons.
     */
    @Override
    protected void createResultsToolBar() {

        /* Refresh item */
        ToolItem refreshItem = new ToolItem(resultsToolBar, SWT.PUSH);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(
                new RefreshListener(this));

        // Refresh sits before the base toolbar items and Last Page after them. Each separator is
        // kept in resultsToolBarSeparators.
        this.resultsToolBarSeparators.add(WidgetUtils.addSeparator(resultsToolBar, 8));

        super.createResultsToolBar();

        this.resultsToolBarSeparators.add(WidgetUtils.addSeparator(resultsToolBar, 4));

        /* Last item */
        this.lastPageItem = new ToolItem(resultsToolBar, SWT.PUSH);
        this.lastPageItem.setImage(IconFactory.getImage(IconName.LastPage));
        this.lastPageItem.setToolTipText("Show last page of results");
        this.lastPageItem.addSelectionListener(
                new LastPageListener(this));
        this.lastPageItem.setEnabled(false);
    }

    /**
     * Navigate to last page of results
     */
    final void goToLastPage() {

        // Without an open cursor every result is cached, so the last page start comes from the
        // last cached index. Example: last index 57 with page size 20 gives 57 / 20 * 20 = 40,
        // showing entries 40 to 57.
        if (!hasOpenCursor()) {

            showPageAt(Math.max(0,
                    pageCache.getLastIndex() / currentPageSize * currentPageSize), currentPageSize);

        } else {

            // With an open cursor the query is rerun with offset -1, which runQuery hands to the
            // query runner unchanged.
            runQueryPage(currentPageSize, -1);
        }
    }

    /**
     * View results in parent tab
     */
    @Override
    public void activateResultsTab() {

        super.activateResultsTab();

        this.focusTab = FocusArea.RESULTS_TAB;
    }

    /**
     * Three columns: an 8 by 16 pixel filler, the small button toolbar and another filler. The
     * document items are registered with the base class at the end.
     */
    protected void createDocumentToolBar() {

        this.documentToolBarPanel.setLayout(
                PopupFactory.createGridLayout(3));

        WidgetUtils.addFiller(this.documentToolBarPanel, GridDataBuilder.swtDefaults().
                hint(8, 16).
                align(SWT.FILL, SWT.CENTER).
                grab(false, false).
                build());
        ToolBar getBtnPanel = (ToolBar) WidgetFactory
                .SMALL
                .create(this.documentToolBarPanel);
        getBtnPanel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());

        addViewModeItems(getBtnPanel);

        this.addDocumentItem = new ToolItem(getBtnPanel, SWT.PUSH);
        this.addDocumentItem.setImage(IconFactory.getImage(IconName.DocumentAdd));
        ActionIdBinder.bind(this.addDocumentItem,
                "Add Document",
                CommandId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
        this.addDocumentItem.addSelectionListener(
                new AddDocumentListener(this));
        this.addDocumentItem.setEnabled(false);

        this.viewDocumentItem = new ToolItem(getBtnPanel, SWT.PUSH);
        this.viewDocumentItem.setImage(IconFactory.getImage(IconName.DocumentView));
        ActionIdBinder.bind(this.viewDocumentItem,
                "View Document", CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
        this.viewDocumentItem.addSelectionListener(
                new ViewDocumentListener(this));
        this.viewDocumentItem.setEnabled(false);

        this.editDocumentItem = new ToolItem(getBtnPanel, SWT.PUSH);
        this.editDocumentItem.setImage(IconFactory.getImage(IconName.DocumentEdit));
        ActionIdBinder.bind(this.editDocumentItem,
                "Edit Document", CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
        this.editDocumentItem.addSelectionListener(
                new EditDocumentListener(this));
        this.editDocumentItem.setEnabled(false);

        this.searchItem = createSearchItem(getBtnPanel);

        this.updateDialogItem = new ToolItem(getBtnPanel, SWT.PUSH);
        this.updateDialogItem.setImage(IconFactory.getImage(IconName.ShowUpdateDialog));
        ActionIdBinder.bind(this.updateDialogItem,
                "Show update dialog", CommandId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
        this.updateDialogItem.addSelectionListener(
                new UpdateDialogListener(this));
        this.updateDialogItem.setEnabled(false);

        this.deleteDialogItem = new ToolItem(getBtnPanel, SWT.PUSH);
        this.deleteDialogItem.setImage(IconFactory.getImage(IconName.ShowRemoveDialog));
        ActionIdBinder.bind(this.deleteDialogItem,
                "Show delete dialog", CommandId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
        this.deleteDialogItem.addSelectionListener(
                new DeleteDialogListener(this));
        this.deleteDialogItem.setEnabled(false);

        WidgetUtils.addFiller(this.documentToolBarPanel,
                GridDataBuilder.swtDefaults().
                        hint(8, 16).
                        align(SWT.FILL, SWT.CENTER).
                        grab(false, false).
                        build());
        // Passes the add, delete, edit and update items to the base class.
        registerDocumentItems(this.addDocumentItem,
                this.deleteDialogItem,
                this.editDocumentItem,
                this.updateDialogItem);
    }

    @Override
    public void addColumn() {

        // Columns cannot be added while the last result used a projection. With no result yet, the
        // base behaviour runs.
        boolean projectionSpecified = lastResult != null && lastResult.hasProjection();

        if (projectionSpecified) {
            Dialogs.showWarning(getShell(), "Add Column", "You're currently viewing a result set with projection."
                    + "\n\nAdding columns is currently not possible.");
        } else {
            super.addColumn();
        }
    }

    /**
     * Opens the Query Options dialog
     */
    final void openQueryOptions() {

        // The dialog starts from the current options. Only a return code of 0 replaces findOptions
        // and refreshes the title; any other code leaves the options unchanged.
        QueryOptionsDialog chooser =
                new QueryOptionsDialog(getShell(), findOptions);
        int optionsResult = chooser.open();

        if (0 == optionsResult) {
            findOptions = chooser.getFindOptions();

            updateTitle();
        }
    }

    /**
     * Open a multi-line JSON editor for the query text
     * and run the query if the user confirms.
     */
    final void openQueryJsonEditor() {

        final JsonEditorDialog dialog
                = new JsonEditorDialog(
                        getShell(),
                        0,
                        0);

        dialog.setDialogTitle("Query JSON Editor");
        dialog.setOkButtonText("Run");
        // Seeded with the formatted filter from currentQueryJson.
        dialog.setJson(currentQueryJson());

        // The editor text goes into the query box and is run only when the dialog returns OK.
        if (dialog.open() == Window.OK) {

            String script = dialog.getJson();
            this.queryBoxEditor.setText(script);
            // Runs from offset 0 with the current page size, so the new text is also recorded in
            // history.
            runQueryPage(currentPageSize, 0);
            updateQueryCode();
        }
    }

    @Override
    protected String currentQueryJson() {
        // Formats the editor text through transformQuery and trims it, giving '{}' before the
        // editor exists.
        return this.queryBoxEditor != null ? this.queryBoxEditor.formatText(this::transformQuery).trim() : "{}";
    }

    /**
     * Used to fetch the Find Query currently present in the
     * TabItem
     * @return The query JSON if the text area is available or
     * the default find query
     */
    @Override
    public String currentFilterText() {
        // Trims the raw box text and passes it through transformQuery, which returns its input
        // unchanged in this class. A disposed box gives '{}'.
        return !WidgetUtils.isDisposed(this.queryBox)
                ? transformQuery(this.queryBox.getText().trim())
                : "{}";
    }

    @Override
    protected void handleError(Exception e) {

        // JSON errors get the targeted report that focuses the faulty box. Every other exception
        // goes to the base handler.
        if (e instanceof JsonValidationException) {
            showParseError((JsonValidationException) e);
        } else {
            super.handleError(e);
        }
    }

    /**
     * Show a parsing error. May be overridden to report additional errors.
     * @param exception parse error
     */
    protected void showParseError(final JsonValidationException exception) {

        // One reporter serves all three parts. It shows the error dialog, focuses the control and,
        // for a non-negative position, puts the caret at that offset and passes the same value to
        // setTopIndex.
        final TriConsumer reporter = (errorObject, part, control) -> {
            JsonValidationException error = (JsonValidationException) errorObject;
            Dialogs.showError(getShell(), "Parse Error", exception);
            if (control instanceof Text) {
                Text text = (Text) control;
                if (text != null) {
                    text.setFocus();
                    if (error.getPosition() >= 0) {
                        text.setSelection(error.getPosition(), error.getPosition());
                        text.setTopIndex(error.getPosition());
                    }
                }
            } else if (control instanceof StyledText) {
                StyledText text = (StyledText) control;
                if (text != null) {
                    text.setFocus();
                    if (error.getPosition() >= 0) {
                        text.setSelection(error.getPosition(), error.getPosition());
                        text.setTopIndex(error.getPosition());
                    }
                }
            }
        };

        // The exception's handle method picks which callback runs. projectionBox and sortBox are
        // null while hidden, and null fails both instanceof checks, so only the dialog appears
        // then.
        exception.handle(
                error -> reporter
                        .accept(error, "search criteria", this.queryBox),
                error -> reporter
                        .accept(error, "projection", this.projectionBox),
                error -> reporter
                        .accept(error, "sort options", this.sortBox));
    }

    /**
     * Gets the projection field settings for results
     * @return JSON object with projection settings
     */
    protected String currentProjectionText() {
        // Live box text when the rows are shown, stored projectionText otherwise.
        return !WidgetUtils.isDisposed(this.projectionBox) ?
                this.projectionBox.getText() :
                    this.projectionText;
    }

    /** Whether the current projection excludes _id; a projection that does not parse excludes nothing. */
    @Override
    public boolean isIdProjectedOut() {
        try {
            Object id = Document.parse(currentProjectionText()).get("_id");
            // _id counts as excluded for false or any number whose int value is 0. {_id: 0} and
            // {_id: false} give true; {_id: 1}, no _id, or text Document.parse rejects give false.
            return Boolean.FALSE.equals(id) || (id instanceof Number && ((Number) id).intValue() == 0);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Gets the sort field settings for results
     * @return JSON object with sort settings
     */
    public String currentSortText() {
        // The visibility test uses projectionBox, which setQueryVisible creates and disposes in
        // the same branch as sortBox.
        return !WidgetUtils.isDisposed(this.projectionBox) ?
                this.sortBox.getText() :
                    this.sortText;
    }

    /**
     * Gets the current skip value
     * @return query skip value, 0 if empty
     */
    @Override
    public int currentSkipValue() {
        // NumberUtils.toInt falls back to 0 for text it cannot parse. Example: '25' gives 25, and
        // 'abc' gives 0.
        return NumberUtils.toInt(this.skipBox == null ? this.skipText : this.skipBox.getText(), 0);
    }

    /**
     * Gets the current limit value
     * @return query limit value, 0 if empty
     */
    @Override
    public int currentLimitValue() {
        // Read from the box when shown, from limitText otherwise. A value of 0 sets runQuery's
        // telemetry limit flag to false.
        return NumberUtils.toInt(this.limitBox == null ? this.limitText : this.limitBox.getText(), 0);
    }

    /**
     * Gets the current driver Query Options boolean value
     * @return the target DB allowDiskUse
     */
    public boolean isAllowDiskUse() {
        // The driver options keep a Boolean that is null until set, and null counts as false here.
        return this.findOptions.isAllowDiskUse() != null
                && this.findOptions.isAllowDiskUse();
    }

    /*
     * Gets the current driver Query Options Collation
     * @return the target DB Collation
     */
    public Collation currentCollation() {
        // Null when no collation was set or after setCollation(null).
        return this.findOptions.getCollation();
    }

    /**
     * Stores the default query for this collection
     */
    final void saveDefaultQuery() {

        if (!AppInfo.checkFeature(getShell(),
                EditionFeature.COLLECTION_TAB)) {

            return;
        }

        // Stored per connection, database and collection in the static store shared by all tabs.
        // buildCurrentQuery takes a snapshot of every input, the hidden ones included.
        this.defaultQueryStore.store(getConnection(),
                getDatabaseName(),
                getCollectionName(),
                buildCurrentQuery());

        updateQueryCode();

        // The notice appears after the store call returns; no result from the store is checked.
        NotificationManager.INSTANCE.showNotice(
                getShell(),
                NotificationType.INFO,
                "Your new default query" +
                        " has been successfully set." +
                        " It will be loaded every time" +
                        " you open this collection.");
    }

    /**
     * Restores the default query for the current collection
     * into the query inputs.
     */
    protected void restoreDefaultQuery() {

        // The stored query goes through applyQuery2, so the discard prompt applies and can cancel
        // the restore.
        applyQuery2(
                this.defaultQueryStore
                        .load(getConnection(),
                                getDatabaseName(),
                                getCollectionName()),
                false);
        // Clears undo history so undo cannot step back into the text that was there before the
        // restore.
        clearQueryFocus();
        updateQueryCode();
    }

    /**
     * Clears the undo history of all five boxes. Focus itself is left as it is.
     */
    private void clearQueryFocus() {

        // If any of the five boxes is disposed, nothing is cleared.
        if (WidgetUtils.anyDisposed(this.queryBox,
                this.projectionBox,
                this.sortBox,
                this.limitBox,
                this.skipBox)) {

            return;
        }

        UndoManager.of(this.queryBox).clearHistory();
        UndoManager.of(this.projectionBox).clearHistory();
        UndoManager.of(this.sortBox).clearHistory();
        UndoManager.of(this.limitBox).clearHistory();
        UndoManager.of(this.skipBox).clearHistory();
    }

    /**
     * Clears the default query for the current collection
     */
    final void clearDefaultQuery() {

        // Stores null as this collection's default query in the shared store.
        this.defaultQueryStore.store(getConnection(),
                getDatabaseName(),
                getCollectionName(), null);

        NotificationManager.INSTANCE.showNotice(
                getShell(),
                NotificationType.INFO,
                "The default query has been cleared successfully");
    }

    /*
     * Enables or disables all query textboxes.
     *
     * @param editable true if we want the
     * query textboxes to be editable by the user,false otherwise.
     */
    @Override
    public void setEditable(boolean editable) {

        // Called with false as a run starts and with true when it fails to start. Each widget is
        // checked for disposal because some exist only while the rows are visible.
        super.setEditable(editable);

        if (!WidgetUtils.isDisposed(this.queryBox)) {
            this.queryBox.setEditable(editable);
        }
        if (!WidgetUtils.isDisposed(this.projectionBox)) {
            this.projectionBox.setEditable(editable);
        }
        if (!WidgetUtils.isDisposed(this.sortBox)) {
            this.sortBox.setEditable(editable);
        }

        /*
         * Enable or disable the skip and limit text boxes.
         */
        if (!WidgetUtils.isDisposed(this.skipBox)) {
            this.skipBox.setEditable(editable);
        }
        if (!WidgetUtils.isDisposed(this.limitBox)) {
            this.limitBox.setEditable(editable);
        }

        /*
         * Enables or disables the user's ability to press
         * the toolbar button and run their query.
         */
        if (!WidgetUtils.isDisposed(this.runItem)) {
            this.runItem.setEnabled(editable);
        }
        if (!WidgetUtils.isDisposed(this.multiLineItem)) {
            this.multiLineItem.setEnabled(editable);
        }

        /*
         * Toggles the Last Page button when
         * turning edit mode on or off.
         */
        if (!WidgetUtils.isDisposed(this.lastPageItem)) {
            // Last Page stays disabled while editing is off. While editing is on it follows
            // isLastPage.
            this.lastPageItem.setEnabled(
                    editable && !isLastPage());
        }

        // Subclass controls are toggled through instanceof checks on the two subclasses named
        // here.
        if (this instanceof CollectionViewTab) {

            ((CollectionViewTab) this).setControlsEditable(editable);
        }

        if (this instanceof ExplorerCollectionTab) {

            ((ExplorerCollectionTab) this).setControlsEditable(editable);
        }

        if (!WidgetUtils.isDisposed(this.runItem)) {
            // Redraws the toolbar that holds the run item, so the new enabled states are painted.
            this.runItem.getParent().redraw();
        }
    }

    @Override
    protected boolean supportsDocumentOps() {
        return true;
    }

    @Override
    public void onBusyCheck(boolean readable) {

        // While busy, the base check is skipped and only the warning appears.
        if (busy) {
            Dialogs.showWarning(getShell(),
                    "Busy", "Previous operation still running!");

        } else {

            super.onBusyCheck(readable);
        }
    }

    @Override
    public void updateControlStates() {

        super.updateControlStates();

        // Every document action item becomes enabled whenever the control states update, except
        // that Last Page follows isLastPage.
        if (!WidgetUtils.isDisposed(this.lastPageItem)) {

            this.lastPageItem.setEnabled(
                    !isLastPage());
        }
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
        if (!WidgetUtils.isDisposed(this.deleteDialogItem)) {

            this.deleteDialogItem.setEnabled(true);
        }
        if (!WidgetUtils.isDisposed(this.searchItem)) {

            // Search depends on the active view: the tree and table views each need their own
            // edition feature, and any other view enables it without a feature check.
            if (documentsView.isTreeActive()) {

                this.searchItem.setEnabled(AppInfo.hasFeature(EditionFeature.TREE_VIEW_SEARCH));

            } else if (documentsView.isTableActive()) {

                this.searchItem.setEnabled(AppInfo.hasFeature(EditionFeature.TABLE_VIEW_SEARCH));

            } else {

                this.searchItem.setEnabled(true);
            }
        }
        // Read-only mode is reapplied from isReadOnly once the edit-mode item exists.
        if (!WidgetUtils.isDisposed(this.editModeItem)) {

            setReadOnlyMode(isReadOnly());
        }
    }

    @Override
    public void refresh() {

        if (isDisposed()) {

            return;
        }

        // Only the filter is compared with the last executed query; a changed filter reruns from
        // offset 0, so an edit to projection or sort alone goes through the base refresh.
        String currentFilterText =
                currentFilterText();
        String lastQueryBase =
                this.lastExecutedQuery.getQuery();
        int changed =
                TextUtils
                        .compare(
                                currentFilterText,
                                lastQueryBase);

        if (changed != 0) {

            Logger.debug("Query JSON has changed, resetting page index");
            runQueryPage(currentPageSize, 0);

        } else {

            super.refresh();
        }
    }

    @Override
    public void runQueryPage(
            final int pageSize,
            final int offset) {

        // Every paged run records the query in history, since updateTimestamp is true.
        runQuery(pageSize, offset, true);
    }

    /**
     * Runs a query
     * @param pageSize the results page size
     * @param offset the page offset
     * @param updateTimestamp true to add the query to the query history
     */
    public void runQuery(
            final int pageSize,
            final int offset,
            final boolean updateTimestamp) {

        // Stops silently if the edition check fails, and with a warning if a previous operation is
        // still running.
        if (!AppInfo.checkFeature(
                getShell(), EditionFeature.COLLECTION_TAB)) {

            return;
        }

        if (busy) {

            Dialogs.showWarning(
                    getShell(),
                    "Busy",
                    "Previous operation still running!");

            return;
        }

        prepareQuery();

        try {

            String selectedProjectionText =
                    currentProjectionText();
            // Compares against the last projection before lastExecutedQuery is overwritten below;
            // onResultLoaded resets columns when this is true. Example: a previous run with '{}'
            // and a new one with '{name: 1}' gives true.
            queryChanged =
                    !this.lastExecutedQuery.getProjection()
                            .equals(selectedProjectionText);
            String queryString = currentSortText();
            int skipTarget = currentSkipValue();
            int docsLimit = currentLimitValue();
            boolean allowedDiskUse = isAllowDiskUse();
            Collation collation = currentCollation();
            // Updated before the query is sent, so refresh compares the filter against this run.
            this.lastExecutedQuery = buildCurrentQuery();

            // Telemetry records only booleans for filter, projection, sort, skip and limit, plus
            // the query mode, default view, cursor option, disk use and whether a collation is
            // set.
            Telemetry.INSTANCE.logExecutedFindQueryInCollectionView(
                    !TextUtils.isEmptyJson(currentFilterText()),
                    !TextUtils.isEmptyJson(selectedProjectionText),
                    !TextUtils.isEmptyJson(queryString),
                    skipTarget > 0, docsLimit > 0,
                    getQueryMode(),
                            AppSettings
                                    .getInstance()
                                    .getDefaultDocumentsView()
                                    .toString(),
                    showCursorOption(), allowedDiskUse,
                    collation != null);

            // Old results are cleared and the inputs locked before the event is built. Both catch
            // blocks unlock the inputs again.
            clearResults();

            setEditable(false);

            // The runner builds the event from the filter, the projection and sort texts, skip,
            // limit, disk use, collation and the paging window. JSON errors raised in this block
            // are caught below.
            DocsViewEvent viewEvent = this.queryRunner
                    .find(getConnection(),
                            this.databaseName,
                            this.collectionName,
                            currentFilterText(),
                            selectedProjectionText,
                            queryString,
                            skipTarget,
                            docsLimit,
                            allowedDiskUse,
                            collation,
                            pageSize,
                            offset,
                            this);

            setLoading(true);

            submit(viewEvent);

            onQueryStarted();

            // Restart timer if we have one
            if (!this.elapsedTimeLabel.isDisposed()) {

                // The label is reset to zero and a timer is started from now. The dispose listener
                // cancels the timer if the tab closes while it runs.
                this.elapsedTimeLabel.update(Duration.ZERO, false);
                final LocalDateTime timerStart = LocalDateTime.now();
                this.elapsedTimeLabel.setStartTime(timerStart);
                this.elapsedTimer = TimerUtils.schedule(
                        this.elapsedTimeLabel, timerStart);
                addDisposeListener(event -> {

                    TimerUtils.cancel(this.elapsedTimer);
                });
            }

            // History is recorded only for runs that ask for it, and only once the run toolbar
            // exists.
            if (updateTimestamp
                    && this.runToolBar != null) {

                bookmarkStore.record(
                        buildCurrentQuery());
            }

            updateTitle();

        } catch (JsonValidationException ex) {

            // A parse error cancels the timer, points at the faulty box and unlocks the inputs;
            // the early return skips runInBackground.
            TimerUtils.cancel(this.elapsedTimer);
            showParseError(ex);
            setEditable(true);
            return;

        } catch (Exception ex) {

            // Any other failure is shown and logged. The inputs are unlocked, and the tab is not
            // marked as running.
            TimerUtils.cancel(this.elapsedTimer);
            Dialogs.showError(getShell(), "Run Query", ex);
            Logger.warn(ex);
            setEditable(true);
            return;
        }

        // Reached only after the event was submitted. The task is then marked as running in the
        // background and cancellable.
        runInBackground(
                "Running query",
                false,
                false);
        runningInBackground = true;
        cancellable = true;
    }

    /**
     * Build query options for results view
     * @return null if the widget is disposed, the query options otherwise.
     * @throws JsonValidationException for an invalid query or projection
     */
    protected ParsedQuery buildQueryOptions() throws JsonValidationException {

        // Returns null after disposal. executeQuery passes that null on to onQueryBuilt.
        if (isDisposed()) {
            return null;
        }

        ParsedQuery
                queryOptions =
                ParsedQuery
                        .of(
                                getConnection(),
                                this.databaseName,
                                this.collectionName)
                        .withQueryAndProjection(currentFilterText(),
                                currentProjectionText())
                        .withSort(
                                currentSortText())
                        .withSkip(currentSkipValue())
                        .withLimit(currentLimitValue());
        queryOptions.setAllowDiskUse(
                isAllowDiskUse());
        // Disk use and collation are set on the built options from findOptions, since the builder
        // chain does not take them.
        queryOptions.setCollation(currentCollation());

        return queryOptions;
    }

    /**
     * Build query options used to set up the exporter
     * @param usePipe flag passed on with the query and projection
     * @return null if widget is disposed, the query options otherwise.
     * @throws JsonValidationException for an invalid query or projection
     */
    protected ParsedQuery buildExportOptions(boolean usePipe)
        throws JsonValidationException {

        // Same steps as buildQueryOptions, except that filter and projection go through
        // withExportQuery together with the usePipe flag.
        if (isDisposed()) {
            return null;
        }

        ParsedQuery
                queryOptions =
                ParsedQuery
                        .of(
                                getConnection(),
                                this.databaseName,
                                this.collectionName)
                        .withExportQuery(
                                currentFilterText(),
                                currentProjectionText(),
                                usePipe)
                        .withSort(
                                currentSortText())
                        .withSkip(currentSkipValue())
                        .withLimit(currentLimitValue());
        queryOptions.setAllowDiskUse(isAllowDiskUse());
        queryOptions.setCollation(currentCollation());

        return queryOptions;
    }

    /**
     * Builds the query options and passes them on.
     */
    public void executeQuery() {

        ParsedQuery
                options = null;

        try {

            // A parse error shows the targeted report and onQueryBuilt is not called.
            options = buildQueryOptions();

        } catch (JsonValidationException ex) {

            showParseError(ex);
            return;
        }

        onQueryBuilt(options);
    }

    /**
     * Post processing and actual execution upon query built
     * @param options options object
     */
    protected abstract void onQueryBuilt(DocsQuery options);


    @Override
    public void showPage(
            final int pageSize,
            final int offset) {

        // While busy the page is not changed. Otherwise the branches are tried in order: render
        // from cache, rerun the query, render from cache again, rerun without a cursor, or read
        // from the open cursor.
        if (busy) {
            Dialogs.showWarning(getShell(),
                    "Busy",
                    "Previous operation still running!");

        } else {
            /*
             * Requested page is contained in the loaded documents
             */
            if (this.pageCache.contains(pageSize, offset)) {

                renderPage(pageSize, offset);

            } else if (this.pageCache.getLoadedSize() > pageSize) {

                // More documents loaded than one page, but not this page: the query is rerun at
                // the requested offset.
                runQueryPage(pageSize, offset);

            } else if (this.pageCache.getLastIndex() + 1
                    < getPageCount()) {

                // When the last cached index plus one is below getPageCount(), the cache ends
                // before the data does, so the query is rerun.
                runQueryPage(pageSize, offset);

            } else if (canRenderFromCache()) {

                renderPage(pageSize, offset);

            } else if (!hasOpenCursor()) {

                // No open cursor to read from, so the whole query is rerun at this offset.
                runQueryPage(pageSize, offset);

            } else {
                /*
                 * Read the missing documents of the page
                 * from the open cursor
                 */
                int start = this.pageCache.getLoadedCount(pageSize, offset);

                // From here the cached documents of the page are kept and only the rest is read.
                // start is how many are cached; the runner is asked for pageSize + offset - start
                // more from start. Example: page size 20, offset 40 and start 45 give 15 documents
                // from 45.
                setEditable(false);
                // Reading more of the same query keeps the current columns, so queryChanged is
                // cleared.
                queryChanged = false;

                DocsViewEvent viewEvent = this.queryRunner
                        .readMore(getConnection(),
                                this.lastResult.getQuery(),
                                pageSize, pageSize + offset - start,
                                start, this);

                // A null event means nothing to read. The inputs are unlocked and no background
                // task starts.
                if (viewEvent == null) {

                    setEditable(true);
                    return;

                } else {

                    submit(viewEvent);

                    runInBackground(
                            "Reading documents",
                            false,
                            false);
                    runningInBackground = true;
                    cancellable = true;
                }
            }
        }
    }

    @Override
    public void onResultLoaded(
            final QueryResult queryResults,
            final boolean keepSelected) {

        if (isDisposed()){

            return;
        }

        // Results from an operation that is no longer current, such as a cancelled run, are
        // dropped. lastResult changes only for the current one.
        if (queryResults.isFor(getCurrentOperation())) {

            super.onResultLoaded(queryResults, keepSelected);

            // Columns are reset after the base class has shown the new documents, and only when
            // the projection changed since the previous run.
            if (this.queryChanged) {

                resetColumns();
            }

            this.lastResult = queryResults;

        } else {

            Logger.debug("Discarding cancelled result for " + queryResults);
        }
    }

    /**
     * Copy query settings to clipboard
     */
    protected void copyQueryJson() {

        // Copies a text description built by CursorUtils from the formatted filter and every other
        // input, hidden ones included.
        ClipboardUtils.copyText(
                CursorUtils
                        .describe(
                                collectionName,
                                currentQueryJson(),
                                currentProjectionText(),
                                currentSortText(),
                                currentSkipValue(),
                                currentLimitValue(),
                                isAllowDiskUse(),
                                currentCollation()));
    }

    /**
     * Returns whether we show the Get Cursor option.
     * @return false unless overridden
     */
    protected boolean showCursorOption() {
        // Read only for the telemetry flag in runQuery in this class.
        return false;
    }

    /**
     * Checks if there are results
     */
    public boolean hasResults() {

        return this.lastResult != null;
    }

    @Override
    public void refreshView() {

        // Opens the export wizard. The current inputs form the find source; selected documents
        // form an optional selection source; the last result forms an optional cursor source.
        ExportConfig
                exportConfig = ExportWizardBuilder.createConfig();

        exportConfig.collection = new CollectionRef(
                getConnection().getUuid(),
                        this.databaseName,
                        this.collectionName);

        exportConfig.dataSource = new FindQuerySource(
                getConnection().getUuid(),
                        this.databaseName,
                        this.collectionName,
                        currentQueryJson(),
                        currentProjectionText(),
                        currentSortText(),
                        currentSkipValue(),
                        currentLimitValue(),
                        isAllowDiskUse(),
                        CollationConverter.collationToJson(currentCollation()));

        // Selected Docs Source
        if (!documentsView.getSelectedDocuments().isEmpty()) {
            // Selection export is offered only when documents are selected. Its edition feature is
            // checked through a lambda when the wizard evaluates it.
            exportConfig.selectionFeatureCheck = () ->
                    AppInfo.hasFeature(EditionFeature.EXPORT_SELECTED_DOCUMENTS);
            exportConfig.selectionSource = new DocumentsExportSource(
                    documentsView.getSelectedDocuments(), getExportConnection(),
                            this.databaseName,
                            this.collectionName);
        }

        // Cursor export needs a last result with at least one document. Its query data come from
        // that result, not from the inputs, which may have changed since the run.
        if (this.lastResult != null && !this.lastResult.getDocuments().getDocuments().isEmpty()) {
            // Set cursor source
            exportConfig.cursorFeatureCheck = () ->
                    AppInfo.hasFeature(EditionFeature.EXPORT_CURRENT_CURSOR);

            ParsedQuery
                    parsedOptions =
                    (ParsedQuery) this.lastResult.getQuery();

            // Get cursor if this was a paging cursor

            MongoCursor cursor = null;

            // The live cursor is passed only for paging cursors; otherwise null is passed together
            // with the loaded documents.
            if (parsedOptions.isPagingCursor()) {

                cursor = parsedOptions.getCursor();
            }

            exportConfig.cursorSource = new CursorExportSource(
                    CursorUtils.describe(
                            collectionName,
                            CollationConverter.toJsonText(parsedOptions.getFilter()),
                            CollationConverter.toJsonText(parsedOptions.getProjection()),
                            CollationConverter.toJsonText(parsedOptions.getSort()),
                            parsedOptions.getSkip(),
                            parsedOptions.getLimit(),
                            parsedOptions.isAllowDiskUse(),
                            parsedOptions.getCollation()),
                    this.lastResult.getDocuments().getDocuments(),
                    cursor,
                            getExportConnection(),
                            this.databaseName,
                            this.collectionName);
        }

        ExportWizard exportHelper = new ExportWizard(exportConfig);
        ExportWizardDialog dialog = new ExportWizardDialog(
                getShell(), exportHelper);
        int openResult = dialog.open();

        // On return code 0 the export opens in a new tab. Focus is to return to the control
        // focused in this shell's editor.
        if (openResult == 0) {

            Editor editor = Editor.forShell(this.getShell());
            FocusableControl returnFocus = editor.getFocusedControl();

            TabOpener.getCurrent().openExportTabIn(
                    java.util.List.of(exportHelper.getSourceConfig()),
                    exportHelper.getTargetConfig(),
                    "CollectionTab",
                    returnFocus);
        }
    }

    /**
     * Sets the text in the query box
     * @param text query text
     */
    public void setQueryText(String text) {
        // Goes through the editor wrapper. The filter has no hidden state, because the box exists
        // for the tab's whole life.
        this.queryBoxEditor.setText(text);
    }

    /**
     * Identity hook applied by currentFilterText and currentQueryJson; subclasses may override it
     * to rewrite the filter text.
     */
    protected String transformQuery(String text) {
        return text;
    }

    /**
     * Sets the text in the sort box
     * @param text sort text
     */
    public void setSortText(String text) {
        // Writes the box only when the text differs, so an identical value fires no modify event
        // and does not mark the query dirty. While hidden, the text is stored and the title
        // refreshed directly, since no modify listener would run.
        if (this.sortBox != null) {
            if (!this.sortBox.getText().equals(text)) {
                this.sortBox.setText(text);
            }
        } else {
            this.sortText = text;
            updateTitle();
        }
    }

    /**
     * Sets the current allowDiskUse setting
     *
     * @param newValue The new value of the allowDiskUse field for this
     * Collection View
     */
    public void setAllowDiskUse(boolean newValue) {
        // Changes findOptions in place. Unlike the text setters, it does not refresh the title.
        this.findOptions.allowDiskUse(newValue);
    }

    /**
     * Sets the current Collation setting used for retrieval
     *
     * @param newValue The new value of the collation field for this
     * Collection View
     */
    public void setCollation(Collation newValue) {
        // null removes the collation from findOptions, which currentCollation then reports as
        // null.
        this.findOptions.collation(newValue);
    }

    /**
     * Sets limit value
     * @param value limit
     */
    public void setLimitValue(int value) {
        // 0 and negative values become empty text. Example: 0 gives '', 50 gives '50';
        // currentLimitValue reads '' back as 0.
        String valueText = "";
        if (value > 0) {
            valueText = Integer.toString(value);
        }
        if (this.limitBox != null) {
            if (!this.limitBox.getText().equals(valueText)) {
                this.limitBox.setText(valueText);
            }
        } else {
            this.limitText = valueText;
            updateTitle();
        }
    }

    /**
     * Sets skip value
     * @param value skip
     */
    public void setSkipValue(int value) {
        // Same convention as setLimitValue: -3 and 0 both give '', 10 gives '10'.
        String valueText = "";
        if (value > 0) {
            valueText = Integer.toString(value);
        }
        if (this.skipBox != null) {
            if (!this.skipBox.getText().equals(valueText)) {
                this.skipBox.setText(valueText);
            }
        } else {
            this.skipText = valueText;
            updateTitle();
        }
    }

    /**
     * Sets the text in the projection box
     * @param text projection text
     */
    public void setProjectionText(String text) {
        // Same write-if-different rule as setSortText, with projectionText as the hidden store.
        if (this.projectionBox != null) {
            if (!this.projectionBox.getText().equals(text)) {
                this.projectionBox.setText(text);
            }
        } else {
            this.projectionText = text;
            updateTitle();
        }
    }

    @Override
    public void updateLayoutAfterSelection() {

        if (!WidgetUtils.isDisposed(this.visualBuilderItem)) {

            // Checks the builder toggle when queryBuilderCollapsed is true, then lays out both
            // panels and refreshes the title.
            this.visualBuilderItem.setSelection(
                    this.queryBuilderCollapsed);
            this.menuPanel.layout(true, true);
        }

        if (!WidgetUtils.isDisposed(this.queryPanel)) {

            this.queryPanel.layout(true, true);
        }

        updateTitle();
    }

    /**
     * Counterpart of updateLayoutAfterSelection for the AI Helper item, whose checked state
     * follows aiHelperSelected.
     */
    public void updateLayoutAfterSelection2() {

        if (!WidgetUtils.isDisposed(this.aiHelperItem)) {

            this.aiHelperItem.setSelection(
                    this.aiHelperSelected);
            this.menuPanel.layout(true, true);
        }

        if (!WidgetUtils.isDisposed(this.queryPanel)) {

            this.queryPanel.layout(true, true);
        }

        updateTitle();
    }

    /**
     * Runs a findOne with only the filter and projection. It records no history or telemetry,
     * starts no timer and does not lock the inputs.
     */
    protected void readSingleDocument() {

        if (!AppInfo.checkFeature(
                getShell(), EditionFeature.COLLECTION_TAB)) {

            return;
        }

        if (busy) {

            Dialogs.showWarning(
                    getShell(),
                    "Busy",
                    "Previous operation still running!");

            return;
        }

        try {

            prepareQuery();

            // lastExecutedQuery is replaced here too, so a later refresh compares the filter
            // against this read.
            this.lastExecutedQuery = buildCurrentQuery();

            clearResults();

            DocsViewEvent viewEvent =
                    this.queryRunner.findOne(getConnection(),
                            this.databaseName,
                            this.collectionName,
                            currentFilterText(),
                            currentProjectionText(),
                            this);

            setLoading(true);

            submit(viewEvent);

            updateTitle();

        } catch (JsonValidationException ex) {

            // A parse error needs no unlock here, since setEditable(false) is never called on this
            // path.
            showParseError(ex);
            return;
        }

        // The second argument is true here, while runQuery and showPage pass false.
        runInBackground("Reading document",
                true,
                false);
        runningInBackground = true;
        cancellable = true;
    }

    /**
     * Returns the query object built from this tab
     * @return query options
     */
    private CollectionTarget buildCurrentQuery() {

        // Snapshot of every input, used for history, defaults, bookmarks and lastExecutedQuery.
        // The collation is converted to JSON text.
        return CollectionTarget.of(currentFilterText(), currentProjectionText(), currentSortText(),
                currentLimitValue(), currentSkipValue(), isAllowDiskUse(),
                CollationConverter.collationToJson(currentCollation()));
    }

    @Override
    public DocsViewEvent createDocsViewEvent(
            final boolean abortIfFound,
            final TriConsumer visitor) throws Exception {

        // With abortIfFound the scan uses the current filter, skip and limit. Otherwise it rescans
        // the last query.
        if (abortIfFound) {

            return this.queryRunner.scan(getConnection(),
                    this.databaseName,
                    this.collectionName, currentFilterText(), currentSkipValue(), currentLimitValue(), this, visitor);

        } else {

            return this.queryRunner.scanQuery(getLastQuery(), this, visitor);
        }
    }

    /**
     * Create StyledText for query
     *
     * @param parentPanel parent widget
     * @param initialText initial text
     * @return styled text widget
     */
    private StyledText createQueryTextBox(final Composite parentPanel,
                                          final String initialText) {

        StyledText text = new StyledText(parentPanel, SWT.MULTI | SWT.BORDER);
        // Linux adds 5 pixels above and below, and non-Windows platforms add 2 more on top. That
        // gives Linux top 7, bottom 6; Windows top 0, bottom 1; macOS top 2, bottom 1.
        int offset = Platform.isLinux() ? 5 : 0;
        text.setMargins(2, (!Platform.isWindows() ? 2 : 0) + offset, 2, 1 + offset);
        text.setText(initialText);
        Menu contextMenu = this.createTextMenu(text);
        text.setMenu(contextMenu);
        text.addFocusListener(new CollectionView(this, text));
        // Undo support is installed for every box made here. clearQueryFocus relies on it when it
        // calls UndoManager.of on each box.
        UndoManager.install(text);
        final CancelListener cancelListener =
                new CancelListener(text);
        final KeyBindings shortcutListener =
                new KeyBindings();

        // The widget's own double-click selection is switched off and replaced by the cancel
        // listener's word selection.
        text.setDoubleClickEnabled(false);
        text.addMouseListener(MouseListener.mouseDoubleClickAdapter(
                event -> cancelListener.selectWordAtCursor()));

        text.addMouseListener(
                new DocsViewPanel(this, text));
        // The run shortcut inside any of these boxes runs from offset 0 with the current page
        // size.
        shortcutListener.on(ActionIdBinder.getRunShortcut())
                .perform(() -> runQueryPage(currentPageSize, 0));

        // Word caret keys: on macOS Option moves and Shift+Option selects; elsewhere Ctrl moves
        // and Ctrl+Shift selects.
        if (Platform.isMac()) {

            shortcutListener.onKeys((SWT.MOD2 + SWT.MOD3), SWT.ARROW_RIGHT)
                            .perform(() -> cancelListener.selectWordRight());
            shortcutListener.onKeys((SWT.MOD2 + SWT.MOD3), SWT.ARROW_LEFT)
                            .perform(() -> cancelListener.selectWordLeft());
            shortcutListener.onKeys(SWT.MOD3, SWT.ARROW_LEFT)
                            .perform(() -> cancelListener.moveWordLeft());
            shortcutListener.onKeys(SWT.MOD3, SWT.ARROW_RIGHT)
                            .perform(() -> cancelListener.moveWordRight());

        } else {

            shortcutListener.onKeys((SWT.MOD1 + SWT.MOD2), SWT.ARROW_RIGHT)
                            .perform(() -> cancelListener.selectWordRight());
            shortcutListener.onKeys((SWT.MOD1 + SWT.MOD2), SWT.ARROW_LEFT)
                            .perform(() -> cancelListener.selectWordLeft());
            shortcutListener.onKeys(SWT.MOD1, SWT.ARROW_LEFT)
                            .perform(() -> cancelListener.moveWordLeft());
            shortcutListener.onKeys(SWT.MOD1, SWT.ARROW_RIGHT)
                            .perform(() -> cancelListener.moveWordRight());
        }

        KeyListenerFactory
                .install(text, shortcutListener);
        // Every text insertion, typed or pasted, passes through TextUtils.sanitize before it
        // reaches the box.
        text.addVerifyListener(event -> {

            event.text = TextUtils.sanitize(event.text);
        });

        return text;
    }

    /**
     * Each call returns a new listener that refreshes the title on every modification.
     */
    private ModifyListener createModifyListener() {

        return event -> updateTitle();
    }

    /**
     * Create StyledText for query and add a modify listener for updating title
     * @param parentPanel parent widget
     * @param initialText initial text
     * @return styled text widget
     */
    private StyledText createTextBoxWithModify(final Composite parentPanel,
                                               final String initialText) {

        // Projection, sort, skip and limit boxes get the title-refresh listener here; the filter
        // box gets it through its editor wrapper instead.
        StyledText text = createQueryTextBox(parentPanel, initialText);
        text.addModifyListener(createModifyListener());
        return text;
    }

    @Override
    public void onOperationFailed(
            final String taskName,
            final Throwable exception) {

        // Runs on the UI thread. A failure drops every queued operation before the base handling.
        WidgetUtils
                .runInUi(() -> {

                    this.queuedOperations.clear();

                    super.onOperationFailed(taskName, exception);
                });
    }

    @Override
    public void onOperationFinished() {

        WidgetUtils
                .runInUi(() -> {

                    // After the base handling, at most one queued Runnable is removed and run.
                    // Later ones wait for the next finished operation.
                    super.onOperationFinished();

                    if (!this.queuedOperations.isEmpty()) {

                        Logger.debug("Running queued operation");

                        ((Runnable) this.queuedOperations.remove(0)).run();
                    }
                });
    }

    /**
     * Reload is the same as refresh, so it reruns from page 0 when the filter changed.
     */
    protected void reload() {

        refresh();
    }

    /**
     * Writes the typed inputs and row visibility; restoreTabState reads the same keys. Skip and
     * limit are ints with 0 for empty, and collation is JSON or an empty string.
     */
    protected void saveTabState(DocumentNode model) {

        model.put("showQuery", this.queryVisible);
        model.put("queryBase", currentFilterText());
        model.put("projection", currentProjectionText());
        model.put("sort", currentSortText());
        model.put("skip", currentSkipValue());
        model.put("limit", currentLimitValue());
        model.put("allowDiskUse", isAllowDiskUse());
        model.put("collation", Strings.nullToEmpty(
                CollationConverter.collationToJson(currentCollation())));
    }

    /**
     * Reads a Boolean field from the model, treating a missing value as false.
     */
    private boolean readBooleanState(
            DocumentNode model,
            String fieldName) {

        Boolean
                fieldValue =
                (Boolean) model.get(fieldName);
        boolean result;

        if (fieldValue == null) {
            // Default value for booleans
            result = false;
        } else {
            result = fieldValue;
        }

        return result;
    }

    /**
     * Reads a collation stored as JSON text. The empty string written for no collation becomes
     * null before parsing.
     */
    private Collation readCollationState(
            DocumentNode model,
            String fieldName) {

        String
                collationString =
                (String) model.get(fieldName);

        return CollationConverter.parseCollation(
                        Strings.emptyToNull(collationString));
    }

    /**
     * Visibility is applied first, so the values land in the boxes when shown or in the stored
     * fields when hidden.
     */
    protected void restoreTabState(DocumentNode model) {

        setQueryVisible((Boolean) model.get("showQuery"));
        setQueryText((String) model.get("queryBase"));
        setProjectionText((String) model.get("projection"));
        setSortText((String) model.get("sort"));
        setSkipValue((Integer) model.get("skip"));
        setLimitValue((Integer) model.get("limit"));
        setAllowDiskUse(readBooleanState(model, "allowDiskUse"));
        setCollation(readCollationState(model, "collation"));
        // Undo history is cleared so undo cannot step back to the values that were there before
        // the restore.
        clearQueryFocus();
    }

    /**
     * Stores the last executed query under separate keys, so a restore can bring back what ran
     * rather than what was typed.
     */
    protected void saveLastQueryState(DocumentNode model) {

        model.put("lastQueryBase",
                this.lastExecutedQuery.getQuery());
        model.put("lastProjection",
                this.lastExecutedQuery.getProjection());
        model.put("lastSort",
                this.lastExecutedQuery.getSort());
        model.put("lastSkip",
                this.lastExecutedQuery.getSkip());
        model.put("lastLimit",
                this.lastExecutedQuery.getLimit());
        model.put("lastAllowDiskUse",
                this.lastExecutedQuery.isAllowDiskUse());
        model.put("lastCollation", Strings.nullToEmpty(
                this.lastExecutedQuery.getCollation()));
    }

    protected void restoreLastQueryState(DocumentNode model) {
        // With no stored last query the typed inputs and visibility are restored instead.
        // Visibility is not changed when the last query is restored.
        if (model.get("lastQueryBase") == null) {
                restoreTabState(model);
        } else {
                setQueryText((String) model.get("lastQueryBase"));
                setProjectionText((String) model.get("lastProjection"));
                setSortText((String) model.get("lastSort"));
                setSkipValue((Integer) model.get("lastSkip"));
                setLimitValue((Integer) model.get("lastLimit"));
                setAllowDiskUse(readBooleanState(model, "lastAllowDiskUse"));
                setCollation(readCollationState(model, "lastCollation"));
                clearQueryFocus();
        }
    }

    /**
     * The value written is the negation of queryBuilderCollapsed.
     */
    protected void saveQueryBuilderState(DocumentNode model) {
        model.put("queryBuilder.collapsed", !this.queryBuilderCollapsed);
    }

    protected void restoreQueryBuilderState(DocumentNode model) {
        Boolean collapsed = (Boolean) model.get("queryBuilder.collapsed");
        // Acts only on a stored false: it sets queryBuilderCollapsed to false and defers the
        // layout update with runAsync. A true or missing value leaves the field unchanged.
        if (collapsed != null && !collapsed) {
            this.queryBuilderCollapsed = false;
            runAsync(this::updateLayoutAfterSelection);
        }
    }

    /**
     * Rechecks the server version so the query options item follows connection changes.
     */
    protected void onOptionsChanged() {

        updateQueryOptionsEnabled();
    }

    /**
     * Stores the page size in the model under the pageSize key.
     */
    protected void savePageSize(DocumentNode model) {

        model.put("pageSize", currentPageSize);
    }

    protected void restorePageSize(DocumentNode model) {

        // The page size is read only when the model version is at least 2; older models leave the
        // current size in place.
        if (model.getVersion()
                >= 2) {

            setPageSize((Integer) model.get("pageSize"));
        }
    }

    @Override
    public boolean confirmSave(OpenTarget target) {
        // True when the target is a bookmark that still exists in the shared bookmark storage.
        return isBookmarkSaved((CollectionTarget)target);
    }

    @Override
    public void applyQuery(OpenTarget target, boolean insertTab) {
        // Routes to applyBookmarkChanges: insertTab true overwrites the bookmark with the current
        // inputs, and false opens the save dialog.
        applyBookmarkChanges((CollectionTarget)target, insertTab);
    }
}
