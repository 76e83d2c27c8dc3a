package t3.eldanex.gui.aggregation;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.antlr.v4.runtime.CommonTokenStream;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Collation;

import app.utils.ClipboardUtils;
import app.utils.CollationConverter;
import app.utils.DbRefLink;
import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;
import app.utils.docsview.DocumentsView;
import app.utils.docsview.KeyBuilder;
import app.utils.uuid.AppSettings;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.aggregation.history.AggregationHistoryStore;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.actions.CommandId;
import t3.utils.docsview.DocsViewBase;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.mongo.DocumentCodec;
import t3.utils.parser.FunctionGrammarParser;
import t3.utils.parser.ParseResultContext;
import t3.utils.parser.RootContext;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.query.model.DataSource2;
import t3.utils.shortcuts.ShortcutBinding;
import t3.utils.shortcuts.ShortcutManager;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.DataSourceTab;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * The aggregation editor tab: the stages of a pipeline on one collection, an editor for the
 * selected stage, and the pipeline's output and each stage's input and output, run through the
 * driver. In view mode the pipeline is saved as a view on the collection.
 */
public class AggregationComposite extends ItemHandler implements DataSourceTab {
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().indent(true).build();
    /** Documents shown in a stage's input or output section. */
    private static final int STAGE_PREVIEW_SIZE = 20;

    private final TabOpener appWindow;
    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private final boolean viewEditor;
    private final boolean editable;
    /** The view being edited; null for a query, or for a view that is not created yet. */
    private String viewName;
    private Collation collation;

    final List<PipelineStage> stageEntries = new ArrayList<>();
    CTabFolder tabFolder;
    CTabItem stageIoTab;
    private CTabItem outputTab;
    private AggregationView stageView;
    private Combo operatorCombo;
    private Text stageText;
    private Button allowDiskUseButton;
    private DocumentsView resultsView;
    private TabPanel inputPanel;
    private TabPanel outputPanel;
    private TabPanel selectedPanel;
    private PipelineStage currentStage;
    /** Reruns whatever ran last, for reloadResults. */
    private Runnable lastRun;
    private boolean ioExpanded = true;

    /** Creates the editor in the given tab. */
    public static AggregationComposite create(FocusableControl parent, int style, boolean viewEditor, Connection2 connection,
            String databaseName, String collectionName, boolean editable, TabOpener appWindow, ComboField item, boolean setFocus) {
        AggregationComposite composite = new AggregationComposite(parent, style, viewEditor, connection, databaseName,
                collectionName, editable, appWindow);
        item.setControl(composite);
        composite.updateTitle(item);
        if (setFocus)
            composite.setFocus();
        return composite;
    }

    /** Opens the editor on an existing view: its source collection and its pipeline. */
    public static AggregationComposite open(FocusableControl parent, int style, Connection2 connection, String databaseName,
            IndexSpec view, TabOpener appWindow, ComboField item) {
        AggregationComposite composite = new AggregationComposite(parent, style, true, connection, databaseName,
                view.viewOn, true, appWindow);
        composite.viewName = view.name;
        List<Document> pipeline = new ArrayList<>();
        for (Object stage : view.pipeline) {
            if (stage instanceof Document doc)
                pipeline.add(doc);
        }
        composite.setPipeline(pipeline);
        item.setControl(composite);
        composite.updateTitle(item);
        return composite;
    }

    private AggregationComposite(FocusableControl parent, int style, boolean viewEditor, Connection2 connection,
            String databaseName, String collectionName, boolean editable, TabOpener appWindow) {
        super(parent, style);
        this.viewEditor = viewEditor;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.editable = editable;
        this.appWindow = appWindow;
        // ShortcutManager is shared by every tab, so each tab registers its own binding, as a
        // collection tab does: only the active tab of the active shell's editor runs its pipeline.
        ShortcutBinding binding = ShortcutManager.INSTANCE.getShortcutTable().onCommand(CommandId.AGGREGATION_RUN_PIPELINE).when(args -> {
            Editor editor = Editor.forShell(Display.getCurrent().getActiveShell());
            return editor != null && equals(editor.getFocusedControl().getActiveTab());
        }).perform(this::runPipeline);
        addDisposeListener(e -> binding.remove());
        createContents();
        setPipeline(List.of());
    }

