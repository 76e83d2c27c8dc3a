package t3.eldanex.gui.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.CollationConverter;
import app.utils.CompletionItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.model.ParsedQuery;
import t3.utils.shell.context.completion.ProposalSource;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * The visual query builder beside the IntelliShell editor: a find query put together from a
 * collection, filter, projection, sort, skip and limit, written back into the editor as shell code.
 */
public class VisualBuilderPanel extends Composite {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    private final Supplier<? extends ProposalSource> proposals;
    private final Consumer<String> updateAction;
    private final Combo collectionCombo;
    private final Text filterText;
    private final Text projectionText;
    private final Text sortText;
    private final Spinner skipSpinner;
    private final Spinner limitSpinner;
    private final Label statusLabel;
    private final List<String> collectionNames = new ArrayList<>();
    private String database;
    private boolean listening = true;
    private boolean useGetCollection;
    private int tabWidth = 4;

    private VisualBuilderPanel(final Composite parent, final Supplier<? extends ProposalSource> proposals,
            final Runnable runAction, final Consumer<String> updateAction, final Consumer<String> insertAction,
            final Runnable closeAction) {
        super(parent, SWT.NONE);
        this.proposals = proposals;
        this.updateAction = updateAction;
        setLayout(GridLayoutBuilder.create().numColumns(2).build());

        final ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create().span(2, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        addToolItem(toolBar, "Run", IconName.Run, runAction);
        addToolItem(toolBar, "Insert into editor", IconName.DocumentAdd, () -> insertAction.accept(toQueryString(80)));
        addToolItem(toolBar, "Refresh collections", IconName.Refresh, this::refreshCollections);
        addToolItem(toolBar, "Close", IconName.ClosePanel, closeAction);

        new Label(this, SWT.NONE).setText("Collection:");
        collectionCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        collectionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        filterText = addTextField("Query:");
        projectionText = addTextField("Projection:");
        sortText = addTextField("Sort:");
        skipSpinner = addSpinner("Skip:");
        limitSpinner = addSpinner("Limit:");
        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setLayoutData(GridDataBuilder.create().span(2, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        collectionCombo.addListener(SWT.Selection, e -> onChanged());
    }

    public static VisualBuilderPanel create(final Composite parent, final Supplier<? extends ProposalSource> proposals,
            final Runnable runAction, final Consumer<String> updateAction, final Consumer<String> insertAction,
            final Runnable closeAction) {
        return new VisualBuilderPanel(parent, proposals, runAction, updateAction, insertAction, closeAction);
    }

    /** The check item of the editor tool bar that shows and hides the builder. */
    public static ToolItem createToolItem(final ToolBar toolBar, final QueryEditorPanel panel) {
        final ToolItem item = new ToolItem(toolBar, SWT.CHECK);
        item.setText("Visual Query Builder");
        item.setImage(IconFactory.getImage(IconName.VisualQueryBuilder));
        item.setToolTipText("Show or hide the Visual Query Builder");
        item.addListener(SWT.Selection, e -> panel.toggleVisualBuilder());
        return item;
    }

    private void addToolItem(final ToolBar toolBar, final String text, final IconName icon, final Runnable action) {
        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setImage(IconFactory.getImage(icon));
        item.addListener(SWT.Selection, e -> action.run());
    }

    private Text addTextField(final String label) {
        new Label(this, SWT.NONE).setText(label);
        final Text text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 40).build());
        text.addListener(SWT.Modify, e -> onChanged());
        return text;
    }

    private Spinner addSpinner(final String label) {
        new Label(this, SWT.NONE).setText(label);
        final Spinner spinner = new Spinner(this, SWT.BORDER);
        spinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 10);
        spinner.addListener(SWT.Modify, e -> onChanged());
        return spinner;
    }

    // While listening, each edit is written back into the editor.
    private void onChanged() {
        if (listening) {
            updateAction.accept(toQueryString(80));
        }
    }

    private void refreshCollections() {
        final ProposalSource source = proposals.get();
        if (source == null || database == null) {
            return;
        }
        final String dbName = database;
        showStatus("Fetching collections ...");
        CompletableFuture.supplyAsync(() -> source.getCollections(dbName)).thenAccept(items -> WidgetUtils.runOnUi(() -> {
            if (isDisposed() || !dbName.equals(database)) {
                return;
            }
            if (items == null) {
                showStatus("Failed to fetch collections");
                return;
            }
            final String selected = getCollection();
            setCollectionNames(items.stream().map(CompletionItem::getName).toList());
            setCollection(selected);
            showStatus("");
        }));
    }

