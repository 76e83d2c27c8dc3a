package t3.eldanex.gui.editor;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.antlr.v4.runtime.misc.Interval;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.uuid.AppSettings;
import eldanex.gui.TabOpener;
import t3.core.ShellDescriptor;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.onboarding.ShellNotice;
import t3.utils.display.DisplayUtils;
import t3.utils.docsview.DocsViewBase;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.extjson.JsonParser2;
import t3.utils.history.gui.HistoryContainer;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.history.gui.SavedQueryType;
import t3.utils.history.gui.save.SaveAction;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.mongo.operators.CompletionProvider;
import t3.utils.query.execution.entries.ResultEntry;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellSource;
import t3.utils.shell.command.parse.ShellCommand;
import t3.utils.shell.command.parse.Statement;
import t3.utils.shell.command.result.ShellMessage;
import t3.utils.shell.command.result.StatusSection;
import t3.utils.shell.parse.model.QueryModel;
import t3.utils.shell.parse.model.QueryNode;
import t3.utils.shell.process.ShellResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The IntelliShell view of a main window tab: it builds the shell's controller, the query editor
 * panel above the raw shell output and the result tabs, and runs the editor's script through the
 * controller.
 */
public abstract class ShellTab extends EditorTab implements ShellTabHost {

    private final IntelliShellController controller;
    private final Composite toolBarHost;
    private final Composite noticeHost;
    private final Editor queryEditor;
    private final SashForm sash;
    private final CTabFolder outputFolder;
    private final ShellPanel shellPanel;
    private final Label statusLabel;
    private final List<Consumer<String>> messageListeners = new ArrayList<>();
    private final Map<ShellNotice, Link> notices = new EnumMap<>(ShellNotice.class);
    private OpenTarget loaded;
    private File file;
    private boolean shellActive = true;
    private boolean commandRunning;
    private boolean welcomeTyped;
    private boolean started;
    private boolean runOnStart;
    private String databaseName;

