/*
 * Provides the script editing panel: a tool bar placed in the shell view's tool bar host, a notice
 * panel, and a weighted splitter. The splitter's top pane holds the script editor and a hint bar.
 * Its bottom pane stacks an optional visual query builder and an AI helper, and shows at most one
 * of them at a time. Edited text goes through a change dispatcher, which parses it into a
 * QueryModel and notifies the suggestion helper, the subclass's onTextChanged and the hint bar's
 * error count. Subclasses supply the editor, the current region, the query text and file saving.
 * This class wires the tool items, menus, shortcuts, content assist and saved layout state through
 * the shared IntelliShellController.
 */
package t3.eldanex.gui.editor;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.ContextMenuHelper;
import eldanex.gui.QueryLoadToolItem;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.aihelp.AiHelpComposite;
import t3.eldanex.gui.aihelp.RegistrationOrigin;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.bookmarks.PreferenceContentProvider;
import t3.eldanex.gui.bookmarks.BaseNode;
import t3.eldanex.gui.editor.sync.ToggleSync;
import t3.eldanex.gui.onboarding.NoticePanel;
import t3.eldanex.gui.onboarding.NoticeType;
import t3.eldanex.gui.onboarding.TabModel;
import t3.eldanex.mongodb.querybuilder.assist.AssistProcessor;
import t3.eldanex.mongodb.querybuilder.assist.SuggestContext;
import t3.eldanex.mongodb.querybuilder.panel.QueryBuilderPanel;
import app.utils.AppInfo;
import app.utils.CompletionItem;
import app.utils.DocUrls;
import app.utils.EditionFeature;
import app.utils.FileFilters;
import app.utils.connman.Connection2;
import t3.utils.editor.source.ChangeDispatcher;
import t3.utils.editor.source.ErrorMarker;
import t3.utils.editor.source.ScriptEditor;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.history.gui.save.SaveAction;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.ParsedQuery;
import app.utils.uuid.AppContext;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertyStore;
import app.utils.uuid.PropertiesSaveListener;
import t3.utils.shell.context.ShellContext;
import t3.utils.mongo.operators.CompletionProvider;
import t3.utils.shell.context.completion.ProposalSource;
import t3.utils.shell.parse.model.QueryModel;
import t3.utils.shell.parse.model.QueryNode;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.keys.KeyBindings;
import t3.utils.state.DocumentNode;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.FileDialogBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WeightedSplitter;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Only subclasses in this package can create it, because the constructor is package-private. The
 * constructor calls the abstract hooks createEditor, initRunItem and createToolItems before any
 * subclass field initializers have run, so implementations of those hooks must not depend on
 * subclass state.
 */
public abstract class QueryEditorPanel extends Composite {

    private final IntelliShellController controller;
    private final boolean scriptMode;
    /**
     * Created once by the subclass's createEditor inside the constructor and never replaced; every
     * other component here (dispatcher, markers, hint bar, cursors) is bound to this instance.
     */
    final ScriptEditor editor;
    private final StackLayout stackLayout;
    private final Composite stackHost;
    private final Composite bottomHost;
    /**
     * Lives in the shell view's tool bar host rather than inside this composite, so laying out
     * this panel does not move it.
     */
    ToolBar toolBar;
    /**
     * Holds the run item plus the subclass's items from createToolItems; updateToolItems enables
     * or disables all of them together from the controller's idle state.
     */
    private final List<ToolItem> toolItems = new ArrayList<>();
    private NoticePanel noticePanel;
    private final Cursor busyCursor;
    private final Cursor defaultCursor;
    final WeightedSplitter splitter;
    private final IDocumentListener documentListener;
    /**
     * Mirrors the notice types currently shown so hasNotice can answer without querying the panel;
     * showNoticeWithMode and removeNotice keep both in step.
     */
    private final Set<NoticeType> activeNotices;
    private final SuggestionHelper suggestionHelper;
    private final ErrorMarker errorMarker;
    final ChangeDispatcher changeDispatcher;
    private final VisualBuilderPanel visualBuilder;
    private final AiHelpComposite aiHelper;
    /**
     * Preference store read in the constructor to restore the splitter weights.
     */
    private final PropertyStore settings = AppContext.getInstance().getStore("IntelliShellQB");
    private ToolItem newItem;
    ToolItem saveItem;
    private ToolItem historyItem;
    private AssistProcessor completionProcessor;
    public List<ToolItem> pendingItems = new ArrayList<>();
    /**
     * Re-syncs the hint bar's toggle item with autoProposals; it is rerun after every change to
     * that flag so the toggle keeps showing it.
     */
    private Runnable toggleRunnable;
    ToolItem queryAssistItem;
    private ToolItem visualBuilderItem;
    private ToolItem aiHelperItem;
    /**
     * Set by restoreState and cleared by applyPendingExpands, which is the call that actually
     * opens the panel. The AI helper flag below works the same way.
     */
    private boolean pendingBuilderExpand;
    private boolean pendingAiExpand;
    /**
     * True only while the visual builder is the visible bottom panel; toggling either bottom panel
     * clears the other panel's flag, so at most one of the two flags is true.
     */
    boolean visualBuilderVisible;
    private boolean aiHelperVisible;
    /**
     * Starts from the stored IntelliShell options and is pushed into the completion processor, the
     * hint bar toggle and saved state whenever it changes.
     */
    private boolean autoProposals;
    /**
     * True between suspendLayout and restoreLayout; while it is set, refreshAssistant builds the
     * completion processor with a null context.
     */
    private boolean suspended;
    /**
     * When true, both key listeners on the text widget ignore the shortcut bindings and leave
     * events to the widget.
     */
    boolean suppressShortcuts;
    private String lastText;
    /**
     * Null in embedded mode, where no query assist item exists; runPendingAssist is then a no-op.
     */
    private Runnable assistRunnable;
    /**
     * Static, so every panel instance loads bookmarked scripts from the same manager.
     */
    private static final BookmarkManager sharedStore = BookmarkManager.externalManager;
    private HintBar hintBar;
    private ToolBar secondaryToolBar;

    /**
     * Construction order matters. The tool bar and notice panel come first. The change dispatcher
     * and its listeners exist before resetEditor attaches them to the document. The bottom host is
     * created after the editor composite, so it becomes the splitter's second pane and matches the
     * two weights set later. refreshEditorSettings creates the completion processor before
     * initialize and any later toggle use it.
     */
    QueryEditorPanel(final Composite parent, final IntelliShellController controller, final boolean scriptMode, final int style) {
        super(parent, style);
        this.controller = controller;
        this.scriptMode = scriptMode;
        activeNotices = new HashSet<>();
        // Read before initialize so the hint bar toggle starts out showing the stored setting.
        autoProposals = AppSettings.getInstance().getIntelliShellOptions().getAutoActivationStatus();

        setLayout(GridLayoutBuilder.noMargins().build());

        buildToolBar(controller.getShellView().getToolBarHost());

        // Created before the splitter, so it sits above the editor in this composite's grid
        // layout.
        initNoticePanel(this);
        splitter = new WeightedSplitter(this, SWT.HORIZONTAL);
        splitter.setLayout(GridLayoutBuilder.create().build());
        splitter.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        final Composite editorComposite = new Composite(splitter, SWT.NONE);
        editorComposite.setLayout(GridLayoutBuilder.noMargins().extendedMargins(1, 1, 1, 1).build());
        editorComposite.setLayout(GridLayoutBuilder.noMargins().spacing(0, 0).extendedMargins(1, 1, 1, 1).build());
        // The border is painted by hand on every paint event, around the editor composite's own
        // bounds.
        editorComposite.addPaintListener(e -> WidgetUtils.paintBorder(e.gc, editorComposite));
        editor = createEditor(editorComposite);
        editor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        hintBar = new HintBar(editorComposite, editor, 15);

        final SourceViewer viewer = editor.getViewer();
        // A single binding set is shared by the editor's text widget and the visual builder, so
        // the same shortcuts work in both.
        final KeyBindings shortcuts = createKeyBindings();
        viewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {
            @Override
            public void verifyKey(VerifyEvent e) {
                // Setting doit to false consumes a key that the bindings handled, so the styled
                // text never inserts it. Keys that an earlier listener has already vetoed are left
                // alone.
                if (!suppressShortcuts && e.doit && shortcuts.handleKey(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        });
        viewer.getTextWidget().addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                // The same check for traversal keys, so a bound combination runs its command
                // instead of moving focus out of the editor.
                if (!suppressShortcuts && e.doit && shortcuts.handleTraverse(e.keyCode, e.stateMask))  {
                    e.doit = false;
                }
            }
        });
        // The dispatcher reads text through the subclass's getQueryText and parses it with this
        // panel's scriptMode; every later getCurrentQuery cast relies on this parser returning
        // QueryModel instances.
        changeDispatcher = new ChangeDispatcher(this::getQueryText, t -> QueryModel.parse(t, scriptMode), 500);        
        // Tied to the editor's disposal so the dispatcher stops once the editor widget is gone.
        editor.addDisposeListener(e -> changeDispatcher.dispose());
        errorMarker = new ErrorMarker(changeDispatcher, this::getCurrentRegion);
        // Suggestions are offered only for nodes that pass shouldSuggest, which requires query
        // assist, auto-suggest and the controller's acceptance together.
        suggestionHelper = new SuggestionHelper(changeDispatcher, this::getCurrentRegion, this::shouldSuggest);
        changeDispatcher.addListener(suggestionHelper::update);      
        changeDispatcher.addListener(this::onTextChanged);
        changeDispatcher.addListener(this::updateErrorHints);
        // The listener must exist before resetEditor, because resetEditor adds it to the document.
        documentListener = createDocumentListener();
        resetEditor();