    public void setDatabase(final String database) {
        this.database = database;
    }

    /** Sets the collections to choose from, keyed by namespace; the values are the collection names. */
    public void setCollections(final Map<String, String> collections) {
        setCollectionNames(collections.values().stream().sorted().toList());
    }

    private void setCollectionNames(final List<String> names) {
        final boolean wasListening = listening;
        listening = false;
        collectionNames.clear();
        collectionNames.addAll(names);
        collectionCombo.setItems(names.toArray(new String[0]));
        listening = wasListening;
    }

    public void setCollection(final String name) {
        final int index = collectionNames.indexOf(name);
        if (index >= 0) {
            collectionCombo.select(index);
        } else if (!StringUtils.isEmpty(name)) {
            collectionNames.add(name);
            collectionCombo.add(name);
            collectionCombo.select(collectionNames.size() - 1);
        }
    }

    public void selectDefaultCollection() {
        if (!collectionNames.isEmpty() && collectionCombo.getSelectionIndex() < 0) {
            collectionCombo.select(0);
        }
    }

    private String getCollection() {
        final int index = collectionCombo.getSelectionIndex();
        return index < 0 ? null : collectionNames.get(index);
    }

    /** Fills the fields from a parsed find query; the collection is set by the caller. */
    public void load(final ParsedQuery query) {
        filterText.setText(query.getFilter() == null ? "" : CollationConverter.toJsonText(query.getFilter()));
        projectionText.setText(query.getProjection() == null ? "" : CollationConverter.toJsonText(query.getProjection()));
        sortText.setText(query.getSort() == null ? "" : CollationConverter.toJsonText(query.getSort()));
        skipSpinner.setSelection(query.getSkip());
        limitSpinner.setSelection(query.getLimit());
        showStatus("");
    }

    /** Empties the query fields. */
    public void clear() {
        final boolean wasListening = listening;
        listening = false;
        filterText.setText("");
        projectionText.setText("");
        sortText.setText("");
        skipSpinner.setSelection(0);
        limitSpinner.setSelection(0);
        listening = wasListening;
    }

    /** Empties the fields and forgets the database and its collections. */
    public void reset() {
        clear();
        database = null;
        useGetCollection = false;
        setCollectionNames(List.of());
        showStatus("");
    }

    public void setListening(final boolean listening) {
        this.listening = listening;
    }

    /** Whether the query names its collection with db.getCollection("name") rather than db.name. */
    public void setUseGetCollection(final boolean useGetCollection) {
        this.useGetCollection = useGetCollection;
    }

    public void setTabWidth(final int tabWidth) {
        this.tabWidth = tabWidth;
    }

    public void showStatus(final String text) {
        statusLabel.setText(text == null ? "" : text);
        layout(true, true);
    }

    public void showErrors(final List<String> errors) {
        showStatus(String.join("\n", errors));
    }

    @Override
    public boolean setFocus() {
        return collectionCombo.setFocus();
    }

    /**
     * The query as shell code; when it is longer than the given width, each method call goes on a
     * line of its own, indented by the tab width.
     */
    public String toQueryString(final int width) {
        final String name = StringUtils.defaultIfEmpty(getCollection(), "collection");
        final String target = useGetCollection || !IDENTIFIER.matcher(name).matches()
                ? "db.getCollection(\"" + StringEscapeUtils.escapeEcmaScript(name) + "\")"
                : "db." + name;
        final List<String> calls = new ArrayList<>();
        final String filter = StringUtils.defaultIfBlank(filterText.getText().trim(), "{}");
        final String projection = projectionText.getText().trim();
        calls.add(".find(" + filter + (projection.isEmpty() ? "" : ", " + projection) + ")");
        if (!sortText.getText().isBlank()) {
            calls.add(".sort(" + sortText.getText().trim() + ")");
        }
        if (skipSpinner.getSelection() > 0) {
            calls.add(".skip(" + skipSpinner.getSelection() + ")");
        }
        if (limitSpinner.getSelection() > 0) {
            calls.add(".limit(" + limitSpinner.getSelection() + ")");
        }
        final String oneLine = target + String.join("", calls);
        if (oneLine.length() <= width) {
            return oneLine;
        }
        return target + "\n" + " ".repeat(tabWidth) + String.join("\n" + " ".repeat(tabWidth), calls);
    }
}
