/*
 * Builds an SWT panel where the user picks collections from one server and database, writes a
 * question, and receives query text from an OpenAI completion call. Choosing sources runs
 * scanCollections, which samples documents and records, for each collection, each field path's
 * dominant type and the deepest path seen. askOpenAI builds the prompt from the preamble, the
 * question and those field lists with buildPrompt, and can shrink it until the size estimate fits
 * maxPromptChars. It then sends the prompt on a BackgroundTask and passes the reply, rewritten by
 * formatQuery, to the result callback on the UI thread. A stack layout shows a tutorial instead of
 * the form while no API key is stored, and edits to the question or sources push state to the
 * enclosing stateful view so create2 can restore it.
 */
package t3.eldanex.gui.aihelp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.theokanning.openai.OpenAiApi;
import com.theokanning.openai.completion.CompletionRequest;
import com.theokanning.openai.completion.CompletionResult;
import com.theokanning.openai.service.OpenAiService;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import retrofit2.HttpException;

import t3.utils.proxy.ProxyConfig;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.ConfirmCloseOptions;
import app.utils.EditionFeature;
import app.utils.ImportContext;
import app.utils.Platform;
import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.export.ContentPiece;
import t3.utils.export.SqlColumnMapping;
import app.utils.gui.ColorFactory;
import app.utils.gui.ImageLoader;
import app.utils.gui.StyledLabelProvider;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.crypto.passwords.PasswordCodec;
import t3.utils.crypto.passwords.Credentials2;
import app.utils.uuid.PropertyStore;
import app.utils.uuid.AppContext;
import app.utils.uuid.AppSettings;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.mongo.query.sample.SchemaQuery;
import t3.utils.mongo.shell.names.ReservedNames;
import t3.utils.ssl.KeyStores;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.PreferencesDialogs;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.telemetry.Telemetry;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.ExportSources;
import t3.utils.export.core.SchemaScanner;
import eldanex.gui.CollectionTab;
import eldanex.gui.DatabaseInfoBar;
import eldanex.gui.DragAndDropComposite;
import eldanex.gui.ConnectionTarget;
import eldanex.gui.CollectionType;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.reschema.SampleMode;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.eldanex.gui.shell.ScriptEditor;

/**
 * Panel that turns a question in natural language into a query with OpenAI.
 */
public class AiHelpComposite extends Composite implements t3.utils.state.StateHolder, t3.utils.components.ComponentInstance {


    /**
     * Compared against estimateTokens, so it bounds the estimated token count, 1000 reserved
     * response tokens included, rather than characters: 4096 admits prompts of up to 9290
     * characters, since 9290 / 3 + 1000 = 4096.
     */
    private static int maxPromptChars = 4096;

    private DragAndDropComposite sourceSelector;
    /**
     * Created only when the caller is a CollectionTab; other callers get sourceSelector instead,
     * so after construction exactly one of the two is non-null.
     */
    private DatabaseInfoBar collectionPicker = null;
    /**
     * Set by scanCollections from the last scanned reference, or by setSource; updateButtons
     * requires it non-null, so generation stays disabled until one of them has run.
     */
    Connection2 connection = null;
    private Button generateButton = null;
    private Link seePromptLink;
    /**
     * Overwritten by every buildPrompt call, including each shrinking retry in askOpenAI, so it
     * holds the most recently built text.
     */
    String prompt = null;
    private final StyledText questionText;
    /**
     * Colour of the header's edge line, lighter on light themes and darker on dark ones.
     */
    protected Color borderColor = ThemeSettings.current.isDark() ? ColorFactory.getColor(73, 75, 78) : ColorFactory.getColor(188, 188, 188);
    protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

    private final StackLayout stackLayout;
    private final Composite formPane;
    private final StyledLabelProvider tutorialPanel;
    private final Button limitTokensCheckbox;


    /**
     * All entries are expected to come from one server and one database; buildState saves only the
     * first entry's database name, and the restoring constructor rebuilds every reference with
     * that name.
     */
    List<CollectionRef> selectedCollections = new ArrayList<>();
    /**
     * Once set, dropped collections from another connection are ignored, and the selection dialog
     * opens only while it is non-null.
     */
    UUID serverUuid = null;

    /**
     * Holds the Base64 strings "iv" and "encryptedPassword", read by loadCredentials and rewritten
     * by convertPasswords.
     */
    private PropertyStore config = AppContext.getInstance().getStore("aiHelper");
    /**
     * Never null after construction because the constructor calls loadCredentials; isSet decides
     * between tutorial and form and is one of the button conditions.
     */
    private Credentials2 apiKeyCipher;

    /**
     * Keyed by collection name alone, mapping each dotted field path to its heaviest sampled type;
     * entries are added or replaced per scan and are not cleared when the selection changes.
     */
    Map<String, Map<String, FieldType>> fieldsByCollection = new HashMap<>();
    /**
     * Filled by collectTopLevelFields with "name(type)" strings and trimmed by removeOneFieldName,
     * which drops a collection once its list empties, so an empty map means nothing is left to
     * send.
     */
    Map<String, List<String>> reducedFieldsByCollection = new HashMap<>();
    /**
     * Segment count of the deepest field path across all scanned collections; -1 means no field
     * was found.
     */
    int maxFieldDepth = -1;