    protected ShellTab(final Composite parent, final FocusListener focusHandler, final Connection2 connection,
            final String title, final Supplier preferredServer, final boolean embedded) {
        super(parent, SWT.NONE, focusHandler);
        bindConnection(connection);
        setLayout(GridLayoutBuilder.noMargins().spacing(0, 0).build());
        toolBarHost = new Composite(this, SWT.NONE);
        toolBarHost.setLayout(GridLayoutBuilder.noMargins().numColumns(4).build());
        toolBarHost.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        noticeHost = new Composite(this, SWT.NONE);
        noticeHost.setLayout(GridLayoutBuilder.noMargins().build());
        noticeHost.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).exclude(true).build());
        noticeHost.setVisible(false);

        controller = new IntelliShellController(this, title, preferredServer, embedded);
        addDisposeListener(event -> controller.unregisterOnClose());
        sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        queryEditor = new Editor(sash);
        outputFolder = new CTabFolder(sash, SWT.BORDER | SWT.FLAT);
        final CTabItem rawItem = new CTabItem(outputFolder, SWT.NONE);
        shellPanel = new ShellPanel(outputFolder, controller, this);
        rawItem.setControl(shellPanel);
        rawItem.setText("Raw shell output");
        outputFolder.setSelection(rawItem);
        sash.setWeights(new int[] { 60, 40 });

        statusLabel = new Label(toolBarHost, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).build());
        queryEditor.getEditor().getViewer().getTextWidget().addFocusListener(new ShellFocusAdapter(this));
        shellPanel.getOutputView().getSourceViewer().getTextWidget().addFocusListener(new OutputFocusAdapter(this));
        // the raw output's keys (Esc stops the running statement) reach it from the editor and the
        // output; in the editor they leave Esc to its proposal pop-up while that is open, to close it
        final KeyBindings outputKeys = shellPanel.createKeyBindings();
        final KeyListener editorKeys = KeyListenerFactory.create(outputKeys);
        queryEditor.getEditor().getViewer().getTextWidget().addVerifyKeyListener(e -> {
            if (!queryEditor.getEditor().isAssistOpen()) editorKeys.keyPressed(e);
        });
        KeyListenerFactory.install(shellPanel.getOutputView().getSourceViewer().getTextWidget(), outputKeys);
        refreshViewState();
    }

    /**
     * Starts the tab's shell through its controller, waits until it runs and switches it to the
     * database, then runs the script that waited for the start; a failed or cancelled start is thrown.
     */
    protected void startShell(final String databaseName) throws Exception {
        final CompletableFuture<Void> start = new CompletableFuture<>();
        this.databaseName = databaseName;
        DisplayUtils.syncExec(this, () -> {
            controller.startShellQuietly(null);
            controller.startShell(() -> start.complete(null),
                    error -> start.completeExceptionally((Throwable) error));
        });
        try {
            start.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception exception ? exception : e;
        }
        DisplayUtils.asyncExec(this, () -> {
            started = true;
            refreshStatus();
            if (runOnStart) {
                runOnStart = false;
                runScript();
            }
        });
    }

    /** Runs the script now, or once the shell has started when it is still starting. */
    protected void runScriptWhenStarted() {
        if (started) {
            runScript();
        } else {
            runOnStart = true;
        }
    }

    /** Puts the script in the editor. */
    protected void setScript(final String script) {
        queryEditor.getEditor().setText(script);
    }

    protected String getScript() {
        return queryEditor.getEditor().getText();
    }

    /** Runs the text through the controller, as a command typed at the shell prompt. */
    private void run(final String text) {
        if (!canRun() || text == null || text.isBlank()) {
            return;
        }
        if (!controller.isCacheEnabled()) {
            closeResults();
        }
        controller.executeCommand(new ShellCommand(text), true);
        startCommand();
    }

    /** Opens the running indicator once the query runs: executeCommand refreshes the view before it starts. */
    private void startCommand() {
        if (controller.isQueryRunning()) {
            commandRunning = true;
            shellPanel.onCommandStarted();
        }
    }

    private void closeResults() {
        for (final CTabItem item : outputFolder.getItems()) {
            if (item.getControl() instanceof DualOutputPane pane) {
                pane.close();
            }
        }
    }

    //region ShellTabHost
    @Override
    public IntelliShellController getController() {
        return controller;
    }

    @Override
    public boolean canRun() {
        return shellActive && controller.isIdle();
    }

    @Override
    public boolean hasSelection() {
        return queryEditor.getEditor().hasSelection();
    }

    @Override
    public void addShellMenuItems(final Menu menu) {
        // the run menu holds the three run items only
    }

    @Override
    public void runScript() {
        run(getScript());
    }

    @Override
    public void runStatementAtCursor() {
        // the script as it is now: the editor's own parse may lag behind the last keys
        final String script = getScript();
        final QueryNode node = QueryModel.parse(script, true)
                .findNode(queryEditor.getEditor().getViewer().getTextWidget().getCaretOffset());
        if (node != null) {
            run(script.substring(node.getStartOffset(), node.getEndOffset()));
        }
    }

    @Override
    public void runSelection() {
        if (hasSelection()) {
            run(queryEditor.getEditor().getSelectedText());
        }
    }

    @Override
    public void addMessageListener(final Consumer<String> listener) {
        messageListeners.add(listener);
    }

    @Override
    public void showNotice(final ShellNotice notice, final String text, final boolean alwaysShow) {
        dismissNotice(notice);
        final Link link = new Link(noticeHost, SWT.WRAP);
        link.setText(text);
        link.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // a link names its action after the last / of its address
        link.addListener(SWT.Selection, event -> new ArrayList<>(messageListeners)
                .forEach(listener -> listener.accept(event.text.substring(event.text.lastIndexOf('/') + 1))));
        notices.put(notice, link);
        layoutNotices();
    }

    @Override
    public void dismissNotice(final ShellNotice notice) {
        final Link link = notices.remove(notice);
        if (link != null) {
            link.dispose();
            layoutNotices();
        }
    }

    @Override
    public boolean isNoticeShown(final ShellNotice notice) {
        return notices.containsKey(notice);
    }

    private void layoutNotices() {
        ((org.eclipse.swt.layout.GridData) noticeHost.getLayoutData()).exclude = notices.isEmpty();
        noticeHost.setVisible(!notices.isEmpty());
        layout(true, true);
    }
    //endregion

    //region ScriptSession
    @Override
    public ServerTarget getCurrent() {
        final ServerTarget current = new ServerTarget(getScript(), Instant.now());
        current.setId(UUID.randomUUID());
        if (loaded != null) {
            current.setName(loaded.getName());
        }
        return current;
    }

    @Override
    public OpenTarget getLoaded() {
        return loaded;
    }

    @Override
    public boolean isStored(final ServerTarget target) {
        return target != null && target.getId() != null && BookmarkManager.externalManager.hasResource(target.getId());
    }
    //endregion

    //region ShellView
    @Override
    public void setShellActive(final boolean active) {
        // the controller tells it later, when the tab may already be closed
        if (isDisposed()) {
            return;
        }
        shellActive = active;
        if (!active) {
            shellPanel.onShellClosed();
        }
        refreshViewState();
    }

    @Override
    protected void showScript(final ScriptFile script, final String text, final boolean show) {
        setScript(text);
    }

    @Override
    protected void activateScript(final ScriptFile script) {
        queryEditor.focusActiveEditor();
    }

    @Override
    public void openScript(final ServerTarget target, final boolean show) {
        setScript(target.getQueryText());
        loaded = target;
    }

    @Override
    public void openSavedScripts() {
        openScripts(SavedQueryType.BOOKMARK);
    }

    @Override
    public void openScriptHistory() {
        openScripts(SavedQueryType.HISTORY);
    }

    private void openScripts(final SavedQueryType type) {
        new HistoryContainer(getShell(), SavedQueriesTab.INTELLI_SHELL, type, Optional.empty(),
                EditorHistoryStore.getInstance(), BookmarkManager.externalManager,
                (target, run) -> openScript((ServerTarget) target, true),
                (target, run) -> {
                    openScript((ServerTarget) target, true);
                    runScript();
                },
                (trigger, target) -> save(((ServerTarget) target).createDefault(), false, null)).open();
    }

    @Override
    public boolean save(final ServerTarget target, final boolean rename, final SaveAction action) {
        final SaveTrigger trigger = action == SaveAction.QUERY_SAVE_AS_BUTTON
                ? SaveTrigger.QUERY_SAVE_AS_BUTTON : SaveTrigger.QUERY_SAVE_BUTTON;
        return SaveQueryDialog.showSaveQuery(getShell(), target, rename, trigger, SavedQueriesTab.INTELLI_SHELL,
                (saved, modified) -> loaded = saved);
    }

    @Override
    public boolean saveOver(final ServerTarget loaded, final ServerTarget current, final SaveAction action) {
        current.setId(loaded.getId());
        current.setParentId(loaded.getParentId());
        current.setName(loaded.getName());
        current.markModified();
        final boolean saved = BookmarkManager.externalManager.update(loaded, current).isSaved();
        this.loaded = current;
        return saved;
    }

    @Override
    public QueryEditorPanel getQueryEditor() {
        return queryEditor;
    }

    @Override
    public ResultPanel getResultPanel() {
        return null;
    }

    @Override
    public TaskPanel getTaskPanel() {
        return () -> {
        };
    }

    @Override
    public Composite getToolBarHost() {
        return toolBarHost;
    }

    @Override
    public void addToolItems(final ToolBar toolBar) {
        // the query editor's items are all this view has
    }

    @Override
    public ShellDescriptor resolveShellDescriptor(final ShellConfig config) {
        return new ShellDescriptor(config != null ? config : AppSettings.getInstance().getMongoExecutable(), true,
                false, false, false);
    }

    @Override
    public void setInteractive(final boolean interactive) {
        refreshMenus();
    }

    @Override
    public void configureShell(final boolean authEnabled, final boolean interactive) {
        refreshMenus();
    }

    @Override
    public void prepareShell() {
        final ShellConfig config = controller.getLastResult();
        if (config == null || config.getSource() == ShellSource.USER_SPECIFIED) {
            shellPanel.disableLegacyShellSwitch(true, false);
        } else {
            shellPanel.enableLegacyShellSwitch(!controller.isIntelliShell() && controller.shellProcess != null);
        }
        shellActive = true;
    }

    @Override
    public void executeShellCommand(final ShellCommand command, final boolean record) {
        controller.executeCommand(command, record);
    }

    @Override
    public void sendStatements(final List<Statement> statements) {
        final StringBuilder text = new StringBuilder();
        for (final Statement statement : statements) {
            text.append(statement.getContext().getStart().getInputStream()
                    .getText(Interval.of(statement.getStart(), statement.getEnd() - 1))).append('\n');
        }
        controller.executeCommand(new ShellCommand(text.toString()), false);
    }

    @Override
    public void showResults(final List results) {
        shellPanel.onOutputReceived(results);
    }

    /** Each result gets a tab of its documents, titled by the status of the statement that gave it. */
    @Override
    public void appendResults(final List results) {
        String title = "Result";
        for (final Object section : results) {
            if (section instanceof StatusSection status) {
                title = status.getText();
            } else if (section instanceof ShellResult result) {
                showResult(title, result);
            } else if (section instanceof ShellMessage message && message.isError()) {
                outputFolder.setSelection(0);
            }
        }
    }

    private void showResult(final String title, final ShellResult result) {
        final DocumentNode documents;
        try {
            final String text = result.getText().trim();
            documents = text.startsWith("[") ? JsonParser2.parseArray(text, false) : JsonParser2.parse(text, false);
        } catch (JsonValidationException | RuntimeException e) {
            // text that is no document stays in the raw shell output
            return;
        }
        if (documents instanceof ArrayField batch && !batch.getElements().stream().allMatch(Database.class::isInstance)) {
            return;
        }
        final CTabItem item = new CTabItem(outputFolder, SWT.CLOSE);
        item.setText(title);
        final DualOutputPane pane = new DualOutputPane(outputFolder, TabOpener.getInstance(), true);
        item.setControl(pane);
        pane.showResult(new ResultEntry(getConnection(), result, documents));
        outputFolder.setSelection(item);
    }

    @Override
    public void clearOutput() {
        shellPanel.onOutputClear();
    }

    @Override
    public void flushOutput() {
        shellPanel.getOutputView().redraw();
    }

    @Override
    public void showOutput() {
        sash.setMaximizedControl(null);
    }

    @Override
    public boolean isOutputVisible() {
        return sash.getMaximizedControl() == null;
    }

    @Override
    public void showPanel() {
        showOutput();
    }

    @Override
    public void hidePanel() {
        sash.setMaximizedControl(queryEditor);
    }

    @Override
    public void hideTabs() {
        // one script, so there are no script tabs to hide
    }

    @Override
    public void applyLayout(final boolean showOutput) {
        queryEditor.suspendLayout();
        refreshViewState();
    }

    /** Ends the start: the editor is live again and the output starts over with the welcome text. */
    @Override
    public void restoreLayout(final boolean showOutput) {
        queryEditor.restoreLayout();
        if (controller.shellProcess != null) {
            // completion proposes the connection's databases, collections and fields
            controller.getHintProvider().setSchema(getConnection().getSchemaCache());
            queryEditor.refreshAssistant(false);
            // every start, a restart too, switches the shell to the tab's database
            if (databaseName != null && !databaseName.isEmpty()) {
                controller.shellProcess.useDatabase(databaseName, true);
            }
            shellPanel.onShellReset();
            if (!welcomeTyped) {
                welcomeTyped = true;
                typeWelcomeText();
            }
        }
        refreshViewState();
    }

    private void typeWelcomeText() {
        final ShellOutputView view = shellPanel.getOutputView();
        final String text = view.getDocument().get().substring(view.getRegionStart(0), view.getRegionEnd(0));
        final List<String> steps = new ArrayList<>();
        for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', end + 1)) {
            steps.add(text.substring(0, end + 1));
        }
        getDisplay().timerExec(0, new WelcomeTextTyper(view, steps, 20));
    }

    @Override
    public void resetView() {
        closeResults();
        clearOutput();
    }

    @Override
    public void refreshStatus() {
        statusLabel.setText(controller.getStatusText() + (shellActive ? "" : " (connection closed)"));
        statusLabel.setToolTipText(controller.getTooltip());
        toolBarHost.layout(true, true);
    }

    @Override
    public void refreshViewState() {
        if (commandRunning && !controller.isQueryRunning()) {
            commandRunning = false;
            shellPanel.onCommandFinished();
        }
        refreshStatus();
        refreshMenus();
    }

    @Override
    public void refreshMenus() {
        queryEditor.updateToolItems();
        shellPanel.setRestartEnabled(!controller.isStarting());
    }

    @Override
    public void enableIntelliShell() {
        refreshViewState();
    }

    @Override
    public void enableManatee() {
        refreshViewState();
    }

    @Override
    public void showShellBanner() {
        refreshStatus();
    }

    @Override
    public void showRestartPrompt() {
        showNotice(ShellNotice.SHELL_PROCESS_HAS_TERMINATED,
                "The MongoDB Shell was not started. <a href=\"restart-shell\">Click here</a> to start it.", false);
    }

    @Override
    public void showWarmingUp() {
        DisplayUtils.asyncExec(this, queryEditor::showWarmingUp);
    }

    @Override
    public void hideWarmingUp() {
        DisplayUtils.asyncExec(this, queryEditor::hideWarmingUp);
    }

    @Override
    public void showUnavailable() {
        shellPanel.onShellExited();
        refreshViewState();
    }

    @Override
    public void showStartFailure() {
        shellPanel.onOutputReceived(Collections.singletonList("The MongoDB Shell could not be started. Check the MongoDB Shell on Preferences > IntelliShell."));
    }
    //endregion

    /** The documents view of the selected result tab, or null while the raw output is selected. */
    @Override
    public DocsViewBase getResultsView() {
        final CTabItem item = outputFolder.getSelection();
        if (item != null && item.getControl() instanceof DualOutputPane pane) {
            final Control top = ((StackLayout) pane.getLayout()).topControl;
            return top instanceof DocsViewBase view ? view : null;
        }
        return null;
    }

    /** The tab's query editor: the MEGASHELL script editor with the run item and its menu. */
    private final class Editor extends QueryEditorPanel {

        Editor(final Composite parent) {
            super(parent, controller, true, SWT.NONE);
        }

        @Override
        void registerShortcuts(final KeyBindings shortcuts) {
            super.registerShortcuts(shortcuts);
            shortcuts.onCommand(CommandId.INTELLISHELL_RUN_SCRIPT).perform(ShellTab.this::runScript);
            shortcuts.onCommand(CommandId.INTELLISHELL_RUN_STATEMENT_AT_CURSOR).perform(ShellTab.this::runStatementAtCursor);
            shortcuts.onCommand(CommandId.INTELLISHELL_RUN_SELECTION).perform(ShellTab.this::runSelection);
            shortcuts.onCommand(CommandId.INTELLISHELL_RUN_SELECTION_OR_SCRIPT)
                    .perform(() -> { if (hasSelection()) runSelection(); else runScript(); });
            shortcuts.onCommand(CommandId.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR)
                    .perform(() -> { if (hasSelection()) runSelection(); else runStatementAtCursor(); });
        }

        @Override
        protected void onTextChanged() {
            refreshMenus();
        }

        @Override
        protected String getQueryText() {
            return getEditor().getText();
        }

        @Override
        protected IRegion getCurrentRegion() {
            return new Region(0, getEditor().getDocument().getLength());
        }

        @Override
        protected ScriptEditor createEditor(final Composite parent) {
            return new ScriptEditor(parent, SWT.NONE, EditorLanguage.MEGASHELL,
                    ScriptEditor.FLAG_UNDO | ScriptEditor.FLAG_FIND);
        }

        @Override
        protected CompletionProvider getSchemaSource() {
            return controller.getHintProvider();
        }

        /** The run item runs the script, or its query when Query Assist is on; its menu offers the three runs. */
        @Override
        protected void initRunItem(final ToolItem runItem) {
            runItem.setText("Run");
            ActionIdBinder.bindToolItemWithHint(runItem, "Run the entire script", CommandId.INTELLISHELL_RUN_SCRIPT,
                    "; right-click the tool bar for the other runs");
            runItem.addListener(SWT.Selection, event -> {
                if (controller.isQueryAssistEnabled()) {
                    applyEditorQuery(true);
                    startCommand();
                } else {
                    runScript();
                }
            });
            final Menu runMenu = new Menu(runItem.getParent());
            runMenu.addMenuListener(new ShellRunMenuListener(ShellTab.this, runMenu));
            runItem.getParent().setMenu(runMenu);
        }

        @Override
        protected List<ToolItem> createToolItems(final ToolBar toolBar) {
            return Collections.emptyList();
        }

        @Override
        protected boolean saveFile() {
            return file != null ? writeFile(file, getScript()) : saveFileAs();
        }

        @Override
        protected String getSaveFileTitle() {
            return null;
        }

        @Override
        protected boolean saveFileAs() {
            final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setText("Save Script File");
            dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
            dialog.setOverwrite(true);
            final String path = dialog.open();
            if (path == null || !writeFile(new File(path), getScript())) {
                return false;
            }
            file = new File(path);
            return true;
        }

        @Override
        protected String getSaveFileAsTitle() {
            return null;
        }

        @Override
        protected void populateToolBar(final ToolBar toolBar) {
        }

        @Override
        protected void bindToolItem(final ToolItem toolItem) {
        }

        @Override
        protected void bindMenuItems(final MenuItem fileMenuItem, final MenuItem executeMenu) {
        }

        @Override
        protected void configureItem(final ToolItem toolItem) {
        }

        @Override
        void setStatus(final String text) {
        }

        @Override
        protected void openTarget(final OpenTarget target) {
        }
    }
}
