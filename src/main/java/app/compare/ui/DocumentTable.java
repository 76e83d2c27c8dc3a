package app.compare.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.DocComparator;
import app.compare.FieldMatchList;
import app.diff.rows.DiffEntry;
import app.fetch.DocumentCache;
import app.fetch.DocumentKey;
import app.fetch.DocumentSet;
import app.fetch.HistoryLoader;
import app.store.service.StoreException;
import app.utils.connman.Connection2;
import app.utils.docsview.KeyBuilder;
import app.utils.document.ChildrenProvider;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.utils.pairs.EndpointSide;
import t3.utils.widgets.WidgetUtils;

/**
 * Side-by-side view of the documents of a list of compared entries, one page at a time: the
 * source documents in the left tree and the target documents in the right one, each node beside
 * its counterpart. Unless read-only, it also records per document whether a restore overwrites,
 * inserts or skips it.
 */
public class DocumentTable extends Composite implements ViewController {

    /**
     * One side's tree of documents, with the fields that the comparison ignores.
     */
    public static class Side extends Composite {

        final TreeViewer viewer;
        FieldMatchList ignoredFields;

        public Side(Composite parent, String title, ComparisonConfig config) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout());
            Label label = new Label(this, SWT.NONE);
            label.setText(title);
            viewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
            viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            viewer.setContentProvider(new NodeContentProvider());
            setConfig(config);
        }

        public TreeViewer getViewer() {
            return viewer;
        }

        void setConfig(ComparisonConfig config) {
            ignoredFields = config.getIgnoredFields() == null ? new FieldMatchList() : config.getIgnoredFields();
            viewer.setLabelProvider(new DocumentDiffLabelProvider(getDisplay(), config.getMatchFields(),
                    config.getCompareMode(), config.getComparisonFields(), ignoredFields));
        }
    }

    /** The children of a document node, for both trees. */
    static class NodeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            return parent instanceof ChildrenProvider ? ((ChildrenProvider) parent).getChildren().toArray() : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return ((DocumentNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof ChildrenProvider && !((ChildrenProvider) element).getChildren().isEmpty();
        }
    }

    static final int PAGE_SIZE = 50;

    final boolean fromHistory;
    final boolean readOnly;
    final KeyBuilder keyBuilder;
    final Side leftTable;
    final Side rightTable;
    /** The tree opposite the one whose selection the item selection listener follows. */
    final Side counterpart;
    /** The side whose selection the item selection listener follows. */
    final EndpointSide side = EndpointSide.TARGET;
    EndpointSide activeSide = EndpointSide.SOURCE;
    Side lastFocusedTable;

    private final Label statusLabel;
    private Connection2 connection;
    private ComparisonConfig config;
    private CollectionConfig sourceConfig;
    private CollectionConfig targetConfig;
    private HistoryLoader loader;
    private List<DiffEntry> items = new ArrayList<>();
    private DocumentCache results = new DocumentCache();
    private DocumentSet conflictKeys = DocumentSet.empty();
    private Set<Object> missing = new HashSet<>();
    private final Map<DocumentNode, DiffEntry> pageEntries = new HashMap<>();
    private final DocumentSet updatedDocuments = DocumentSet.empty();
    private final DocumentSet insertedDocuments = DocumentSet.empty();
    private final DocumentSet skippedDocuments = DocumentSet.empty();
    private Consumer<Boolean> selectionConsumer;
    private int offset;
    private int pageEnd;

    /**
     * With fromHistory the source documents are read from the history store of the config's
     * source collection; otherwise both sides are read from their collections over the connection.
     */
    public DocumentTable(Composite parent, KeyBuilder keyBuilder, Connection2 connection, ComparisonConfig config,
            boolean fromHistory, boolean readOnly) throws StoreException {
        super(parent, SWT.NONE);
        this.keyBuilder = keyBuilder;
        this.connection = connection;
        this.config = config;
        this.fromHistory = fromHistory;
        this.readOnly = readOnly;
        this.sourceConfig = config.getSourceConfig();
        this.targetConfig = config.getTargetConfig();
        if (fromHistory) {
            loader = new HistoryLoader(connection, config);
        }
        setLayout(new GridLayout());
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftTable = new Side(sash, fromHistory ? "Collection history" : "Source", config);
        rightTable = new Side(sash, fromHistory ? "Current collection" : "Target", config);
        counterpart = leftTable;
        lastFocusedTable = leftTable;
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        leftTable.viewer.getTree().addSelectionListener(new TreeItemSelectionSync(this));
        rightTable.viewer.getTree().addSelectionListener(new ItemSelectionListener(this));
        leftTable.viewer.getTree().addFocusListener(new ViewFocusGainedListener(this));
        rightTable.viewer.getTree().addFocusListener(new ViewFocusGainedListener(this));
        addFocusListener(new ViewFocusListener(this));
        if (!readOnly) {
            createChoiceMenu(leftTable.viewer.getTree());
            createChoiceMenu(rightTable.viewer.getTree());
        }
        addDisposeListener(e -> {
            if (loader != null) {
                loader.cancel();
            }
        });
    }

    /** Starts over: no document has a restore choice yet. */
    public void initialize() {
        for (DocumentSet set : List.of(updatedDocuments, insertedDocuments, skippedDocuments)) {
            for (DocumentKey key : toList(set)) {
                set.remove(key);
            }
        }
        refreshSummary();
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
        if (fromHistory) {
            try {
                loader = new HistoryLoader(connection, config);
            } catch (StoreException e) {
                Logger.error(e);
            }
        }
    }

    public void setItems(List<DiffEntry> items) {
        this.items = new ArrayList<>(items);
    }

    public void setCollections(CollectionConfig source, CollectionConfig target) {
        this.sourceConfig = source;
        this.targetConfig = target;
    }

    public void setComparisonConfig(ComparisonConfig config) {
        this.config = config;
        leftTable.setConfig(config);
        rightTable.setConfig(config);
    }

    /** The source and current documents already read during the comparison, by key. */
    public void setResults(DocumentCache results) {
        this.results = results;
    }

    /** The keys of the documents found on both sides; only those take a restore choice. */
    public void setFieldMode(DocumentSet keys) {
        this.conflictKeys = keys;
    }

    /** The ids of the documents found on one side only, counted in the summary. */
    public void setMissing(Set<Object> ids) {
        this.missing = ids;
    }

    public void setOffset(int offset) {
        showPage(offset, offset + PAGE_SIZE);
    }

    public int getDocumentCount() {
        return items.size();
    }

    /** Shows the entries from start (inclusive) to end (exclusive), once their documents are read. */
    public void showPage(int start, int end) {
        offset = Math.max(0, start);
        pageEnd = Math.min(end, items.size());
        if (offset >= pageEnd) {
            showResults(Collections.emptyList());
            return;
        }
        statusLabel.setText("Loading documents " + offset + " - " + pageEnd + "...");
        loadPage(offset, pageEnd - offset).thenAccept(page -> WidgetUtils.asyncExec(this, () -> {
            if (!isDisposed()) {
                showResults(page);
            }
        })).exceptionally(error -> {
            Logger.error(error);
            WidgetUtils.asyncExec(this, () -> {
                if (!isDisposed()) {
                    statusLabel.setText("Couldn't load documents: " + error.getMessage());
                }
            });
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private CompletableFuture<List<DocumentResult>> loadPage(int start, int limit) {
        if (fromHistory) {
            return loader.fetch(start, limit, items, results);
        }
        List<DiffEntry> page = new ArrayList<>(items.subList(start, start + limit));
        ComparisonConfig pageConfig = config;
        Connection2 pageConnection = connection;
        return CompletableFuture.supplyAsync(() -> {
            DocComparator comparator = new DocComparator(pageConfig);
            List<DocumentResult> list = new ArrayList<>();
            for (DiffEntry entry : page) {
                list.add(comparator.compare(new DocumentPair(
                        comparator.fetchDocument(entry.getLeftValue(), sourceConfig, pageConnection),
                        comparator.fetchDocument(entry.getRightValue(), targetConfig, pageConnection)),
                        entry, pageConfig.getIgnoredFields()));
            }
            return list;
        });
    }

    private void showResults(List<DocumentResult> page) {
        pageEntries.clear();
        List<DocumentNode> left = new ArrayList<>();
        List<DocumentNode> right = new ArrayList<>();
        for (DocumentResult result : page) {
            if (result.getLeft() == null) {
                continue;
            }
            Object id = result.getEntry().getLeftValue() != null ? result.getEntry().getLeftValue()
                    : result.getEntry().getRightValue();
            result.getLeft().setName(String.valueOf(id));
            result.getRight().setName(String.valueOf(id));
            pageEntries.put(result.getLeft(), result.getEntry());
            pageEntries.put(result.getRight(), result.getEntry());
            left.add(result.getLeft());
            right.add(result.getRight());
        }
        leftTable.viewer.setInput(left);
        rightTable.viewer.setInput(right);
        refreshSummary();
    }

    /** Shows the current page again, with the documents read anew where they are not cached. */
    public void reloadRows() {
        showPage(offset, offset + PAGE_SIZE);
    }

    public void expandAllRows() {
        leftTable.viewer.expandAll();
        rightTable.viewer.expandAll();
    }

    public void collapseAllRows() {
        leftTable.viewer.collapseAll();
        rightTable.viewer.collapseAll();
    }

    public void selectAllRows() {
        leftTable.viewer.getTree().setSelection(leftTable.viewer.getTree().getItems());
        rightTable.viewer.getTree().setSelection(rightTable.viewer.getTree().getItems());
        fireSelection();
    }

    public void clearRowSelection() {
        leftTable.viewer.getTree().deselectAll();
        rightTable.viewer.getTree().deselectAll();
        fireSelection();
    }

    /** The consumer learns, on each change, whether documents are selected. */
    public void onSelectionChanged(Consumer<Boolean> consumer) {
        this.selectionConsumer = consumer;
        leftTable.viewer.addSelectionChangedListener(new SelectionCountListener(this, consumer));
        rightTable.viewer.addSelectionChangedListener(new SelectionCountListener(this, consumer));
    }

    public void fireSelection() {
        if (selectionConsumer != null) {
            selectionConsumer.accept(rightTable.viewer.getTree().getSelectionCount() > 0);
        }
        refreshSummary();
    }

    /** Selects the item of the node in the tree, searching the given items and their children. */
    public boolean selectNode(TreeItem[] treeItems, DocumentNode node, Tree tree) {
        for (TreeItem item : treeItems) {
            if (item.getData() == node) {
                tree.setSelection(item);
                tree.showItem(item);
                return true;
            }
            if (selectNode(item.getItems(), node, tree)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        leftTable.viewer.refresh();
        rightTable.viewer.refresh();
        refreshSummary();
    }

    /** Shows the page, the selection and the restore choices in the status line. */
    public void refreshSummary() {
        if (statusLabel.isDisposed()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(items.isEmpty() ? 0 : offset + 1).append(" - ").append(pageEnd).append(" of ").append(items.size())
                .append(" documents");
        if (!missing.isEmpty()) {
            text.append(", ").append(missing.size()).append(" on one side only");
        }
        int selected = rightTable.viewer.getTree().getSelectionCount();
        if (selected > 0) {
            text.append(", ").append(selected).append(" selected");
        }
        if (!readOnly) {
            text.append("; overwrite ").append(updatedDocuments.size()).append(", insert ")
                    .append(insertedDocuments.size()).append(", skip ").append(skippedDocuments.size());
        }
        statusLabel.setText(text.toString());
        layout(true);
    }

    public DocumentSet getUpdatedDocuments() {
        return updatedDocuments;
    }

    public DocumentSet getInsertedDocuments() {
        return insertedDocuments;
    }

    public DocumentSet getSkippedDocuments() {
        return skippedDocuments;
    }

    private void createChoiceMenu(Tree tree) {
        Menu menu = new Menu(tree);
        addChoice(menu, "Skip document", skippedDocuments);
        addChoice(menu, "Overwrite with Collection History", updatedDocuments);
        addChoice(menu, "Insert as new document", insertedDocuments);
        tree.setMenu(menu);
    }

    private void addChoice(Menu menu, String text, DocumentSet choice) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> choose(choice)));
        item.addSelectionListener(new ActionSelectionListener(this));
    }

    /** Records the choice for each selected document that exists on both sides. */
    private void choose(DocumentSet choice) {
        for (TreeItem item : rightTable.viewer.getTree().getSelection()) {
            DiffEntry entry = pageEntries.get(((DocumentNode) item.getData()).getDocumentRoot());
            if (entry == null || entry.getLeftValue() == null) {
                continue;
            }
            DocumentKey key = DocumentKey.of(entry.getLeftValue());
            if (!conflictKeys.isEmpty() && !conflictKeys.contains(key)) {
                continue;
            }
            updatedDocuments.remove(key);
            insertedDocuments.remove(key);
            skippedDocuments.remove(key);
            choice.add(key);
        }
    }

    private static List<DocumentKey> toList(DocumentSet set) {
        List<DocumentKey> keys = new ArrayList<>();
        set.forEach(keys::add);
        return keys;
    }
}