        // Second pane of the splitter; it stays hidden until one of the bottom panels is toggled
        // on.
        bottomHost = new Composite(splitter, SWT.NONE);
        bottomHost.setLayout(GridLayoutBuilder.noMargins().extendedMargins(10, 0, 0, 0).build());
        bottomHost.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        stackHost = new Composite(bottomHost, SWT.NONE);
        stackHost.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        stackLayout = new StackLayout();
        stackHost.setLayout(stackLayout);

        // aiHelper is created under the same condition as aiHelperItem in buildToolBar (feature
        // present and not embedded), so the two are either both null or both set.
        if (AppInfo.hasFeature(EditionFeature.AI_HELPER)) {
            if (!controller.isEmbedded()) {
                // Answers from the helper replace the whole editor text through editor::setText,
                // and the helper closes itself through toggleAiHelper.
                aiHelper = AiHelpComposite.create2(stackHost, SWT.BORDER, editor::setText, this::toggleAiHelper, "Answer only with a MongoDB find or aggregation query to answer the following question: ", controller.getShellView());
                aiHelper.setVisible(false);
            } else {
                aiHelper = null;
            }
        } else {
            aiHelper = null;
        }

        if (AppInfo.hasFeature(EditionFeature.VISUAL_QUERY_BUILDER)) {
            if (!controller.isEmbedded()) {
                // Built under the same condition as visualBuilderItem. Running a query from the
                // builder goes to applyVisualQuery. Both change callbacks rewrite the editor text
                // through insertSuggestion.
                visualBuilder = VisualBuilderPanel.create(stackHost, controller::getCompletionProvider, QueryEditorPanel.this::applyVisualQuery, s -> insertSuggestion(), s -> insertSuggestion(), this::toggleVisualBuilder);
                visualBuilder.setVisible(false);
                new KeyBindings().onCommand(CommandId.MAIN_MENU_COLLECTION_TOGGLE_VQB).perform(this::toggleVisualBuilder);
                // Installs the panel's shortcuts on the builder so they still fire while focus is
                // inside it.
                KeyListenerFactory.install(visualBuilder, shortcuts);
                visualBuilder.addControlListener(new ControlResizeListener(this));
            } else {
                visualBuilder = null;
            }
        } else {
            visualBuilder = null;
        }

        // Both bottom panels start hidden with no top control; toggleVisualBuilder or
        // toggleAiHelper picks which one the stack shows.
        bottomHost.setVisible(false);
        stackLayout.topControl = null;

        refreshEditorSettings();
        final AppSettings appSettings = AppSettings.getInstance();
        // Only a change to the editor tab width triggers a refresh; the listener is removed on
        // dispose so the global settings do not keep this panel alive.
        final PropertiesSaveListener listener = changes -> {
            if (changes.contains("editorTabWidth")) {
                refreshEditorSettings();
            }
        };
        appSettings.addSaveListener(listener);
        addDisposeListener(e -> appSettings.removeSaveListener(listener));
        // 60 and 40 are the same pair that saveState writes when the splitter does not report
        // exactly two weights.
        splitter.setWeights(QueryBuilderPanel.loadWeights(settings, 60, 40));