    private void updateTitle(ComboField item) {
        if (viewEditor)
            item.setText(viewName == null ? "Create View: " + collectionName : "Edit View: " + viewName);
        else
            item.setText("Aggregation: " + collectionName);
    }

    private void createContents() {
        setLayout(new GridLayout(1, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(IconFactory.getImage(IconName.Run));
        runItem.setToolTipText("Run the entire pipeline");
        runItem.addListener(SWT.Selection, e -> runPipeline());
        ToolItem historyItem = new ToolItem(toolBar, SWT.PUSH);
        historyItem.setImage(IconFactory.getImage(IconName.History));
        historyItem.setToolTipText("Load a query from the history");
        historyItem.addListener(SWT.Selection, e -> openHistory());
        ToolItem bookmarkItem = new ToolItem(toolBar, SWT.PUSH);
        bookmarkItem.setImage(IconFactory.getImage(IconName.Bookmark));
        bookmarkItem.setToolTipText("Load a saved query");
        bookmarkItem.addListener(SWT.Selection, e -> new BookmarkMenu(this).show(savedQueries()));
        allowDiskUseButton = new Button(this, SWT.CHECK);
        allowDiskUseButton.setText("Allow disk use");

        SashForm vertical = new SashForm(this, SWT.VERTICAL);
        vertical.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        SashForm horizontal = new SashForm(vertical, SWT.HORIZONTAL);
        stageView = new AggregationView(horizontal, this);
        stageView.dropEnabled = editable;

        Composite stageEditor = new Composite(horizontal, SWT.NONE);
        stageEditor.setLayout(new GridLayout(2, false));
        new Label(stageEditor, SWT.NONE).setText("Stage operator:");
        operatorCombo = new Combo(stageEditor, SWT.DROP_DOWN);
        for (AggregationStage stage : AggregationStage.values())
            operatorCombo.add(stage.getOperatorName());
        operatorCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        stageText = new Text(stageEditor, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        stageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        stageText.setEditable(editable);
        operatorCombo.setEnabled(editable);
        operatorCombo.addListener(SWT.Modify, e -> stageEdited());
        stageText.addListener(SWT.Modify, e -> stageEdited());
        horizontal.setWeights(new int[] {30, 70});

        tabFolder = new CTabFolder(vertical, SWT.BORDER | SWT.BOTTOM);
        outputTab = new CTabItem(tabFolder, SWT.NONE);
        outputTab.setText("Pipeline Output");
        resultsView = new DocumentsView(tabFolder, KeyBuilder.DEFAULT, appWindow.getMongoService(),
                AppSettings.getInstance().getDefaultDocumentsView(), AppSettings.getInstance().getInitNumDocsInDocsView());
        outputTab.setControl(resultsView);

        stageIoTab = new CTabItem(tabFolder, SWT.NONE);
        Composite io = new Composite(tabFolder, SWT.NONE);
        io.setLayout(new GridLayout(2, true));
        Consumer<TabPanel> onActivate = panel -> selectedPanel = panel;
        inputPanel = new TabPanel(io, "Stage Input", onActivate);
        inputPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        outputPanel = new TabPanel(io, "Stage Output", onActivate);
        outputPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        selectedPanel = outputPanel;
        stageIoTab.setControl(io);
        updateIoTabText();
        tabFolder.addMouseListener(new TabFolderMouseListener(this));
        new ViewOptionsMenu(tabFolder, this, AppSettings.getInstance());
        tabFolder.setSelection(outputTab);
        vertical.setWeights(new int[] {55, 45});
    }

    /** The tab shows an arrow at its right edge, where a click folds the active section. */
    private void updateIoTabText() {
        stageIoTab.setText("Stage Input/Output  " + (ioExpanded ? "\u25BE" : "\u25B8"));
    }

    // ---- stages -------------------------------------------------------------------------------

    /** Replaces all stages with those of the given pipeline. */
    private void setPipeline(List<Document> pipeline) {
        stageEntries.clear();
        for (Document stage : pipeline) {
            if (!stage.isEmpty())
                stageEntries.add(PipelineStage.fromDocument(stageEntries.size() + 1, stage, true));
        }
        currentStage = null;
        refreshStages(stageEntries.isEmpty() ? null : stageEntries.get(0));
    }

    private void refreshStages(PipelineStage select) {
        for (int i = 0; i < stageEntries.size(); i++)
            stageEntries.get(i).position = i + 1;
        stageView.setStages(stageEntries, select);
        if (select == null)
            selectStage(null);
    }

    private void changed(PipelineStage select) {
        refreshStages(select);
        setModified(true);
    }

    /** Shows the given stage in the stage editor, keeping the edits of the one shown before. */
    void selectStage(PipelineStage stage) {
        if (stage == currentStage)
            return;
        currentStage = null;
        operatorCombo.setText(stage == null ? "" : stage.getStageName());
        stageText.setText(stage == null ? "" : stage.getContent());
        currentStage = stage;
        boolean canEdit = editable && stage != null && stageEntries.contains(stage);
        operatorCombo.setEnabled(canEdit);
        stageText.setEditable(canEdit);
    }

    private void stageEdited() {
        if (currentStage == null)
            return;
        currentStage.setStageName(operatorCombo.getText().trim());
        currentStage.setContent(stageText.getText());
        stageView.refreshLabels();
        setModified(true);
    }

    /** Inserts a new $match stage at the given position, counted from 1. */
    public void insertStage(int position, boolean select) {
        if (!editable)
            return;
        int index = Math.max(0, Math.min(stageEntries.size(), position - 1));
        PipelineStage stage = new PipelineStage(index + 1, AggregationStage.MATCH.getOperatorName(), "{\n\n}", true);
        stageEntries.add(index, stage);
        changed(select ? stage : currentStage);
        if (select)
            stageText.setFocus();
    }

    public void addStageAtEnd(boolean select) {
        insertStage(stageEntries.size() + 1, select);
    }

    public void duplicateStage(PipelineStage stage) {
        if (!editable || !stageEntries.contains(stage))
            return;
        PipelineStage copy = stage.copy(stage.getPosition() + 1);
        stageEntries.add(stage.getIndex() + 1, copy);
        changed(copy);
    }

    /** Selects the stage and puts the cursor in its editor. */
    public void editStage(PipelineStage stage) {
        stageView.setStages(stageEntries, stage);
        selectStage(stage);
        stageText.setFocus();
    }

    public void deleteStage(PipelineStage stage) {
        if (!editable || !stageEntries.remove(stage))
            return;
        currentStage = null;
        changed(stageEntries.isEmpty() ? null : stageEntries.get(Math.min(stage.getIndex(), stageEntries.size() - 1)));
    }

    /** Includes an excluded stage in the pipeline, or excludes an included one. */
    public void toggleStage(PipelineStage stage) {
        if (!editable || stage.isRequired())
            return;
        stage.setEnabled(!stage.isEnabled());
        changed(stage);
    }

    public void moveStageUp(PipelineStage stage) {
        moveStage(stage.getIndex(), stage.getIndex() - 1);
    }

    public void moveStageDown(PipelineStage stage) {
        moveStage(stage.getIndex(), stage.getIndex() + 1);
    }

    /** Moves the stage at one index to another; out-of-range indexes move nothing. */
    public void moveStage(int fromIndex, int toIndex) {
        if (!editable || fromIndex == toIndex || fromIndex < 0 || fromIndex >= stageEntries.size()
                || toIndex < 0 || toIndex >= stageEntries.size())
            return;
        PipelineStage stage = stageEntries.remove(fromIndex);
        stageEntries.add(toIndex, stage);
        changed(stage);
    }

    /** The enabled stages before the given index, as pipeline documents. */
    private List<Document> pipelineBefore(int index) {
        List<Document> pipeline = new ArrayList<>();
        for (PipelineStage stage : stageEntries) {
            if (stage.getIndex() >= index)
                break;
            if (stage.isEnabled())
                pipeline.add(stage.toDocument());
        }
        return pipeline;
    }

    // ---- running ------------------------------------------------------------------------------

    public void runPipeline() {
        lastRun = this::runPipeline;
        final List<Document> pipeline;
        try {
            pipeline = pipelineBefore(stageEntries.size());
        } catch (IllegalArgumentException e) {
            Dialogs.showError(getShell(), "Aggregation Error", e.getMessage());
            return;
        }
        AggregationHistoryStore.getInstance().record(new AggregationHistoryItem(getQueryText(), Instant.now()));
        tabFolder.setSelection(outputTab);
        run(pipeline, 0, docs -> {
            List converted = new ArrayList<>();
            for (Document doc : docs)
                converted.add(DocumentCodec.fromDocument(doc));
            resultsView.showDocuments(converted);
        });
    }

    /** Shows the documents that reach the stage at the given index. */
    public void runStageInput(int index) {
        runStage(index, inputPanel, "Input to stage " + (index + 1));
    }

    /** Shows the documents that the stage at the given index passes on. */
    public void runStageOutput(int index) {
        runStage(index + 1, outputPanel, "Output from stage " + (index + 1));
    }

    private void runStage(int endIndex, TabPanel panel, String title) {
        lastRun = () -> runStage(endIndex, panel, title);
        final List<Document> pipeline;
        try {
            pipeline = pipelineBefore(endIndex);
        } catch (IllegalArgumentException e) {
            Dialogs.showError(getShell(), "Aggregation Error", e.getMessage());
            return;
        }
        tabFolder.setSelection(stageIoTab);
        panel.setTitle(title + " (first " + STAGE_PREVIEW_SIZE + " documents)");
        panel.setContent("Running...");
        panel.activate();
        run(pipeline, STAGE_PREVIEW_SIZE, docs -> {
            StringBuilder text = new StringBuilder();
            for (Document doc : docs)
                text.append(doc.toJson(JSON)).append('\n');
            panel.setContent(docs.isEmpty() ? "No documents." : text.toString());
        });
    }

    /** Reruns the last pipeline or stage run, so results follow changed view settings. */
    public void reloadResults() {
        if (lastRun != null)
            lastRun.run();
    }

    /**
     * Runs the pipeline in the background, at most limit documents when limit is above 0, and
     * hands the documents to onResult on the UI thread.
     */
    private void run(List<Document> pipeline, int limit, Consumer<List<Document>> onResult) {
        final boolean allowDiskUse = allowDiskUseButton.getSelection();
        final Collation runCollation = collation;
        final Display display = getDisplay();
        new Thread(() -> {
            try {
                List<Document> stages = new ArrayList<>(pipeline);
                if (limit > 0)
                    stages.add(new Document("$limit", limit));
                MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
                AggregateIterable<Document> iterable = collection.aggregate(stages).allowDiskUse(allowDiskUse);
                if (runCollation != null)
                    iterable = iterable.collation(runCollation);
                List<Document> docs = iterable.into(new ArrayList<>());
                display.asyncExec(() -> {
                    if (!isDisposed())
                        onResult.accept(docs);
                });
            } catch (Exception e) {
                Logger.warn(e, "Aggregation failed");
                display.asyncExec(() -> {
                    if (!isDisposed())
                        Dialogs.showError(getShell(), "Aggregation Error", "The aggregation failed", e);
                });
            }
        }, "AggregationComposite::run").start();
    }

    // ---- query text ---------------------------------------------------------------------------

    /**
     * The pipeline as an aggregate call of the shell with its options; the excluded stages, with
     * their positions, go into the variable that AggregateVisitor reads them from.
     */
    public String getQueryText() {
        List<String> stages = new ArrayList<>();
        List<String> excluded = new ArrayList<>();
        for (PipelineStage stage : stageEntries) {
            String object = "{\n            \"" + stage.getStageName() + "\" : " + stage.getContent().replace("\n", "\n            ") + "\n        }";
            if (stage.isEnabled())
                stages.add("        " + object);
            else
                excluded.add("    {\n        stage: " + stage.getPosition() + ",\n        source: " + object + "\n    }");
        }
        StringBuilder text = new StringBuilder();
        if (!excluded.isEmpty())
            text.append("var ").append(QueryContext.DISABLED_STAGE_VARIABLES.get(0)).append(" = [\n").append(String.join(",\n", excluded)).append("\n];\n");
        text.append("db.getCollection(\"").append(collectionName).append("\").aggregate(\n    [\n");
        text.append(String.join(",\n", stages)).append("\n    ]");
        List<String> options = new ArrayList<>();
        if (allowDiskUseButton.getSelection())
            options.add("        \"allowDiskUse\" : true");
        if (collation != null)
            options.add("        \"collation\" : " + CollationConverter.collationToJson(collation));
        if (!options.isEmpty())
            text.append(",\n    {\n").append(String.join(",\n", options)).append("\n    }");
        return text.append("\n);\n").toString();
    }

    public void copyQuery() {
        ClipboardUtils.copyText(getQueryText());
    }

    /**
     * Loads the first aggregate call of a saved or history script, as AggregateVisitor reads it:
     * its stages, the excluded ones among them, and its options.
     */
    public void restoreFromHistory(OpenTarget target, boolean run) {
        try {
            ParseResultContext parser = new FunctionGrammarParser(target.getType()).parse();
            RootContext script = parser.getRoot();
            if (parser.getNumberOfSyntaxErrors() > 0)
                throw new IllegalArgumentException("The script does not parse");
            QueryContext context = new QueryContext((CommonTokenStream) parser.getTokenStream());
            new AggregateVisitor(context).walk(script);
            ConnectionNode node = context.getNodes().isEmpty() ? null : context.getNodes().get(0);
            if (node != null && node.getError() != null)
                throw node.getError();
            if (node == null || node.getCollectionName() == null)
                throw new IllegalArgumentException("The script holds no aggregate call");
            Object options = node.getOptions().get("collation");
            collation = options instanceof Map<?, ?> map ? CollationConverter.toCollation(new Document((Map<String, Object>) map)) : null;
            allowDiskUseButton.setSelection(Boolean.TRUE.equals(node.getOptions().get("allowDiskUse")));
            stageEntries.clear();
            for (DbRefLink stage : node.getStages())
                stageEntries.add(new PipelineStage(stageEntries.size() + 1, (String) stage.first, (String) stage.second, Boolean.TRUE.equals(stage.third)));
            currentStage = null;
            refreshStages(stageEntries.isEmpty() ? null : stageEntries.get(0));
        } catch (Exception e) {
            Dialogs.showError(getShell(), "Load Query", "The query cannot be loaded: " + e.getMessage());
            return;
        }
        if (run)
            runPipeline();
    }

    /** Takes the pipeline of a query copied from elsewhere; the title is not used. */
    public void loadQuery(String title, DataSource2 query) {
        setPipeline(query.getPipeline());
        collation = query.getOptions().getCollation();
        allowDiskUseButton.setSelection(Boolean.TRUE.equals(query.getOptions().getAllowDiskUse()));
    }

    /**
     * Turns a find query into stages: $match, $project, $sort, $skip and $limit, leaving out the
     * empty ones. An index hint has no stage and is dropped.
     */
    public void initFromFind(String query, String projection, String sort, int skip, int limit, boolean hintEnabled,
            Collation collation) {
        List<Document> pipeline = new ArrayList<>();
        addFindStage(pipeline, "$match", query);
        addFindStage(pipeline, "$project", projection);
        addFindStage(pipeline, "$sort", sort);
        if (skip > 0)
            pipeline.add(new Document("$skip", skip));
        if (limit > 0)
            pipeline.add(new Document("$limit", limit));
        this.collation = collation;
        setPipeline(pipeline);
        setModified(true);
    }

    private static void addFindStage(List<Document> pipeline, String operator, String json) {
        if (json == null || json.isBlank())
            return;
        Document argument = Document.parse(json);
        if (!argument.isEmpty())
            pipeline.add(new Document(operator, argument));
    }

    // ---- history, saving ----------------------------------------------------------------------

    public void openHistory() {
        new BookmarkMenu(this).show(AggregationHistoryStore.getInstance().findEntries(""));
    }

    private List<OpenTarget> savedQueries() {
        return BookmarkManager.networkManager.listResourcesIn(BookmarkManager.getRootId());
    }

    /** Adds the items that save the pipeline as a saved query or as a view on the collection. */
    public void addSaveMenu(Menu menu) {
        MenuItem saveAsQuery = new MenuItem(menu, SWT.PUSH);
        saveAsQuery.setImage(IconFactory.getImage(IconName.Save));
        saveAsQuery.setText("Save Pipeline As &Query...");
        saveAsQuery.addListener(SWT.Selection, e -> SaveQueryDialog.showSaveQuery(getShell(),
                new AggregationHistoryItem(getQueryText(), Instant.now()).createDefault(), false, SaveTrigger.QUERY_SAVE_BUTTON,
                SavedQueriesTab.AGGREGATION_EDITOR, (item, saved) -> setModified(false)));
        MenuItem saveAsView = new MenuItem(menu, SWT.PUSH);
        saveAsView.setImage(IconFactory.getImage(IconName.Save));
        saveAsView.setText("Save Pipeline As &View...");
        saveAsView.addListener(SWT.Selection, e -> saveAsView());
        if (viewEditor && viewName != null) {
            MenuItem updateView = new MenuItem(menu, SWT.PUSH);
            updateView.setText("&Update View " + viewName);
            updateView.addListener(SWT.Selection, e -> updateView());
        }
    }

    private void saveAsView() {
        InputDialog dialog = new InputDialog(getShell(), "Save As View", "Name of the new view:", "",
                name -> name.isBlank() ? "Enter a name" : null);
        if (dialog.open() != Window.OK)
            return;
        try {
            connection.getDatabase(databaseName).createView(dialog.getValue().trim(), collectionName, pipelineBefore(stageEntries.size()));
            viewName = dialog.getValue().trim();
            setModified(false);
        } catch (Exception e) {
            Dialogs.showError(getShell(), "Save As View", "The view cannot be created", e);
        }
    }

    private void updateView() {
        try {
            connection.getDatabase(databaseName).runCommand(new Document("collMod", viewName)
                    .append("viewOn", collectionName).append("pipeline", pipelineBefore(stageEntries.size())));
            setModified(false);
        } catch (Exception e) {
            Dialogs.showError(getShell(), "Update View", "The view cannot be updated", e);
        }
    }

    // ---- state --------------------------------------------------------------------------------

    public boolean isEditable() {
        return editable;
    }

    public void setModified(boolean modified) {
        if (modified)
            markChanged();
        else
            reset();
    }

    public boolean isViewEditor() {
        return viewEditor;
    }

    public String getViewName() {
        return viewName;
    }

    public TabPanel getSelectedResultsPanel() {
        return selectedPanel;
    }

    /** Records the fold state of the stage sections, shown by the arrow on their tab. */
    public void notifyExpandState(Boolean expanded) {
        ioExpanded = expanded;
        updateIoTabText();
    }

    public DocsViewBase getActiveDocsView() {
        return resultsView;
    }

    @Override
    public boolean setFocus() {
        return stageView.isDisposed() ? super.setFocus() : stageView.setFocus();
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }
}