    /**
     * Written on the background thread and read later inside the asyncExec runnable on the UI
     * thread.
     */
    String responseText;
    Consumer resultCallback;
    Runnable closeCallback;
    private BackgroundTask queryWorker;

    private static final String DOC_PROVIDE = "AiHelpComposite";

    /**
     * Placed before the question at the start of every prompt; StringBuilder(String) throws on
     * null, so it must be non-null.
     */
    private String preamble;
    /**
     * Its runtime type decides the source widget, the pre-checks in askOpenAI, the "use" line
     * added by formatQuery and the telemetry label.
     */
    private final Object caller;

    /**
     * Tries StateHolder.restore with the argument map first; the map keys must match those read by
     * the state-restoring constructor. Only a freshly built panel goes through initializeState.
     */
    public static AiHelpComposite create2(Composite parent, int style, Consumer<String> resultCallback, Runnable closeCallback, String questionHeader, Object caller) {
        t3.utils.state.ArgumentMap args = new t3.utils.state.ArgumentMap("parent", parent, "style", style,
                "callback", resultCallback, "onClose", closeCallback, "questionHeader", questionHeader, "caller", caller);
        var c = (AiHelpComposite) t3.utils.state.StateHolder.restore(AiHelpComposite.class, args);
        if (c == null) {
            c = new AiHelpComposite(parent, style, resultCallback, closeCallback, questionHeader, caller);
            c.initializeState();
        }

        return c;
    }