        viewer.getTextWidget().addFocusListener(new FocusListener2(this));
        // The default cursor is captured before any busy cursor is set. The busy cursor is a
        // display system cursor, which SWT code must not dispose.
        defaultCursor = viewer.getTextWidget().getCursor();
        busyCursor = editor.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);

        // Runs after the hint bar and the completion processor exist, because setupSuggestionBar
        // and the error count both use them.
        initialize();        

        // Re-lays out the notice panel whenever the parent resizes, so wrapped notice text follows
        // the new width.
        parent.addListener(SWT.Resize, e -> noticePanel.refresh());
    }

    protected ChangeDispatcher getChangeDispatcher() {
        return changeDispatcher;
    }

    /**
     * Sends focus to the visual builder while it is shown. Otherwise it focuses the editor, and
     * returns false if the editor is already disposed.
     */
    public boolean focusActiveEditor() {
        if (visualBuilderVisible) {
            return visualBuilder.setFocus();
        }

        final ScriptEditor activeEditor = getEditor();
        if (WidgetUtils.isDisposed(activeEditor)) {
            return false;
        }

        return activeEditor.setFocus();
    }    

    private void initialize() {
        setupSuggestionBar();
        addMethodsReference();
        updateErrorHints();
    }

    /**
     * Examples: three errors show "3 errors" with the error flag set, and zero errors show "No
     * errors" with the flag cleared. Nothing happens once the hint bar is disposed.
     */
    private void updateErrorHints() {
        if (WidgetUtils.isAlive(hintBar)) {
            final int errors = errorMarker.getErrorCount();
            final String s = errors > 0 ? errors + " errors" : "No errors";            
            hintBar.setErrorText(s, errors > 0);
        }
    }

    /**
     * All three controller checks must pass; turning off either query assist or auto-suggest stops
     * the helper from proposing anything.
     */
    private Boolean shouldSuggest(final QueryNode node) {
        final IntelliShellController shellController = getController();
        return shellController.isQueryAssistEnabled() && shellController.isAutoSuggestEnabled() && shellController.accepts(node);
    }

    ScriptEditor getEditor() {
        return editor;
    }

    void setLastText(final String text) {
        this.lastText = text;
    }
    
    String getLastText() {
        return lastText;
    }
    
    IntelliShellController getController() {
        return controller;
    }

    /**
     * Called after each dispatched change and again after every panel toggle or auto-proposal
     * switch, so implementations must cope with repeated calls on unchanged text.
     */
    protected abstract void onTextChanged();
    protected abstract String getQueryText();
    protected abstract IRegion getCurrentRegion();
    protected abstract ScriptEditor createEditor(Composite parent);
    protected abstract CompletionProvider getSchemaSource();

    /**
     * Hook that runs before applyQuery reactivates suggestions and executes; it does nothing by
     * default.
     */
    protected void beforeChange() {
    }

    /**
     * Suggestions are reactivated before execution, so a helper deactivated earlier is live again
     * when the query runs.
     */
    public void applyQuery(final QueryModel query, final boolean clearResults) {
        beforeChange();
        activateSuggestions();
        getController().executeQuery(query, clearResults);
    }

    /**
     * Runs the dispatcher's latest parsed model, not a fresh parse of the text.
     */
    public void applyEditorQuery(final boolean clearResults) {
        applyQuery(getCurrentQuery(), clearResults);
    }

    /**
     * Redraw is turned off for the reset and restored in finally, so the viewer never stays frozen
     * even if resetEditor throws.
     */
    void reloadContent() {
        editor.getViewer().setRedraw(false);
        try {
            resetEditor();
        } finally {
            editor.getViewer().setRedraw(true);
        }
    }

    void enableControls() {
        toolBar.setEnabled(true);
        hintBar.setEnabled(true);
    }

    /**
     * The toggle is bound to autoProposals through ToggleSync and run once immediately, so its
     * check state matches before the first selection event arrives.
     */
    void setupSuggestionBar() {
        if (WidgetUtils.isAlive(hintBar)) {
            hintBar.setToggleText("Use IntelliShell to auto-suggest hints as you type");
            toggleRunnable = ToggleSync.sync(hintBar.getToggleItem(), () -> autoProposals);
            toggleRunnable.run();            
            hintBar.addToggleListener(SWT.Selection, event -> toggleAutoProposals());
        }
    }

    void activateSuggestions() {
        if (suggestionHelper != null) {
            suggestionHelper.activate();
        }
    }

    void deactivateSuggestions() {
        if (suggestionHelper != null) {
            suggestionHelper.deactivate();
        }
    }
    
    /**
     * The result panel's controls are active only while the controller is not busy; nothing
     * happens if the result panel has been disposed.
     */
    void syncDrawerState() {
        if (!WidgetUtils.isDisposed(controller.getShellView().getResultPanel())) {
            controller.getShellView().getResultPanel().getControls().setActive(!getController().isBusy());
        }
    }


    /**
     * Returns at once unless suspendLayout ran first, so repeated calls are harmless. It clears
     * the flag before refreshEditorSettings, which lets refreshAssistant build a real suggest
     * context again. It also reattaches suggestions and error markers and resumes the dispatcher,
     * with the busy cursor shown throughout and reset in finally.
     */
    void restoreLayout() {
        if (!suspended) {
            return;
        }

        suspended = false;
        editor.setCursor(busyCursor);
        try {
            editor.deactivate();
            suggestionHelper.attach(editor);
            errorMarker.attach(editor);
            refreshEditorSettings();
            changeDispatcher.resume();
        } finally {
            editor.setCursor(defaultCursor);
        }
    }

    /**
     * The counterpart of restoreLayout. The suspended flag is set before refreshEditorSettings, so
     * the rebuilt completion processor gets a null context, and the dispatcher stops reporting
     * changes until restoreLayout resumes it.
     */
    void suspendLayout() {
        if (suspended) {
            return;
        }

        suspended = true;
        editor.setCursor(busyCursor);
        try {
            editor.activate();
            suggestionHelper.detach();
            errorMarker.detach();
            refreshEditorSettings();
            changeDispatcher.suspend();
        } finally {
            editor.setCursor(defaultCursor);
        }
    }

    /**
     * The cast holds because the dispatcher's parser, set in the constructor, is QueryModel.parse.
     */
    QueryModel getCurrentQuery() {
        return (QueryModel) changeDispatcher.getQuery();
    }

    /**
     * Prefers the dispatcher's active query and falls back to the current parse when there is
     * none.
     */
    QueryModel getActiveQuery() {
        QueryModel query = (QueryModel) changeDispatcher.getActiveQuery();
        if (query == null) {
            query = getCurrentQuery();
        }
        return query;        
    }
    
    void removeNotice(final NoticeType notice) {
        noticePanel.remove(notice);
        activeNotices.remove(notice);
    }

    boolean hasNotice(final NoticeType notice) {
        return activeNotices.contains(notice);
    }

    void showNotice(final NoticeType notice, final String text) {
        showNoticeWithMode(notice, text, false);
    }

    /**
     * Redraw is off while the old notice of this type is removed and the new one added, so the
     * swap does not flicker. Removing first keeps a type from being listed twice. The panel is
     * refreshed only after redraw is back on.
     */
    void showNoticeWithMode(final NoticeType notice, final String text, final boolean reportable) {
        setRedraw(false);
        try {
            noticePanel.remove(notice);
            if (reportable) {
                noticePanel.addReportable(notice, text);
            } else {
                noticePanel.add(notice, text);
            }
            activeNotices.add(notice);
        } finally {
            setRedraw(true);
            noticePanel.refresh();
        }
    }

    void showBusyCursor() {
        editor.getViewer().getTextWidget().setCursor(busyCursor);
    }

    void showDefaultCursor() {
        editor.getViewer().getTextWidget().setCursor(defaultCursor);
    }

    /** Whether the script text can be typed into now. */
    public boolean isWritable() {
        // This also returns false while the controller is still starting, even if the viewer
        // itself is editable.
        return WidgetUtils.isAlive(editor) && editor.getViewer().isEditable() && !controller.isStarting();
    }

    public boolean isRunning() {
        return controller.isQueryRunning();
    }

    /** A running query can be discarded until it has been interrupted once. */
    public boolean isCancelable() {
        return isRunning() && !controller.isInterrupted();
    }

    /** The short state shown in the status area: the shell's hosts once it runs. */
    public String getStatusText() {
        // The starting state is checked first, so a shell that is starting shows "Starting
        // shell..." rather than "Shell not running".
        if (controller.isStarting()) {
            return "Starting shell...";
        }
        if (!controller.isShellReady() || controller.getCurrentContext() == null) {
            return "Shell not running";
        }
        return controller.formatHostLabel(controller.getCurrentContext());
    }

    /**
     * Precedence is running query, then connected, then starting; the message is "Shell not
     * running" only when none of these apply.
     */
    public String getStatusMessage() {
        if (isRunning()) {
            return "Running query...";
        }
        if (controller.isShellReady()) {
            return "Connected to " + controller.getCurrentContextText();
        }
        return controller.isStarting() ? "Starting shell..." : "Shell not running";
    }

    /** One line per host of the running shell, with its replica set role where known. */
    public String getTooltip() {
        // Returns null instead of an empty string when there is no ready shell or context.
        if (!controller.isShellReady() || controller.getCurrentContext() == null) {
            return null;
        }
        return String.join("\n", (List<String>) controller.listHostLabels(controller.getCurrentContext()));
    }

    public boolean isEditableNow() {
        // Delegates to isEditable, so a subclass that overrides isEditable changes both answers.
        return isEditable();
    }

    public boolean isEditable() {
        // Default for subclasses; while it returns true, the dirty-script guards in
        // createNewScript and loadScriptFromFile never stop the action.
        return true;
    }

    final void createNewScript() {
        // A clean script always gets a new one. A dirty one does only if the panel is editable
        // now.
        if (controller.isDirty()) {
            if (!isEditableNow()) {
                return;
            }
        }
        controller.newScript();
    }

    private boolean validateScriptFile(final File scriptFile) {
        // Too-large files are rejected with an error dialog before the type check runs.
        if (TabOpener.getInstance().isOversized(scriptFile)) {
            MessageDialog.openError(getShell(), "Unsupported file", "The selected file is bigger than 20MB and could not be opened. Please select another file.");
            return false;
        }

        // The first element flags a possibly unsupported type and the second names that type; a
        // flagged file opens only if the user answers yes.
        final Pair<Boolean, String> unsupported = TabOpener.getInstance().detectFileType(scriptFile);
        if (unsupported.getFirst()) {
            return Dialogs.askYesNo(getShell(), "Unsupported file", "The selected file is of file type '%s' and might not be supported. Do you still want to open it?".formatted(unsupported.getSecond()));
        }

        return true;
    }

    boolean loadScriptFromFile() {
        // In embedded mode, loading a file first needs the script-task feature; checkFeature gets
        // the shell so it can tell the user when the feature is missing.
        if (controller.isEmbedded() && !AppInfo.checkFeature(getShell(), EditionFeature.INTELLISHELL_SCRIPT_TASK)) {
            return false;
        }

        // Outside embedded mode, a dirty script blocks loading only when the panel is not
        // editable.
        if (controller.isDirty()) {
            if (!controller.isEmbedded()) {
                if (!isEditable()) {
                    return false;
                }
            }
        }

        final File scriptFile = ((FileDialogBuilder) new FileDialogBuilder(getShell(), "Select Script File").filters(FileFilters.SCRIPT_FILES, FileFilters.ALL_FILES)).openFile();
        if (scriptFile == null) {
            return false;
        }

        if (validateScriptFile(scriptFile)) {
            getController().getShellView().getTaskPanel().closePanel(); // Close the task panel.
            // Counts as loaded only when the controller returns a non-null result for the file.
            return controller.openScriptFile(scriptFile) != null;
        }

        return false;
    }

    String getOpenScriptTitle() {
        return "Open Script";
    }

    protected abstract boolean saveFile();
    protected abstract String getSaveFileTitle();
    protected abstract boolean saveFileAs();
    protected abstract String getSaveFileAsTitle();

    /**
     * Writes the text as UTF-8. On an IOException it shows the error and returns false instead of
     * throwing.
     */
    boolean writeFile(final File saveFile, final String textToSave) {
        try {
            FileUtils.writeStringToFile(saveFile, textToSave, "UTF-8");
            return true;
        } catch (IOException e) {
            // syncExec runs the dialog on the UI thread and blocks the caller until it closes, so
            // writeFile can also be called from a background thread.
            getDisplay().syncExec(() -> showSaveError(saveFile, e));
            return false;
        }
    }

    private void showSaveError(final File saveFile, final IOException exception) {
        MessageDialog.openError(getShell(), "Error Saving File", "Could not save file '" + saveFile.getName() + "':\n\n" + exception.getMessage());
    }

    /**
     * Receives text from the notice panel through bindTextListener; it does nothing by default.
     */
    void onNoticeText(final String text) {
    }

    protected abstract void populateToolBar(ToolBar toolBar);
    protected abstract void bindToolItem(ToolItem toolItem);
    protected abstract void bindMenuItems(MenuItem fileMenuItem, MenuItem executeMenu);
    protected abstract void configureItem(ToolItem toolItem);
    abstract void setStatus(String text);
    protected abstract void initRunItem(ToolItem runItem);
    protected abstract List<ToolItem> createToolItems(ToolBar toolBar);
    void onScriptLoaded() {
    }

    void runPendingAssist() {
        if (null == assistRunnable) {
            return;
        }
        assistRunnable.run();
    }


    private KeyBindings createKeyBindings() {
        final KeyBindings shortcuts = new KeyBindings();
        registerShortcuts(shortcuts);
        return shortcuts;
    }

    /**
     * The query assist toggle and New Script shortcuts are bound only outside embedded mode. The
     * visual builder toggle and the clear-output shortcut are always bound, and
     * toggleVisualBuilder returns early when the builder is null.
     */
    void registerShortcuts(final KeyBindings shortcuts) {
        if (null != controller && !controller.isEmbedded()) {
            shortcuts.onCommand(CommandId.INTELLISHELL_TOGGLE_QUERY_ASSIST).perform(() -> {
                if (queryAssistItem == null) {
                    return;
                }
                // The current check state is passed as the disable flag: a checked item means
                // assist is on, so the shortcut asks to turn it off.
                toggleQueryAssist(queryAssistItem.getSelection());
            });
            shortcuts.onCommand(CommandId.INTELLISHELL_NEW_SCRIPT).perform(this::createNewScript);
        }
        shortcuts.onCommand(CommandId.MAIN_MENU_COLLECTION_TOGGLE_VQB).perform(this::toggleVisualBuilder);
        shortcuts.onCommand(CommandId.INTELLISHELL_CLEAR_RESULT_VIEW).perform(() -> getController().clearOutputView());
    }
    
    /**
     * With reset true, the existing AssistProcessor is kept and only gets the new context; any
     * other processor type leaves completionProcessor unchanged. With reset false, a new processor
     * is created and installed. While suspended, the context passed is null.
     */
    public void refreshAssistant(final boolean reset) {
        final SuggestContext ctx;
        if (suspended) {
            ctx = null;
        } else {
            ctx = createSuggestContext();
        }
        final IContentAssistProcessor oldProcessor = editor.getContentAssistProcessor();
        if (reset) {
            if (oldProcessor instanceof AssistProcessor) {
                completionProcessor = (AssistProcessor) oldProcessor;
                completionProcessor.setContext(ctx);
            }
        } else {
            completionProcessor = createCompletionProcessor(ctx);
            editor.setContentAssistProcessor(completionProcessor);
        }
        attachCompletionListener();
    }

    /**
     * The undo manager is fetched first and reconnected after configureViewer, so undo history
     * survives the reconfiguration.
     */
    void refreshEditorSettings() {
        // This always builds a new completion processor, so any change to autoProposals or the
        // schema source is picked up here too.
        refreshAssistant(false);
        final IUndoManager undoManager = editor.getViewer().getUndoManager();
        final int tabWidth = AppSettings.getInstance().getEditorTabWidth();
        editor.configureViewer(tabWidth);
        if (visualBuilder != null) {
            visualBuilder.setTabWidth(tabWidth);
        }
        undoManager.connect(editor.getViewer());
        editor.getViewer().setUndoManager(undoManager);
        editor.refreshPartitioner();
    }

    private void buildToolBar(final Composite parent) {
        // The tool bar is created in the shell view's host; the items added here appear in the
        // order they are created.
        toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(parent);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());

        // The query assist item does not exist yet at this point.
        disableQueryAssist();
        pendingItems.add(queryAssistItem);
        final ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
        // Embedded shells show a different run icon; the subclass sets up the run item's behavior
        // in initRunItem.
        runItem.setImage(IconFactory.getImage(controller.isEmbedded() ? IconName.RunRawShell : IconName.Run));
        initRunItem(runItem);
        toolItems.add(runItem);
        // The subclass's items join the run item in toolItems, so updateToolItems enables and
        // disables them together.
        toolItems.addAll(createToolItems(toolBar));
        WidgetUtils.addSeparator(toolBar);
        if (!controller.isEmbedded()) {
            newItem = new ToolItem(toolBar, SWT.PUSH);
            newItem.setText("New");
            newItem.setImage(IconFactory.getImage(IconName.DocumentAdd));
            ActionIdBinder.bind(newItem, "New script", CommandId.INTELLISHELL_NEW_SCRIPT);
            newItem.addSelectionListener(new NewScriptListener(this));
        }

        WidgetUtils.addSpacer(toolBar, 4);

        final boolean savedQueries = AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY);
        final Menu actionMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> actionMenu.dispose());
        // The same popup menu serves as the tool bar's menu and as the Save drop-down. It is
        // disabled in embedded mode and disposed together with this panel.
        WidgetUtils.attachMenu(toolBar, actionMenu);
        if (controller.isEmbedded()) {
            actionMenu.setEnabled(false);
        }
        actionMenu.addMenuListener(new ActionBar(this, actionMenu, savedQueries));

        // The load item uses the shared bookmark store. Its callbacks open saved scripts, load a
        // file, or open a chosen target in the shell view.
        new QueryLoadToolItem(toolBar, sharedStore, this::loadScript, this::loadFile, (Consumer<ServerTarget>) target -> getController().getShellView().openScript(target, true), "script");

        if (!controller.isEmbedded()) {
            saveItem = new ToolItem(toolBar, SWT.DROP_DOWN);
            // The label depends on whether saved queries are available, because without them only
            // file saving remains.
            saveItem.setText(savedQueries ? "Save script" : "Save file");
            saveItem.setImage(IconFactory.getImage(IconName.Save));
            saveItem.addSelectionListener(new SaveScriptListener(this, actionMenu));
            ActionIdBinder.bind(saveItem, "Save the current script", CommandId.MAIN_MENU_QUERY_SAVE_QUERY);
            WidgetUtils.addSpacer(toolBar, 4);
        }
        
        // The history button exists only when saved queries and history are part of the edition.
        if (savedQueries) {
            historyItem = new ToolItem(toolBar, SWT.PUSH);
            historyItem.setImage(IconFactory.getImage(IconName.History));
            historyItem.setText("Script history");
            historyItem.setToolTipText("Search script history");
            historyItem.addSelectionListener(new HistoryListener(this));
        }

        if (!controller.isEmbedded()) {
            WidgetUtils.addSeparator(toolBar);
            queryAssistItem = new ToolItem(toolBar, SWT.CHECK);
            queryAssistItem.setText("Enable Query Assist");
            ActionIdBinder.bindToolItemWithHint(queryAssistItem, "Elevate simple shell queries and run them as powerful " + AppInfo.getName() + " queries",
                    CommandId.INTELLISHELL_TOGGLE_QUERY_ASSIST,
                    "\n \nSimple queries are find and aggregate queries that would create a cursor on the shell:\n \n"
                    + "> db.collection.find( ... )\n"
                    + "> db.collection.find( ... ).sort( ... )\n"
                    + "> db.collection.find( ... ).sort( ... ).skip( ... ) etc.\n"
                    + "> db.collection.aggregate( ... ) etc.\n \n"
                    + "A query will not be elevated if its result is being consumed:\n \n"
                    + "> db.collection.find( ... ).count()\n"
                    + "> db.collection.find( ... ).explain()\n"
                    + "> db.collection.find( ... ).forEach(document => ... ) etc.\n");
            queryAssistItem.setImage(IconFactory.getImage(IconName.Wand));
            // Keeps the check item in step with the controller's query assist flag; running it
            // once here sets the initial check state.
            assistRunnable = ToggleSync.sync(queryAssistItem, () -> getController().isQueryAssistEnabled());
            assistRunnable.run();
            
            queryAssistItem.addSelectionListener(new QueryAssistListener(this));
        } else {
            queryAssistItem = null;
            assistRunnable = null;
        }
        WidgetUtils.addSeparator(toolBar);        
        
        if (getController() != null) {
            getController().getShellView().addToolItems(toolBar);
        }

        // A second tool bar in the same host holds the AI helper and visual builder toggles, which
        // are created only outside embedded mode and only when their feature is present.
        secondaryToolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(parent);
        secondaryToolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        
        if (AppInfo.hasFeature(EditionFeature.AI_HELPER) && !controller.isEmbedded()) {
            aiHelperItem = createAiHelperItem(secondaryToolBar);
        }
        if (AppInfo.hasFeature(EditionFeature.VISUAL_QUERY_BUILDER) && !controller.isEmbedded()) {
            visualBuilderItem = VisualBuilderPanel.createToolItem(secondaryToolBar, this);
        }
       
    }

    protected ToolBar getSecondaryToolBar() {
        return secondaryToolBar;
    }

    protected ToolItem getVisualBuilderItem() {
        return visualBuilderItem;
    }

    protected ToolItem getAiHelperItem() {
        return aiHelperItem;
    }

    protected ToolBar getToolBar() {
        return toolBar;
    }    

    /**
     * There are three cases. If disabling is requested and the user confirms, assist is turned off
     * and logged. If the user declines, disable is flipped to false, so the item is rechecked and
     * assist stays on with nothing logged. If enabling is requested, it is logged directly.
     */
    final void toggleQueryAssist(boolean disable) {
        if (disable && confirmDisableQueryAssist()) {
            Telemetry.INSTANCE.logDisabledQueryAssist();
        } else if (disable) {
            disable = false;
        } else {
            Telemetry.INSTANCE.logEnabledQueryAssist();            
        }
        // The item and the controller are both set from the final flag, so they agree even after a
        // declined confirmation.
        queryAssistItem.setSelection(!disable);
        controller.setQueryAssistEnabled(!disable);
    }

    private boolean confirmDisableQueryAssist() {
        // Returns true only when the user picks "Yes" in the confirmation dialog.
        return Dialogs.confirm(
                getShell(), 
                "Disable Query Assist", 
                """
                You are disabling an essential feature of QueryDesk which enables features such as paginated result views, and adding, removing and editing of documents.

                Are you really sure that you would like to disable it?""", 
                "Yes"
        );
    }    

    /**
     * This check item only toggles the AI helper; its selection is later kept in step by
     * toggleAiHelper and toggleVisualBuilder.
     */
    private ToolItem createAiHelperItem(ToolBar parent) {
        ToolItem aiHelperItem = new ToolItem(parent, SWT.CHECK);
        aiHelperItem.setImage(IconFactory.getImage(IconName.AiHelper));
        aiHelperItem.setText("AI Helper");
        aiHelperItem.addSelectionListener(new AiHelperListener(this));
        return aiHelperItem;
    }

    private void addLoadScriptItem(final Menu loadMenu) {
        // Without saved queries this menu entry is simply not created, which leaves only file
        // loading in the Load menu.
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        
        final ToggleButton loadScriptItem = new ToggleButton(loadMenu, SWT.NONE);
        loadScriptItem.setImage(IconFactory.getImage(IconName.Open));
        loadScriptItem.setText("&Load script");
        loadScriptItem.addListener(SWT.Selection, event -> loadScript());
        ActionIdBinder.bind(loadScriptItem, CommandId.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    private void loadScript() {
        getController().getShellView().openSavedScripts();
    }

    /** Opens the history of the scripts run in IntelliShell, to search and load one of them. */
    public void showHistory() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        getController().getShellView().openScriptHistory();
    }

    private void addLoadFileItem(final Menu loadMenu) {
        final ToggleButton loadScriptFileItem = new ToggleButton(loadMenu, SWT.NONE);
        loadScriptFileItem.setText("&Load file");
        loadScriptFileItem.setImage(IconFactory.getImage(IconName.OpenFile));
        loadScriptFileItem.addListener(SWT.Selection, event -> loadFile());
        ActionIdBinder.bind(loadScriptFileItem, CommandId.MAIN_MENU_FILE_OPEN_FILE);
    }

    private void loadFile() {
        // onScriptLoaded is called only for embedded panels, and only when a file was actually
        // opened.
        boolean validFile = loadScriptFromFile();
        if (controller.isEmbedded() && validFile) {
            onScriptLoaded();
        }
    }

    private void addSaveScriptItem(final Menu saveMenu) {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        
        final ToggleButton saveScriptItem = new ToggleButton(saveMenu, SWT.NONE);
        saveScriptItem.setText("&Save script");
        saveScriptItem.setImage(IconFactory.getImage(IconName.Save));
        saveScriptItem.addListener(SWT.Selection, event -> saveScript());
        ActionIdBinder.bind(saveScriptItem, CommandId.MAIN_MENU_QUERY_SAVE_QUERY);
    }

    public boolean saveScript() {
        // Returns false without doing anything when saved queries are not part of the edition.
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        return saveQuery(SaveAction.QUERY_SAVE_BUTTON);
    }

    /**
     * Returns false when the session has no current script. If the loaded script is stored, the
     * user chooses: cancel gives false, SAVE overwrites the loaded script, and any other answer
     * saves a new copy. Otherwise it saves a new one. The result of whichever save runs is
     * returned.
     */
    public boolean saveQuery(final SaveAction action) {
        final ScriptSession session = controller.getShellView();
        ServerTarget model = session.getCurrent();
        ServerTarget loadedModel = (ServerTarget) session.getLoaded();

        if (model == null) {
            return false;
        }

        if (session.isStored(loadedModel)) {
            boolean save;
            switch (ReadOnlySupport.ask(getShell(), loadedModel.getDisplayName(), ServerTarget.getTypeLabel())) {
                case CANCEL:
                    save = false;
                    break;
                case SAVE:
                    save = getController().getShellView().saveOver(loadedModel, model, action);
                    break;
                default:
                    save = getController().getShellView().save(model, false, action);
                    break;
            }
            return save;
        } 
        return getController().getShellView().save(model, false, action);
    }

    final void addSaveAsItem(final Menu saveMenu) {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        
        final ToggleButton saveAsItem = new ToggleButton(saveMenu, SWT.NONE);
        saveAsItem.setText("&Save script as");
        saveAsItem.setImage(IconFactory.getImage(IconName.SaveAs));
        saveAsItem.addListener(SWT.Selection, event -> saveScriptAs());
        ActionIdBinder.bind(saveAsItem, CommandId.MAIN_MENU_QUERY_SAVE_QUERY_AS);
    }

    /**
     * When the loaded script is stored, the current model takes over its parent id and name before
     * saving. The flag passed to save is true whenever any script was loaded.
     */
    public boolean saveScriptAs() {
        if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }

        final ScriptSession session = controller.getShellView();
        ServerTarget model = session.getCurrent();
        ServerTarget loadedModel = (ServerTarget) session.getLoaded();
        if (model == null) {
            return false;
        }
        if (session.isStored(loadedModel)) {
            model.setParentId(loadedModel.getParentId());
            model.setName(loadedModel.getName());
        }
        return getController().getShellView().save(model, loadedModel != null, SaveAction.QUERY_SAVE_AS_BUTTON);
    }

    private void addSaveFileItem(final Menu saveMenu) {
        final ToggleButton saveFileItem = new ToggleButton(saveMenu, SWT.NONE);
        saveFileItem.setText("&Save file");
        saveFileItem.setImage(IconFactory.getImage(IconName.SaveAsFile));
        saveFileItem.addListener(SWT.Selection, event -> saveFile());
        ActionIdBinder.bind(saveFileItem, CommandId.MAIN_MENU_FILE_SAVE_FILE);
    }

    final void addSaveFileAsItem(final Menu saveMenu) {
        final ToggleButton saveAsFileItem = new ToggleButton(saveMenu, SWT.NONE);
        saveAsFileItem.setText("&Save file as");
        saveAsFileItem.setImage(IconFactory.getImage(IconName.SaveAsFile));
        saveAsFileItem.addListener(SWT.Selection, event -> saveFileAs());
        ActionIdBinder.bind(saveAsFileItem, CommandId.MAIN_MENU_FILE_SAVE_FILE_AS);
    }

    /**
     * The Save cascade is disabled in embedded mode, but its sub-items are still built. The script
     * entries appear only when saved queries exist, while both file entries are always added.
     */
    protected void buildFileMenu(final Menu mainMenu) {
        ContextMenuHelper.addSeparator(mainMenu);

        final Menu saveMenu = new Menu(mainMenu);
        final ToggleButton saveMenuItem = new ToggleButton(mainMenu, SWT.CASCADE);
        saveMenuItem.setImage(IconFactory.getImage(IconName.Save));
        saveMenuItem.setText("&Save");
        saveMenuItem.setMenu(saveMenu);

        if (controller.isEmbedded()) {
            saveMenuItem.setEnabled(false);
        }

        addSaveScriptItem(saveMenu);
        addSaveAsItem(saveMenu);
        ContextMenuHelper.addSeparator(saveMenu);
        addSaveFileItem(saveMenu);
        addSaveFileAsItem(saveMenu);

        final Menu loadMenu = new Menu(mainMenu);
        final ToggleButton loadMenuItem = new ToggleButton(mainMenu, SWT.CASCADE);
        loadMenuItem.setImage(IconFactory.getImage(IconName.Open));
        loadMenuItem.setText("&Load");
        loadMenuItem.setMenu(loadMenu);

        addLoadScriptItem(loadMenu);
        addLoadFileItem(loadMenu);
    }

    /**
     * Flips the controller's flag directly, with no confirmation dialog and no tool item update.
     */
    protected void toggleQueryAssistEnabled() {
        boolean enabled = getController().isQueryAssistEnabled();
        getController().setQueryAssistEnabled(!enabled);
    }

    boolean isQueryAssistOn() {
        // Returns the controller's idle state; updateToolItems uses it to enable the run and
        // subclass items.
        return getController().isIdle();
    }

    void updateToolItems() {
        toolItems.forEach(item -> item.setEnabled(isQueryAssistOn()));
    }

    private void initNoticePanel(final Composite parent) {
        // The notice panel is a TabModel; its text events go to onNoticeText, which subclasses can
        // override.
        noticePanel = new TabModel(parent, SWT.NONE, false);
        bindTextListener((Consumer<String>) this::onNoticeText);
    }

    protected void bindTextListener(final Consumer listener) {
        noticePanel.setTextListener(listener);
    }

    private void addMethodsReference() {
        if (WidgetUtils.isAlive(hintBar)) {
            hintBar.setLinkText("Shell Methods Reference");
            // Opens the shell methods reference URL with the platform's default program.
            hintBar.addLinkListener(SWT.Selection, event -> Program.launch(DocUrls.SHELL_METHODS.getUrl()));
        }
    }

    /**
     * Flips the flag, persists it in the IntelliShell options, pushes it to the current processor
     * and the hint bar toggle, then reruns onTextChanged so the new setting takes effect
     * immediately.
     */
    private void toggleAutoProposals() {
        autoProposals = !autoProposals;
        AppSettings.getInstance().getIntelliShellOptions().setAutoActivationStatus(autoProposals, true);
        completionProcessor.setAutoActivation(autoProposals);
        toggleRunnable.run();
        onTextChanged();
    }

    /**
     * The document listener is removed before setText so clearing the text is not reported as a
     * user edit. It is then added to the document the editor holds at that point. The markers are
     * reattached only once they exist.
     */
    private void resetEditor() {
        editor.resetDocument("");
        editor.getDocument().removeDocumentListener(documentListener);
        editor.setText("");
        if (errorMarker != null) {
            errorMarker.attach(editor);
        }
        if (suggestionHelper != null) {
            suggestionHelper.attach(editor);
        }
        editor.getDocument().addDocumentListener(documentListener);
    }

    private IDocumentListener createDocumentListener() {
        return new DocumentChangeListener(this);
    }

    private BaseNode createStoreKey() {
        return new BaseNode(PreferenceContentProvider.INTELLISHELL.getStoreKey());
    }

    /**
     * Returns null when the subclass has no schema source, and the processor then works without a
     * context.
     */
    private SuggestContext createSuggestContext() {
        final ProposalSource source = getController().getCompletionProvider();
        final CompletionProvider cp = getSchemaSource();
        if (cp == null) {
            return null;
        }
        return new SuggestContext(source, cp);        
    }

    private AssistProcessor createCompletionProcessor(final SuggestContext ctx) {
        // The processor's offset supplier falls back to 0 when there is no current region.
        return new CompletionProcessor(this, ctx, autoProposals, () -> {            
            final IRegion region = getCurrentRegion();
            if (region == null) {
                return 0;
            }
            return region.getOffset();
        });
    }

    private void attachCompletionListener() {
        // Returns quietly when the viewer has no content assistant facade; otherwise it registers
        // a CompletionListener for this panel.
        final ContentAssistantFacade contentAssistantFacade = ((SourceViewer) editor.getViewer()).getContentAssistantFacade();
        if (contentAssistantFacade == null) {
            return;
        }
        contentAssistantFacade.addCompletionListener(new CompletionListener(this));
    }

    /**
     * It returns silently when the builder is missing, the feature check fails, or the controller
     * is warming up. The warm-up check comes after telemetry has already been logged. All edits
     * made while loading are grouped into one compound change, so one undo reverts them together.
     */
    private void openVisualBuilder() {
        if (visualBuilder == null) {
            return;
        }
        final QueryNode node;
        
        if (!AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_QUERY_BUILDER)) {
            return;
        }
        Telemetry.INSTANCE.logOpenedVisualQueryBuilder("Intellishell");

        // Looks for the node that contains a collection reference at the caret; it is null when
        // the caret's statement is not the last one in the document.
        node = getQueryRegion(true);
        final Connection2 connection = getController().getConnection();
        String selectedDatabase = null;
        final ShellContext shellContext = getController().getCurrentContext();
        if (shellContext != null) {
            selectedDatabase = shellContext.getDatabase();
        }
        if (controller.isWarmingUp()) {
            return;
        }

        beginUndoGroup();
        visualBuilder.reset();

        if (selectedDatabase != null) {
            visualBuilder.setDatabase(selectedDatabase);
        }
        ParsedQuery parsed = null;
        if (node != null) {
            try {
                parsed = getController().parseQuery(node);
                if (parsed != null) {
                    final String collectionName = Strings.nullToEmpty(parsed.getCollectionName());
                    // The builder is told to write db.getCollection form when the original
                    // expression used it.
                    visualBuilder.setUseGetCollection(containsCollectionCall(node.getExpression().getText()));
                    // Loading happens with listening turned off; insertSuggestion is then called
                    // once, explicitly, to write the loaded query back into the editor.
                    visualBuilder.setListening(false);
                    visualBuilder.load(parsed);
                    visualBuilder.setCollection(collectionName);
                    visualBuilder.setListening(true);
                    insertSuggestion();
                }
            } catch (JsonValidationException e) {
                // A query that fails to parse leaves the builder cleared and shows the parser's
                // message instead.
                visualBuilder.clear();
                visualBuilder.showErrors(Collections.singletonList("The query could not be parsed: " + e.getMessage()));
            }
        }

        // Collections are fetched only when there is both a connection and a selected database.
        if (connection != null && selectedDatabase != null) {
            fetchCollections(selectedDatabase, parsed);
        }

        visualBuilder.setFocus();
        endUndoGroup();
    }

    private boolean containsCollectionCall(final String text) {
        return !StringUtils.isBlank(text) && text.contains(".getCollection");
    }

    private void fetchCollections(final String dbName, final ParsedQuery parsed) {
        if(visualBuilder == null) {
            return;
        }
        final ProposalSource proposalSource = getController().getCompletionProvider();
        if (proposalSource != null) {
            visualBuilder.setDatabase(dbName);
            if (parsed == null) {
                visualBuilder.showStatus("Fetching collections ...");
            }
            final String errorMessage = "Failed to fetch collections";
            // The collection list is fetched off the UI thread, and widget updates are sent back
            // through runOnUi. The status line is touched only when no parsed query was loaded, so
            // a loaded query's view is not overwritten by status text.
            CompletableFuture.supplyAsync(() -> proposalSource.getCollections(dbName))
            .thenAcceptAsync(collections -> {
                if(collections != null) {
                    final List<String> collectionNames = collections.stream().map(CompletionItem::getName).toList();
                    WidgetUtils.runOnUi(() -> {
                        final Map<String, String> collectionNamesMap = new HashMap<>();
                        for (final String collectionName : collectionNames) {
                            // Keys are full namespace strings built from the current connection,
                            // the database and the collection; values are the plain collection
                            // names.
                            collectionNamesMap.put(Connection2.namespaceOf(controller.getConnection(), dbName, collectionName).toString(), collectionName);
                        }
                        visualBuilder.setCollections(collectionNamesMap);
                        // Without a parsed query the builder picks its default collection;
                        // otherwise the parsed query's collection is selected again once the list
                        // has arrived.
                        if (parsed == null) {
                            visualBuilder.selectDefaultCollection();
                        } else {
                            final String collectionName = Strings.nullToEmpty(parsed.getCollectionName());
                            visualBuilder.setCollection(collectionName);
                        }
                    });
                } else {
                    WidgetUtils.runOnUi(() -> {
                        if (parsed == null) {                    
                            visualBuilder.showStatus(errorMessage);
                        }
                    });                 
                }
            }).exceptionally(throwable -> {
                // Failures are logged, and the same status message is shown as for a null result.
                Logger.error(throwable);
                WidgetUtils.runOnUi(() -> {
                    if (parsed == null) {                    
                        visualBuilder.showStatus(errorMessage);
                    }
                });        
                return null;        
            });
        }
    }

    /**
     * Both undo helpers do nothing when the viewer has no undo manager.
     */
    private void beginUndoGroup() {
        final IUndoManager undoManager = getEditor().getViewer().getUndoManager();
        if (undoManager != null) {
            undoManager.beginCompoundChange();
        }
    }

    private void endUndoGroup() {
        final IUndoManager undoManager = getEditor().getViewer().getUndoManager();
        if (undoManager != null) {
            undoManager.endCompoundChange();
        } 
    }

    /**
     * Opens at most one panel: a pending visual builder expand wins over a pending AI helper
     * expand, and only the flag that was used is cleared.
     */
    void applyPendingExpands() {
        if (pendingBuilderExpand) {
            toggleVisualBuilder();
            pendingBuilderExpand = false;
        } else if (pendingAiExpand) {
            toggleAiHelper();
            pendingAiExpand = false;
        }
    }

    /**
     * The feature check runs only when opening, so an open builder can always be closed. Opening
     * also hides the AI helper. Redraw stays off until the layout is done and is restored in
     * finally.
     */
    public void toggleVisualBuilder() {
        if ((!visualBuilderVisible && !AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_QUERY_BUILDER))
            || visualBuilder == null) 
        {
            return;
        }

        splitter.setRedraw(false);
        try {
            visualBuilderVisible = !visualBuilderVisible;
            visualBuilderItem.setSelection(visualBuilderVisible);
            if (aiHelperItem != null) {
                aiHelperItem.setSelection(false);
                aiHelperVisible = false;
                aiHelper.setVisible(false);
            }
            // Re-lays out the host around the secondary tool bar so the item's changed state is
            // drawn at its new size.
            visualBuilderItem.getParent().getParent().layout(true, true);
            visualBuilder.setVisible(visualBuilderVisible);
            if (visualBuilderVisible) {
                // The builder becomes the stack's top control before it is loaded from the editor
                // text.
                stackLayout.topControl = visualBuilder;
                openVisualBuilder();
            }
            bottomHost.setVisible(visualBuilderVisible);
            splitter.layout(true, true);
            onTextChanged();
        } finally {
            splitter.setRedraw(true);
        }
    }

    /**
     * Unlike the visual builder, the feature check here runs on every toggle, closing included.
     * Showing the helper hides the builder and logs telemetry.
     */
    public void toggleAiHelper() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.AI_HELPER) || aiHelper == null) {
            return;
        }

        splitter.setRedraw(false);
        try {
            aiHelperVisible = !aiHelperVisible;
            aiHelperItem.setSelection(aiHelperVisible);
            if (visualBuilderItem != null) {
                visualBuilderItem.setSelection(false);
                visualBuilderVisible = false;
                visualBuilder.setVisible(false);
            }            
            aiHelperItem.getParent().getParent().layout(true, true);
            aiHelper.setVisible(aiHelperVisible);
            if (aiHelperVisible) {
                Telemetry.INSTANCE.logAiHelperOpened(RegistrationOrigin.INTELLISHELL.toString());
                stackLayout.topControl = aiHelper;
            }
            bottomHost.setVisible(aiHelperVisible);
            splitter.layout(true, true);
            onTextChanged();
        } finally {
            splitter.setRedraw(true);
        }        
    }

    public boolean isVisualBuilderVisible() {
        return visualBuilderVisible;
    }

    public void disableQueryAssist() {
        // Returns early in embedded mode, where the item does not exist; otherwise it unchecks and
        // greys out the item and turns assist off in the controller.
        if (queryAssistItem == null) {
            return;
        }
        queryAssistItem.setSelection(false);
        queryAssistItem.setEnabled(false);
        getController().setQueryAssistEnabled(false);
    }

    public void enableQueryAssist() {
        // Does nothing if the item is missing or already enabled, so an item that is enabled but
        // unchecked is not forced back on.
        if (queryAssistItem == null || queryAssistItem.getEnabled()) {
            return;
        }
        queryAssistItem.setSelection(true);
        queryAssistItem.setEnabled(true);
        getController().setQueryAssistEnabled(true);
    }

    private void applyVisualQuery() {
        if (visualBuilder == null) {
            return;
        }
        // The builder's query text is parsed in this panel's scriptMode and run without clearing
        // earlier results.
        getController().executeQuery(QueryModel.parse(visualBuilder.toQueryString(80), scriptMode), false);
    }

    /**
     * Rewrites the statement at the caret with the builder's query text, changing only the
     * characters that differ, and inserts at the caret when no statement is found there. It
     * returns without editing when there is no current region or when the builder text parses into
     * more than one statement.
     */
    private void insertSuggestion() {
        if (visualBuilder == null) {
            return;
        }
        final IRegion region = getCurrentRegion();
        if (region == null) {
            return;
        }
        final StyledText textWidget = editor.getViewer().getTextWidget();
        int caretOffset = textWidget.getCaretOffset();
        final int regStart = region.getOffset();
        final int regEnd = regStart + region.getLength();

        // A caret outside the current region is moved to the region's start first, so the
        // insertion point always lies inside it.
        if (caretOffset < regStart || caretOffset > regEnd) {
            textWidget.setCaretOffset(regStart);
            caretOffset = textWidget.getCaretOffset();
        }
        final String suggestion = visualBuilder.toQueryString(80);
        // Parsed with scriptMode false, only to count statements.
        final QueryModel model = QueryModel.parse(suggestion, false);
        if (model.getStatements().size() > 1) {
            // Do not insert suggestion if there is more than one statement.
            return;
        }
        final QueryNode node = getQueryRegion(false);
        try {
            final IDocument doc = editor.getViewer().getDocument();
            IRegion replaceRegion;
            if (node != null) {
                // Use the statement at the caret position
                int start = regStart + node.getEndOffset();
                int end = regStart + node.getStartOffset();

                // Shrink to strip trailing semicolons and whitespace
                while (start > end) {
                    final char c = doc.getChar(start - 1);
                    if (c != ';' && !Character.isWhitespace(c)) {
                        break;
                    }
                    // For example, a statement ending in "find({}); " loses the trailing space and
                    // then the semicolon, two steps back, so those characters stay in the document
                    // after the replacement.
                    start -= 1;
                }
                replaceRegion = new Region(end, start - end);
            } else {
                // Use caret position
                replaceRegion = new Region(caretOffset, 0);
            }

            // Figure out changed/added region
            final int regionOffset = replaceRegion.getOffset();
            // Only the differing middle part is replaced, so the caret and undo history move as
            // little as possible.
            replaceText(regionOffset, replaceRegion.getLength(), suggestion);

            // Expand to full line.
            final int lineNum = textWidget.getLineAtOffset(regionOffset);
            final int lineStart = textWidget.getOffsetAtLine(lineNum);
            // Scrolls to show everything from the start of the edited line through the end of the
            // inserted text.
            editor.getViewer().revealRange(lineStart, (regionOffset - lineStart) + suggestion.length());
        } catch (BadLocationException e) {
            // Do nothing.
        }
    }

    protected abstract void openTarget(OpenTarget target);

    void showWarmingUp() {
        showNotice(
            NoticeType.TYPESCRIPTENGINE_WARMING_UP,
            "The services necessary for auto-completion and code formatting are still starting. These features will be unavailable until the services have started."
        );
    }

    void hideWarmingUp() {
        removeNotice(NoticeType.TYPESCRIPTENGINE_WARMING_UP);
    }

    /**
     * Returns null when there is no parsed model or when the caret's statement does not end at the
     * document's end, so only the last statement is found. The caret offset is made relative to
     * the statement: a statement starting at 40 with the caret at 52 looks up offset 12.
     */
    protected QueryNode getQueryRegion(final boolean withCollection) {
        final QueryModel model = getCurrentQuery();
        if (model == null) {
            return null;
        }
        final int offset = editor.getViewer().getTextWidget().getCaretOffset();
        final int statementIndex = editor.indexFor(offset);
        final int statementStartOffset = editor.offsetFor(statementIndex);
        final int statementEndOffset = editor.offsetFor(statementIndex) + editor.lengthFor(statementIndex);
        if (statementEndOffset != editor.getDocument().getLength()) {
            return null;
        }
        if (withCollection) {
            return model.findNodeWithCollection(offset - statementStartOffset);
        } 
            return model.findNode(offset - statementStartOffset);
    }

    /**
     * Finds the longest shared prefix and the longest shared suffix of the old and new text, then
     * replaces only what lies between them. For example, old "db.c.find({})" (13 chars) and new
     * "db.c.find({a:1})" (16) share an 11-char prefix and a 2-char suffix, so "a:1" is inserted at
     * offset 11 with length 0.
     */
    private void replaceText(final int regOffset, final int regLength, final String newText) {
        final IDocument doc = editor.getDocument();
        try {
            // Figure out regions of similarities.
            final String oldText = doc.get(regOffset, regLength);
            final String commonStart = StringUtils.getCommonPrefix(oldText, newText);
            final String reversedOld = StringUtils.reverse(oldText);
            final String reversedNew = StringUtils.reverse(newText);
            final String commonEnd = StringUtils.getCommonPrefix(reversedOld, reversedNew);

            final int commonOffset = commonStart.length();
            // The suffix is capped so it cannot overlap the prefix. For example, old "aa" and new
            // "aaa" share a prefix of 2 and a raw suffix of 2, but the cap gives min(2, min(0, 1))
            // = 0, so one "a" is inserted at offset 2.
            final int commonLength = Math.min(commonEnd.length(), Math.min(oldText.length() - commonOffset, newText.length() - commonOffset));
            final int tempNew = newText.length() - commonLength;
            final int tempOld = oldText.length() - commonLength;
            final String sub = newText.substring(commonOffset, tempNew);
            editor.getDocument().replace(regOffset + commonOffset, tempOld - commonOffset, sub);
        } catch (BadLocationException e) {
            // Bad offsets are only logged; the document is left as it was.
            Logger.error(e);
        }
    }

    /**
     * Panel visibility is stored as collapsed flags. The weights are stored only when the splitter
     * reports exactly two of them, and 60 and 40 otherwise. The builder and helper then add their
     * own state as child nodes.
     */
    void saveState(final DocumentNode properties) {
        properties.put("showAutomaticProposals", autoProposals);
        properties.put("queryBuilder.collapsed", !visualBuilderVisible);
        properties.put("aiHelp.collapsed", !aiHelperVisible);
        final int[] weights = splitter.getWeights();
        if (weights.length == 2) {
            properties.put("intellishellWeight", weights[0]);
            properties.put("visQueryWeight", weights[1]);
        } else {
            properties.put("intellishellWeight", 60); // sane fallbacks.
            properties.put("visQueryWeight", 40);
        }

        if (visualBuilder != null) {
            properties.add(visualBuilder);
        }
        if (aiHelper != null) {
            properties.add(aiHelper);
        }
    }

    /**
     * Panels are not opened here. Expanded panels are only marked pending, and applyPendingExpands
     * opens them later. The completion processor and the hint bar toggle pick up the restored
     * auto-proposal flag at once.
     */
    void restoreState(final DocumentNode properties) {
        autoProposals = (Boolean) properties.get("showAutomaticProposals");
        completionProcessor.setAutoActivation(autoProposals);
        toggleRunnable.run();
        if (Boolean.FALSE.equals(properties.get("queryBuilder.collapsed"))) {
            pendingBuilderExpand = true;
        }
        if (Boolean.FALSE.equals(properties.get("aiHelp.collapsed"))) {
            pendingAiExpand = true;
        }
        // A missing or mistyped weight throws inside this block and is ignored, so the splitter
        // keeps the weights it already had.
        try {                        
            final int[] weights = new int[2];
            weights[0] = (Integer) properties.get("intellishellWeight");
            weights[1] = (Integer) properties.get("visQueryWeight");
            splitter.setWeights(weights);           
        } catch (Exception ignored) {
            // Ignored.
        }
    }

    public void updateAiHelper(final Connection2 connection, final String shellId, final String database) {
        // Does nothing once the helper is gone or was never created; otherwise it points the
        // helper at the given connection, shell id and database.
        if (WidgetUtils.isAlive(aiHelper)) {
            aiHelper.setSource(connection, shellId, database);
        }
    }    
}