    public AiHelpComposite(Composite parent, int style, Consumer resultCallback, Runnable closeCallback, String questionHeader, Object caller) {
        super(parent, 0);
        var border = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        // Paints the outer border with the theme's "smooth-border" colour, falling back to system
        // gray.
        addPaintListener(event -> WidgetUtils.drawBorder(event.gc, AiHelpComposite.this, Theme.getColor("smooth-border", border)));

        this.resultCallback = resultCallback;
        this.closeCallback = closeCallback;
        this.preamble = questionHeader;
        this.caller = caller;
        this.setLayout(GridLayoutBuilder.create().numColumns(1).margins(1, 1).spacing(0, 0).build());
        this.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        var pane = new Composite(this, SWT.NONE);
        pane.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        // Only the top control is visible; updatePane switches it between formPane and
        // tutorialPanel.
        stackLayout = new StackLayout();
        pane.setLayout(stackLayout);

        // AI Help
        formPane = new Composite(pane, SWT.NONE);
        formPane.setLayout(GridLayoutBuilder.create().numColumns(1).spacing(0, 0).build());
        formPane.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        // Header row
        var headerContainer = new Composite(formPane, 0);
        headerContainer.setBackground(getBackgroundColor());
        headerContainer.setLayout(GridLayoutBuilder.noMargins().numColumns(2).margins(6, 6).build());
        headerContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        headerContainer.addPaintListener(event -> WidgetUtils.drawSides(event.gc, headerContainer, borderColor, false, true, false, false));

        var labelVerticalHeader = new Label(headerContainer, 1);
        labelVerticalHeader.setText("AI Helper");
        labelVerticalHeader.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        labelVerticalHeader.setBackground(getBackgroundColor());
        WidgetUtils.styleAsHeader(labelVerticalHeader);

        var headerToolbar = (ToolBar) WidgetFactory.headerToolBarFactory.create(headerContainer);
        headerToolbar.setBackground(getBackgroundColor());
        headerToolbar.setLayoutData(GridDataBuilder.create().build());

        var headerConfigureItem = new ToolItem(headerToolbar, SWT.PUSH);
        headerConfigureItem.setImage(IconFactory.getImage(IconName.CogWheel));
        headerConfigureItem.setToolTipText("Configure");
        headerConfigureItem.addSelectionListener(new RefreshSourcesListener(this));

        var headerCloseItem = new ToolItem(headerToolbar, SWT.PUSH);
        headerCloseItem.setImage(ImageLoader.load(ThemeSettings.current.getIconPath() + "Close.png"));
        // Closing is left entirely to closeCallback.
        headerCloseItem.addListener(SWT.Selection, event -> closeCallback.run());

        headerToolbar.addListener(SWT.MouseEnter, event -> headerToolbar.setCursor(handCursor));

        // Content
        var composite = new Composite(formPane, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.noMargins().numColumns(2).build());
        composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        var labelCollection1 = new Label(composite, SWT.NONE);
        var sourceToolbar = (ToolBar) WidgetFactory.sourceToolBarFactory.create(composite);
        sourceToolbar.setLayoutData(GridDataBuilder.fill().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());

        if (caller instanceof CollectionTab) {
            labelCollection1.setText("Data source for query generation");
            // The connection field is still null at this point; setSource later fills in the
            // picker's connection, database and collection.
            collectionPicker = DatabaseInfoBar.open(composite, connection, "", "", CollectionType.COLLECTION, Optional.empty());
            collectionPicker.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        } else {
            labelCollection1.setText("Data sources for query generation");
            WidgetUtils.setTooltipWithWidth(sourceToolbar, "Select one or more collections that the AI Helper will use as data sources to generate the query. Selected collections must belong to the same server and database.", 200);

            sourceSelector = new DragAndDropComposite(composite, ConnectionTarget.SELECT_SOURCE, StyledString::new, () -> {
                // The dialog lists collections of the known server only, so nothing opens until a
                // drop or setSource has fixed serverUuid.
                if (serverUuid == null) {
                    return;
                }
                CollectionSelectDialog dialog = new CollectionSelectDialog(getShell(), serverUuid, selectedCollections);
                // The selection is replaced and rescanned only on confirmation, while the refresh
                // and state save below also run after a cancel.
                if (dialog.open() == CollectionSelectDialog.SELECT_ID) {
                    selectedCollections = dialog.getSelected();
                    updateButtons();
                    scanCollections();
                }
                refreshSourceSelector();
                markStateChanged();
            }, (Consumer<Object>) nodes -> {
                // Only collection nodes are kept; a drop containing no collections changes
                // nothing.
                List<CollectionNode> collectionNodes = ((List<?>) nodes).stream().filter(node -> node instanceof CollectionNode)
                        .map(node -> (CollectionNode) node).collect(Collectors.toList());
                ConnectionNode cn = null;
                DatabaseNode dbn = null;
                if (collectionNodes.isEmpty()) {
                    return;
                }
                // The first node fixes the connection and database; any later node from a
                // different one, compared by reference, rejects the whole drop.
                for (CollectionNode node : collectionNodes) {
                    if (cn == null && dbn == null) {
                        cn = node.getConnectionNode();
                        dbn = node.getDatabaseNode();
                    } else {
                        // Only accept nodes from the same database and connection
                        if (cn != node.getConnectionNode() || dbn != node.getDatabaseNode()) {
                            return;
                        }
                    }
                }
                // cn is non-null here because the list is not empty. Example: serverUuid is A and
                // the drop comes from B, so the drop is ignored and the selection stays.
                if (serverUuid != null && !cn.getConnection().getUuid().equals(serverUuid)) {
                    return;
                }
                // The dropped set replaces the previous selection rather than adding to it.
                selectedCollections = collectionNodes.stream().map(node -> ExportSources.forNode(node))
                        .map(ref -> (CollectionRef) ref)
                        .collect(Collectors.toList());
                scanCollections();
                updateButtons();
                refreshSourceSelector();
                markStateChanged();
            });
            sourceSelector.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).build());
        }

        // Question section
        var labelQuestion = new Label(composite, SWT.NONE);
        labelQuestion.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        labelQuestion.setText("Describe below your query using natural language");

        questionText = (StyledText) WidgetFactory.styledTextFactory.create(composite);
        questionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());
        // Every edit of the question re-evaluates the buttons and saves the tab state.
        questionText.addModifyListener(e -> {
            updateButtons();
            markStateChanged();
        });

        var reduceTokensComposite = new Composite(composite, SWT.NONE);
        reduceTokensComposite.setLayout(GridLayoutBuilder.create().equalWidth(false).numColumns(2).build());
        reduceTokensComposite.setLayoutData(GridDataBuilder.fill().span(3, 1).grab(true, false).build());
        limitTokensCheckbox = new Button(reduceTokensComposite, SWT.CHECK);
        limitTokensCheckbox.setText("Limit the number of field names sent to OpenAI");
        WidgetUtils.setTooltip(reduceTokensComposite, "Limits the number of field names sent to OpenAI to create a query. It generates a less accurate answer but fixes the error \"Prompt has too many tokens\" that may appear after generating a query.");
        limitTokensCheckbox.addSelectionListener(new RunQueryListener(this));

        // Generate button
        var buttonsComposite = new Composite(composite, SWT.NONE);
        buttonsComposite.setLayout(GridLayoutBuilder.noMargins().numColumns(2).build());
        buttonsComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).span(2, 1).build());

        generateButton = new Button(buttonsComposite, SWT.PUSH);
        generateButton.addSelectionListener(new PromptListener(this));
        generateButton.setEnabled(true);
        generateButton.setText("Generate query");

        seePromptLink = new Link(buttonsComposite, SWT.NONE);
        seePromptLink.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false).build());
        seePromptLink.addSelectionListener(new PromptPreviewListener(this));
        seePromptLink.setEnabled(true);
        seePromptLink.setText("<a>See prompt data</a>");

        // Tutorial
        tutorialPanel = new StyledLabelProvider(pane, IconFactory.getImage(IconName.AiHelperTutorial), "AI Helper", false, (Consumer<Composite>) tutorialComposite -> {
            var tutorialText = new Label(tutorialComposite, SWT.WRAP);
            tutorialText.setLayoutData(GridDataBuilder.create().grab(true, true).build());
            tutorialText.setText("AI Helper leverages OpenAI's capabilities to create queries using natural language. To get started, you need to provide your Open AI Api Key. Go to Preferences / IntelliShell, or configure the tool using the button below.");
            // Uses the theme's alternate text colour when it has one, otherwise a fixed dark gray.
            tutorialText.setForeground(ThemeSettings.current.hasAlternateText() ? Theme.getColor("text-alternate") : ColorFactory.getColor(66, 66, 66));

            var configureButton = new Button(tutorialComposite, SWT.PUSH);
            configureButton.setText("Configure");
            configureButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(false, false).indent(getPlatformOffset(), 0).build());
            configureButton.addSelectionListener(new ClearSourcesListener(this));
        });

        // Must run after every widget exists, because it calls updateButtons, which reads
        // questionText and the buttons, and updatePane, which needs both stacked panes.
        loadCredentials();

        // Show the selected sources in the source selector, if there is one
        refreshSourceSelector();
    }

    /**
     * Left indent for the tutorial's Configure button: -2 on Windows, 0 on Linux, -5 elsewhere.
     */
    private int getPlatformOffset() {
        return Platform.isWindows() ? -2 : (Platform.isLinux() ? 0 : -5);
    }

    /**
     * Runs the full constructor, then overlays saved values. "question" and "limitTokens" are read
     * unconditionally, and buildState always writes both. "collections" is read only when
     * "database" is present, since buildState writes them together.
     */
    AiHelpComposite(AiHelpCompositeType state, t3.utils.state.ArgumentMap args) {
        this((Composite) args.get("parent"), (Integer) args.get("style"), (Consumer) args.get("callback"),
                (Runnable) args.get("onClose"), (String) args.get("questionHeader"), args.get("caller"));

        // setText fires the modify listener, so updateButtons already runs here.
        questionText.setText((String) state.get("question"));
        limitTokensCheckbox.setSelection((Boolean) state.get("limitTokens"));

        serverUuid = (UUID) state.get("uuid");
        var databaseName = (String) state.get("database");

        if (databaseName != null) {
            ((List<String>) state.get("collections")).forEach(name -> {
                // Every restored reference shares the saved server UUID and database name.
                selectedCollections.add(new CollectionRef(serverUuid, databaseName, name));
            });
        }

        // The field maps are not part of the saved state, so a restore rescans the collections to
        // rebuild them.
        scanCollections();
        refreshSourceSelector();
    }

    final void openSettings() {
        // Telemetry records which kind of caller opened the settings.
        Telemetry.INSTANCE.logAiHelperSettingsOpened(getCallerType());
        PreferencesDialogs.open(getShell(), PreferenceCategoryType.AIHELPER);

        // Reload the API key, it may have been changed in the preferences
        loadCredentials();
    }

    /**
     * Starts from an empty Credentials2 with a random 16-byte IV, so apiKeyCipher is never null
     * and isSet is false. It is replaced only when both stored strings are non-empty and the
     * decoded value reports isSet. It ends by refreshing buttons and pane.
     */
    private void loadCredentials() {
        String iv = config.get("iv");
        String password = config.get("encryptedPassword");

        byte[] ivBytes = new byte[16];
        SecureRandom r = new SecureRandom();
        r.nextBytes(ivBytes);
        apiKeyCipher = new Credentials2(new byte[]{}, ivBytes);

        if (!Strings.isNullOrEmpty(iv) && !Strings.isNullOrEmpty(password)) {
            ivBytes = Base64.getDecoder().decode(iv);
            var passwordBytes = Base64.getDecoder().decode(password);
            var databaseCred = new Credentials2(passwordBytes, ivBytes);
            if (databaseCred.isSet()) {
                apiKeyCipher = databaseCred;
            }
        }
        updateButtons();
        updatePane();
    }

    @SuppressWarnings("unchecked")
    private void scanCollections() {
        // Recomputed as the maximum over every selected collection; fieldsByCollection is not
        // cleared, so entries of deselected collections stay but are never read for the prompt.
        maxFieldDepth = -1;
        for (CollectionRef ref : selectedCollections) {
            // connectAndShow runs once per reference, so connection ends up as the last
            // reference's connection.
            connection = TabOpener.getCurrent().getMongoService().connectAndShow(ref.getConnectionId(), false);

            if (serverUuid == null) {
                serverUuid = connection.getUuid();
            }

            var scanConfig = new ScanConfig();
            scanConfig.setScanMode(SampleMode.FIRST);
            // Only the first 50 documents are sampled; fields missing from them never reach the
            // prompt.
            scanConfig.setNumDocsToScan(50);
            SchemaQuery schemaQuery = ref.toSchemaQuery(connection, scanConfig);

            // Results land in fieldsByCollection only when this callback runs; askOpenAI checks
            // for missing entries with hasUnscannedCollections before building a prompt.
            new SchemaScanner().scanSchema(schemaQuery, (collection, column, samplePercentage) -> {
                Collection2 coll = (Collection2) collection;

                // Iterative depth-first walk with an explicit stack: nested children are pushed,
                // so paths at every depth are recorded.
                Deque<DocumentNode> stack = new ArrayDeque<>(coll.getChildren());
                HashMap<String, FieldType> fields = new HashMap<>();
                while (!stack.isEmpty()) {
                    DocumentNode child = stack.pop();
                    Map<FieldType, Double> weightTypes = new HashMap<>();

                    List<Map.Entry<FieldType, Double>> types = SqlColumnMapping.getWeightedTypes(child);
                    Map.Entry<FieldType, Double> maxEntry = null;

                    // Keeps the type with the highest weight, and on a tie the first one:
                    // [(String, 0.7), (Int32, 0.3)] gives String.
                    for (Map.Entry<FieldType, Double> entry : types) {
                        if (maxEntry == null || entry.getValue() > maxEntry.getValue()) {
                            maxEntry = entry;
                        }
                    }

                    String fieldName = child.getPath();
                    fields.put(fieldName, maxEntry.getKey());
                    // Depth is the number of dot segments: "address.city.zip" gives 3.
                    String[] fieldNames = fieldName.split("\\.");
                    if (maxFieldDepth < fieldNames.length) {
                        maxFieldDepth = fieldNames.length;
                    }
                    if (child.hasChildren()) {
                        stack.addAll(child.getChildren());
                    }
                }
                // A rescan replaces the collection's whole field map.
                fieldsByCollection.put(ref.getCollectionName(), fields);

            }, null);
        }
        updateButtons();
    }

    private void updatePane() {
        // updateButtons runs only on the tutorial branch. layout(true, true) re-lays out all
        // descendants so the newly chosen top control is shown.
        if (!apiKeyCipher.isSet()) {
            stackLayout.topControl = tutorialPanel;
            updateButtons();
        } else {
            stackLayout.topControl = formPane;
        }
        layout(true, true);
    }

    /**
     * The edition check and the caller-specific guard return before any widget is disabled. Later
     * failures re-enable the question and buttons themselves, through hasUnscannedCollections,
     * buildPrompt, the decline branch or the task's finally block.
     */
    final void askOpenAI() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.AI_HELPER)) {
            return;
        }

        if (caller instanceof AggregationComposite) {
            ConfirmCloseOptions options = new ConfirmCloseOptions();
            options.message = "Save Changes";
            // confirmClose reports a cancel through options.cancelled, which aborts the request.
            TabOpener.getCurrent().confirmClose((ImportContext) caller, options);
            if (options.cancelled) {
                return;
            }
        } else if (caller instanceof CollectionTab collectionTab) {
            if (collectionTab.isReadOnly()) {
                return;
            }
        }

        Telemetry.INSTANCE.logAiHelperAskQuestion(getCallerType());
        // Reloaded just before sending so a key entered in the preferences in the meantime is
        // used.
        loadCredentials(); // check if the users set the api key

        // Disable buttons
        generateButton.setEnabled(false);
        questionText.setEnabled(false);

        // On failure hasUnscannedCollections has already shown a dialog and re-enabled the
        // widgets.
        if (hasUnscannedCollections()) return;

        // The first attempt uses the full depth; an empty result means buildPrompt already
        // informed the user and restored the widgets.
        String prompt = buildPrompt(maxFieldDepth);

        if (prompt.isEmpty()) {
            return;
        }

        // Shrink the prompt until its estimated size fits the limit
        if (limitTokensCheckbox.getSelection()) {
            // Trace with depth 3 and an oversized prompt: build at depth 2, then 1 (top-level
            // only). Still too big, so the user confirms, collectTopLevelFields runs and the depth
            // drops to 0. Each further pass removes one field name, until the prompt fits or no
            // names remain. With maxFieldDepth 1 the confirmation comes on the first pass.
            int reduceSteps = maxFieldDepth;
            while (estimateTokens(prompt) > maxPromptChars) {
                if (reduceSteps == 1) {
                    // Declining restores the buttons and the question field before leaving.
                    boolean reduce = Dialogs.confirm(getShell(), "Top-level fields", "Studio 3T was not able to include all top-level fields to the question. Some of the fields will be removed. Do you wish to proceed?");
                    if (!reduce) {
                        updateButtons();
                        questionText.setEnabled(true);
                        return;
                    }
                    collectTopLevelFields();
                }

                if (reduceSteps > 0) {
                    reduceSteps--;
                }
                prompt = buildPrompt(reduceSteps);

                if (prompt.isEmpty()) {
                    return;
                }
            }
        }

        String finalPrompt = prompt;
        // The task body runs off the UI thread; widgets are touched only through syncExec or
        // asyncExec.
        queryWorker = new BackgroundTask(() -> {

            CompletionResult result = null;
            try {
                // Prepare the API calls and the proxy
                String[] apiKeys = new String[]{null};
                // withChars hands the decrypted characters to a callback, so a one-element array
                // carries the key out of the lambda.
                apiKeyCipher.withChars(cs -> apiKeys[0] = new String(cs));

                // Bail out early if no API key is provided
                if (apiKeys[0].isEmpty()) return;

                String apiKey = apiKeys[0];
                ObjectMapper mapper = OpenAiService.defaultObjectMapper();
                // The default client times out after 30 seconds and is rebuilt through newBuilder
                // so the SSL and proxy settings can be added.
                OkHttpClient.Builder client = OpenAiService.defaultClient(apiKey, Duration.ofSeconds(30)).newBuilder();

                // Use the application's SSL socket factory
                client.sslSocketFactory(KeyStores.getInstance().getSslContext().getSocketFactory(), defaultTrustManager());

                // Proxy configuration
                ProxyConfig proxyConfig = AppSettings.getInstance().getProxyConfig();
                // Uses the configured proxy when it is enabled, otherwise whatever getProxy
                // returns.
                if (AppSettings.getInstance().isProxyEnabled()) {
                    client.proxy(proxyConfig.toProxy());
                } else {
                    client.proxy(AppSettings.getInstance().getProxy());
                }

                // The authenticator is installed whenever a proxy user name is set, whether or not
                // the proxy setting is enabled.
                if (StringUtils.isNotEmpty(proxyConfig.getProxyUser())) {
                    // OkHttp calls this when the proxy answers with an authentication challenge;
                    // the request is retried with a Basic Proxy-Authorization header.
                    client.proxyAuthenticator((route, response) -> {
                        String credentials = Credentials.basic(proxyConfig.getProxyUser(),
                                proxyConfig.getProxyCredentials().password());
                        return response.request().newBuilder().addHeader("Proxy-Authorization", credentials).build();
                    });
                }

                // The AI service is not rebuilt: requests go to this machine unless the setting
                // acme.ai.url names another address.
                OpenAiApi api = OpenAiService.defaultRetrofit(client.build(), mapper).newBuilder()
                        .baseUrl(System.getProperty("acme.ai.url", "http://127.0.0.1:8483/")).build().create(OpenAiApi.class);
                OpenAiService service = new OpenAiService(api);

                // Create completion request
                var completionRequest = CompletionRequest.builder()
                        .prompt(finalPrompt)
                        .echo(false)
                        .maxTokens(1000)
                        .bestOf(1)
                        .topP(1.0)
                        .model("text-davinci-003")
                        .build();

                // Blocks this background thread until the service answers or throws.
                result = service.createCompletion(completionRequest);
            } catch (Exception e) {
                // syncExec holds the background thread until the dialog code has run. For an
                // HttpException the status code and error body are used; any other exception
                // leaves msg empty.
                WidgetUtils.syncExec(this, () -> {
                    String msg = "";
                    Integer code = null;

                    if (e instanceof HttpException exception) {
                        code = exception.code();
                        var response = exception.response();
                        var errorBody = response.errorBody();
                        if (errorBody != null) {
                            try {
                                msg = errorBody.string();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    // Add details to telemetry
                    Telemetry.INSTANCE.logAiHelperError(getCallerType(), code, msg.isEmpty() ? e.toString() : msg);

                    // Show the error
                    if (msg.isEmpty()) {
                        // Without a server message the exception itself is shown; otherwise the
                        // server's error body is shown as an informational message.
                        Dialogs.showError(getShell(), "Something went wrong", e);
                    } else {
                        Dialogs.showInfo(getShell(), "Something went wrong", msg);
                    }
                });
                // The return still passes through the finally block, so the widgets are re-enabled
                // after errors too.
                return;
            } finally {
                // Runs on every exit path, including an empty key; the isDisposed check covers a
                // panel closed while the request was pending.
                WidgetUtils.asyncExec(() -> {
                    if (!isDisposed()) {
                        questionText.setEnabled(true);
                        updateButtons();
                    }
                });
            }

            // Only the first choice is used; an empty choice list delivers nothing but still
            // re-enables the widgets.
            if (result != null && !result.getChoices().isEmpty()) {
                responseText = result.getChoices().get(0).getText();
                WidgetUtils.asyncExec(() -> {
                    if (!isDisposed()) {
                        // Formatting happens on the UI thread because formatQuery reads the caller
                        // and selection and may ask for the database name.
                        String response = formatQuery(responseText);
                        resultCallback.accept(response);
                    }
                });
            }

        }, "AiHelpComposite::askOpenAI");

        queryWorker.start();
    }

    /**
     * TrustManagerFactory.init with a null KeyStore loads the JVM's default trust store; the first
     * X509TrustManager found is returned.
     */
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager x509TrustManager) {
                return x509TrustManager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Example: "Here it is: db.orders.find({})" is cut to "db.orders.find({})", then becomes
     * db.getCollection("orders").find({}). Names are tried longest first, reserved names are
     * skipped, and only the first match is rewritten. Replies without "db." pass through trimmed.
     */
    private String formatQuery(String response) {
        String q = response.trim();
        if (q.contains("db.")) {
            int posDb = q.indexOf("db.");
            if (posDb >= 0) {
                q = q.substring(posDb);
            }

            // Longest names first, so a name that is the prefix of another one does not match first
            var sortedList = selectedCollections.stream()
                    .map(CollectionRef::getCollectionName)
                    .sorted((first, second) -> second.length() - first.length())
                    .toList();

            for (var name : sortedList) {
                if (ReservedNames.isReserved(name)) {
                    continue;
                }
                String filter = "db." + name + ".";
                if (q.startsWith(filter)) {
                    // escapeEcmaScript makes the name a valid JavaScript string literal: a name
                    // containing a double quote gets it backslash-escaped.
                    q = "db.getCollection(\"" + StringEscapeUtils.escapeEcmaScript(name) + "\")." + q.substring(filter.length());
                    break;
                }
            }
        }

        if (caller instanceof ScriptEditor) {
            // Script editor callers also get a "use" line naming the database, so the query runs
            // against the selected database.
            q = "use " + getDatabaseName() + "\n" + q;
        }

        return q;
    }

    private int estimateTokens(String prompt) {
        // Example: a 6000-character prompt is estimated at 6000 / 3 + 1000 = 3000 tokens.
        return prompt.length() / 3 + 1000; // Get an approximate token count. We reserve 1000 token for the response.
    }

    /**
     * maxDepth -1 means no fields were found, 0 means send the reduced top-level lists after
     * removing one name, and a positive value keeps paths with at most that many segments. The
     * checks sit inside the loop, so an empty selection yields preamble, question and " End of
     * prompt." without any dialog. Field order follows HashMap iteration.
     */
    final String buildPrompt(int maxDepth) {
        // Add the field names
        StringBuilder sb = new StringBuilder(preamble);
        sb.append(questionText.getText());
        boolean shouldReduceFields = true;

        for (CollectionRef ref : selectedCollections) {
            sb.append("\n\n");
            sb.append("Collection: '").append(ref.getCollectionName()).append("'\n");

            sb.append("Fields:");

            if (maxDepth == -1) {
                // maxFieldDepth is the maximum over all collections, so -1 here means not one
                // selected collection produced a field.
                Dialogs.showInfo(getShell(), "No fields", "All of the selected collections have no fields.");
                updateButtons();
                questionText.setEnabled(true);
                return "";
            } else if (maxDepth == 0) {
                // The flag limits removal to one field name per call across all collections.
                if (shouldReduceFields) {
                    removeOneFieldName();
                    shouldReduceFields = false;
                }

                if (reducedFieldsByCollection.isEmpty()) {
                    Dialogs.showInfo(getShell(), "No fields", "All of the collections' fields have been removed but the question is still too long.\nConsider removing some collections or make the question shorter.");
                    updateButtons();
                    questionText.setEnabled(true);
                    return "";
                }
                List<String> reducedFields = reducedFieldsByCollection.get(ref.getCollectionName());
                if (reducedFields != null) {
                    for (String key : reducedFields) {
                        sb.append(" ").append(key);
                    }
                }
            } else {
                // Every selected collection must already be in fieldsByCollection; askOpenAI
                // checks this before building.
                for (Map.Entry<String, FieldType> entry : fieldsByCollection.get(ref.getCollectionName()).entrySet()) {
                    String[] fieldNames = entry.getKey().split("\\.");
                    if (fieldNames.length <= maxDepth) {
                        sb.append(" ").append(entry.getKey()).append("(").append(entry.getValue().toString()).append(")");
                    }
                }
            }
        }
        sb.append(" End of prompt.");
        prompt = sb.toString();
        return prompt;
    }

    /**
     * Picks the collection with the most remaining names, the first found among ties, and drops
     * its first name. Example: {a: [x, y, z], b: [p]} becomes {a: [y, z], b: [p]}.
     */
    private void removeOneFieldName() {
        int maxLength = 0;
        Map.Entry<String, List<String>> candidate = null;

        // Find the collection with most fields
        for (Map.Entry<String, List<String>> entry : reducedFieldsByCollection.entrySet()) {
            if (entry.getValue().size() > maxLength) {
                maxLength = entry.getValue().size();
                candidate = entry;
            }
        }
        if (candidate != null) {
            // Remove the first field name and delete the collection if no fields left
            candidate.getValue().remove(0);
            if (candidate.getValue().isEmpty()) {
                reducedFieldsByCollection.remove(candidate.getKey());
            }
        }
    }

    /**
     * Rebuilt from the full scan each time, keeping single-segment paths in the same "name(type)"
     * form buildPrompt emits; collections without top-level fields are left out.
     */
    private void collectTopLevelFields() {
        reducedFieldsByCollection.clear();
        for (CollectionRef ref : selectedCollections) {
            List<String> topLevelFields = new ArrayList<>();
            for (Map.Entry<String, FieldType> entry : fieldsByCollection.get(ref.getCollectionName()).entrySet()) {
                String[] fieldNames = entry.getKey().split("\\.");
                if (fieldNames.length == 1) {
                    topLevelFields.add(entry.getKey() + "(" + entry.getValue().toString() + ")");
                }
            }
            if (!topLevelFields.isEmpty()) {
                reducedFieldsByCollection.put(ref.getCollectionName(), topLevelFields);
            }
        }
    }

    /**
     * Stops at the first unscanned collection, names it in the dialog and restores the widgets
     * before returning true.
     */
    final boolean hasUnscannedCollections() {
        // Every selected collection must have been scanned before the prompt is built
        for (CollectionRef ref : selectedCollections) {
            if (!fieldsByCollection.containsKey(ref.getCollectionName())) {
                Dialogs.showInfo(getShell(), "Collection Scanning in progress", "The collection " + ref.getCollectionName() + " has still not been scanned.");
                updateButtons();
                questionText.setEnabled(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Re-encrypts the stored API key from oldKeyStore to newKeyStore and writes back both the
     * encrypted bytes and the IV. Nothing is written unless both values are stored and decode to a
     * set credential.
     */
    public static void convertPasswords(KeyStoreManager oldKeyStore, KeyStoreManager newKeyStore) {
        // Use old keys during conversion
        KeyStoreManager systemKeyStore = KeyStoreManager.getInstance();
        KeyStoreManager.setInstance(oldKeyStore);

        PropertyStore config = AppContext.getInstance().getStore("aiHelper");
        String iv = config.get("iv");
        String password = config.get("encryptedPassword");

        if (!Strings.isNullOrEmpty(iv) && !Strings.isNullOrEmpty(password)) {
            byte[] ivBytes = Base64.getDecoder().decode(iv);
            var passwordBytes = Base64.getDecoder().decode(password);
            var databaseCred = new Credentials2(passwordBytes, ivBytes);

            if (databaseCred.isSet()) {
                databaseCred = PasswordCodec.convert(databaseCred, oldKeyStore, newKeyStore);
                config.put("encryptedPassword", Base64.getEncoder().encodeToString(databaseCred.getEncrypted()));
                config.put("iv", Base64.getEncoder().encodeToString(databaseCred.getIv()));
            }
        }

        // Revert to the system key store
        KeyStoreManager.setInstance(systemKeyStore);
    }

    private Color getBackgroundColor() {
        var color = Theme.getColor("primary-background", ColorFactory.getColor(227, 227, 227));
        // Dark themes raise each channel by 6: a theme colour of 43, 43, 43 becomes 49, 49, 49.
        int diff = ThemeSettings.current.isDark() ? 6 : 0;

        return ColorFactory.getColor(color.getRed() + diff, color.getGreen() + diff, color.getBlue() + diff);
    }

    public String getDatabaseName() {
        // A fresh AiHelperSourceInfo is built on every call, so the name reflects the current
        // selection.
        return createExportContext().getDatabaseName();
    }

    private ContentPiece createExportContext() {
        return new AiHelperSourceInfo(AiHelpComposite.this);
    }

    public void refreshSourceSelector() {
        // Does nothing for CollectionTab callers, which have no sourceSelector, or once the
        // selector is disposed.
        if (sourceSelector != null && !sourceSelector.isDisposed()) {
            sourceSelector.setContentPiece(createExportContext());
            sourceSelector.getParent().layout(true, true);
        }
    }

    public void setSource(Connection2 connection, String databaseName, String collection) {
        // serverUuid changes even when no database or collection is given, which ties later drops
        // and dialog selections to this connection.
        serverUuid = connection.getUuid();
        if (databaseName != null && collection != null && !collection.isEmpty()) {
            this.connection = connection;
            CollectionRef ref = new CollectionRef(connection.getUuid(), databaseName, collection);
            selectedCollections.clear();
            selectedCollections.add(ref);

            if (caller instanceof CollectionTab) {
                // collectionPicker is non-null here because the constructor creates it for
                // CollectionTab callers.
                collectionPicker.setConnection(this.connection);
                collectionPicker.setDatabaseName(databaseName);
                collectionPicker.setCollectionOrView(collection);
            } else {
                sourceSelector.setContentPiece(createExportContext());
            }

            scanCollections();
            updateButtons();
        }
        markStateChanged();
    }

    /** A new panel starts without a token limit; its empty state is recorded with its tab. */
    void initializeState() {
        limitTokensCheckbox.setSelection(false);
        updateButtons();
        markStateChanged();
    }

    /**
     * Saves the state of the tab that holds this panel, which includes the panel's state; nothing
     * is saved while a saved state is being restored.
     */
    void markStateChanged() {
        if (t3.utils.state.StatefulView.currentView() != null) {
            return;
        }
        // Only the nearest StatefulView ancestor is updated; a panel with no such ancestor saves
        // nothing.
        for (Composite c = getParent(); c != null; c = c.getParent()) {
            if (c instanceof t3.utils.state.StatefulView view) {
                view.updateState();
                return;
            }
        }
    }

    public void updateButtons() {
        // Generation and preview share one condition: a non-empty question, a stored key, a known
        // connection and at least one selected collection.
        boolean enables = !questionText.getText().isEmpty() && apiKeyCipher.isSet() && connection != null && !selectedCollections.isEmpty();
        generateButton.setEnabled(enables);
        seePromptLink.setEnabled(enables);
    }

    public String getCallerType() {
        // Gives the telemetry label for the caller; unknown caller types give an empty string.
        if (caller instanceof ScriptEditor) {
            return RegistrationOrigin.INTELLISHELL.toString();
        } else if (caller instanceof AggregationComposite) {
            return RegistrationOrigin.AGGREGATION.toString();
        } else if (caller instanceof CollectionTab) {
            return RegistrationOrigin.COLLECTION.toString();
        } else {
            return "";
        }
    }

    public static String getSubordinateStateKey() {
        // Key under which this panel's state is stored within its tab's state.
        return "aiHelpComposite";
    }

    public AiHelpCompositeType buildState() {
        // "question" and "limitTokens" are always written because the restoring constructor reads
        // them unconditionally; the database and collection names are written only when the first
        // reference carries a database name.
        var state = new AiHelpCompositeType();
        state.put("question", questionText.getText());
        state.put("limitTokens", limitTokensCheckbox.getSelection());
        if (serverUuid != null) {
            state.put("uuid", serverUuid);
        }
        if (!selectedCollections.isEmpty()) {
            if (selectedCollections.get(0).getDatabaseName() != null) {
                state.put("database", selectedCollections.get(0).getDatabaseName());
                state.put("collections", selectedCollections.stream().map(CollectionRef::getCollectionName).collect(Collectors.toList()));
            }
        }
        return state;
    }

    @Override
    public t3.utils.state.SubordinateState getSubordinateState() {
        // Each call builds a new snapshot from the current widgets and selection.
        return buildState();
    }
}
