package t3.eldanex.gui.indexmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.BackgroundTask;
import t3.utils.config.ArgumentMap;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.document.Collection2;
import t3.eldanex.gui.index.IndexConfiguration;
import t3.eldanex.gui.index.IndexModel;
import t3.eldanex.gui.index.options.GeoIndexValidator;
import t3.eldanex.gui.index.options.IndexOptionsValidator;
import t3.eldanex.gui.index.options.StorageEngineValidator;
import t3.eldanex.gui.index.options.TextIndexOptionsValidator;
import t3.eldanex.gui.indexes.IndexEditor;
import t3.eldanex.gui.indexes.manager.tabs.IndexTab;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconName;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongo.ops.OperationRunner;
import t3.utils.tabs.TabView;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.DataSourceTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;
import t3.utils.widgets.tabs.TabWidgets;

/**
 * The index manager of one collection: a tree of its indexes (name, type, size, properties, with
 * their key fields below), from which indexes are added, dropped, hidden and unhidden. A new index
 * that the server refused is kept on disk and offered again the next time.
 */
public class IndexManagerTab extends ItemHandler implements TabView, DataSourceTab, IndexEditor, IndexTab {

    final IndexService indexService = new IndexService();

    Connection2 connection;
    String database;
    String collection;

    /** The index whose row, or one of whose key rows, is selected. */
    IndexConfiguration selectedConfiguration;

    Tree treeViewer;
    private final TreeViewer viewer;
    private final StatusBar statusBar;
    private ToolItem dropItem;
    private ToolItem hideItem;

    private final List<IndexConfiguration> indexes = new ArrayList<>();
    /** The index to select once the indexes are loaded; blank selects them all. */
    private String indexToSelect = "";
    private boolean loaded;

    private final Consumer<IndexEvent> indexListener = event -> WidgetUtils.runAsync(() -> {
        if (!isDisposed()) reload();
    });

    public static IndexManagerTab create(FocusableControl parent, Connection2 connection, String database, String collection, String indexName) {
        IndexManagerTab tab = new IndexManagerTab(parent, connection, database, collection);
        tab.selectIndex(indexName);
        tab.reload();
        return tab;
    }

    /** Restores the tab from its saved state; the connection must be open or stored. */
    public IndexManagerTab(DocsViewPanel state, ArgumentMap args) {
        this((Composite) args.get("parent"), connectionFrom(state.get("connectionId")), (String) state.get("database"),
                (String) state.get("collection"));
        if (null != connection) {
            reload();
        }
    }

    private IndexManagerTab(Composite parent, Connection2 connection, String database, String collection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        setLayout(new GridLayout(1, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        TabWidgets.addItem(toolBar, "Add Index", IconName.Add, new AddIndexListener(this));
        dropItem = TabWidgets.addItem(toolBar, "Drop Index", IconName.Delete, SelectionListener.widgetSelectedAdapter(e -> dropSelectedIndex()));
        hideItem = TabWidgets.addItem(toolBar, "Hide Index", IconName.Edit, SelectionListener.widgetSelectedAdapter(e -> toggleHidden()));
        TabWidgets.addItem(toolBar, "Expand All", null, new CollapseAllListener(this));
        TabWidgets.addItem(toolBar, "Collapse All", null, new ExpandAllListener(this));
        TabWidgets.addItem(toolBar, "Refresh", IconName.Refresh, SelectionListener.widgetSelectedAdapter(e -> reload()));

        treeViewer = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        treeViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.setHeaderVisible(true);
        treeViewer.setLinesVisible(true);
        viewer = new TreeViewer(treeViewer);
        column("Name", 260, new NameLabelProvider(this)).addSelectionListener(new SortColumnListener(this, treeViewer.getColumn(0)));
        column("Type", 110, new TypeLabelProvider(this)).addSelectionListener(new ColumnSortListener(this, treeViewer.getColumn(1)));
        column("Size", 100, new SizeLabelProvider(this)).addSelectionListener(new ColumnSelectionListener(this, treeViewer.getColumn(2)));
        column("Properties", 300, new DescriptionLabelProvider(this)).addSelectionListener(new SortColumnListener(this, treeViewer.getColumn(3)));
        viewer.setContentProvider(new IndexContentProvider());
        viewer.setInput(indexes);
        treeViewer.addSelectionListener(new IndexTreeSelectionListener(this));

        statusBar = new StatusBar(this);
        statusBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        EventBus.getInstance().register(indexListener);
        addDisposeListener(e -> EventBus.getInstance().unregister(indexListener));
        onIndexSelected();
    }

    private TreeColumn column(String title, int width, ColumnLabelProvider labels) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(labels);
        return column.getColumn();
    }

    private static Connection2 connectionFrom(Object id) {
        if (null == id) return null;
        for (Connection2 open : ConnectionManager.getInstance().getAll()) {
            if (id.toString().equals(String.valueOf(open.getId()))) return open;
        }
        return null;
    }

    /** The state that restores this tab: its connection, database and collection. */
    public DocsViewPanel saveState() {
        DocsViewPanel state = new DocsViewPanel();
        if (null != connection) {
            state.put("connectionId", connection.getId().toString());
        }
        state.put("database", database);
        state.put("collection", collection);
        return state;
    }

    /** Reads the indexes and their sizes off the UI thread and shows them. */
    public void reload() {
        if (isDisposed() || null == connection) return;
        statusBar.setStatus("Loading indexes", StatusType.IN_PROGRESS);
        BackgroundTask.loadAsync(() -> indexService.listIndexes(connection, database, collection),
                e -> WidgetUtils.runAsync(() -> {
                    Logger.warn(e, "Listing the indexes of " + database + "." + collection + " failed");
                    if (isDisposed()) return;
                    statusBar.setStatus("Failed to load the indexes: " + e.getMessage(), StatusType.FAILED);
                }),
                loadedIndexes -> WidgetUtils.runAsync(() -> {
                    if (isDisposed()) return;
                    indexes.clear();
                    indexes.addAll(loadedIndexes);
                    loaded = true;
                    viewer.refresh();
                    statusBar.setStatus(indexes.size() + (indexes.size() == 1 ? " index" : " indexes"), StatusType.INFO);
                    applySelection();
                }));
    }

    /** Shows the indexes, loading them first when they are not loaded yet. */
    public void showIndexes() {
        if (!loaded) {
            reload();
        }
        treeViewer.setFocus();
    }

    /** Selects the named index, or every index for a blank name, now or once the indexes are loaded. */
    public void selectIndex(String indexName) {
        indexToSelect = StringUtils.defaultString(indexName);
        if (loaded) {
            applySelection();
        }
    }

    private void applySelection() {
        if (indexToSelect.isEmpty()) {
            viewer.setSelection(new StructuredSelection(indexes));
            selectedConfiguration = indexes.size() == 1 ? indexes.get(0) : null;
        } else {
            selectedConfiguration = indexes.stream().filter(i -> indexToSelect.equals(i.getName())).findFirst().orElse(null);
            viewer.setSelection(null == selectedConfiguration ? StructuredSelection.EMPTY : new StructuredSelection(selectedConfiguration), true);
        }
        onIndexSelected();
    }

    /** Sets the selected index; null clears the selection, as after the indexes changed. */
    public void setSelectedIndex(IndexConfiguration configuration) {
        selectedConfiguration = configuration;
        indexToSelect = null == configuration ? "" : StringUtils.defaultString(configuration.getName());
        if (null == configuration) {
            treeViewer.deselectAll();
        }
        onIndexSelected();
    }

    /** Brings the drop and hide actions in line with the selected index. */
    public void onIndexSelected() {
        boolean selected = null != selectedConfiguration && !"_id_".equals(selectedConfiguration.getName());
        WidgetUtils.setEnabled(dropItem, selected);
        WidgetUtils.setEnabled(hideItem, selected);
        if (selected && !WidgetUtils.isDisposed(hideItem)) {
            hideItem.setText(selectedConfiguration.getModel().isHidden() ? "Unhide Index" : "Hide Index");
            hideItem.getParent().getParent().layout(true, true);
        }
    }

    @Override
    public void activate() {
        if (isDisposed()) return;
        onIndexSelected();
    }

    public void onExpandAll() {
        viewer.expandAll();
    }

    public void onCollapseAll() {
        viewer.collapseAll();
    }

    /** Sorts the indexes by the column, ascending first and reversed on each further click. */
    public void sortByColumn(TreeColumn column) {
        int direction = treeViewer.getSortColumn() == column && treeViewer.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
        int index = treeViewer.indexOf(column);
        treeViewer.setSortColumn(column);
        treeViewer.setSortDirection(direction);
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer v, Object a, Object b) {
                if (!(a instanceof IndexConfiguration x) || !(b instanceof IndexConfiguration y)) {
                    return 0;
                }
                int order = index == 2 ? Long.compare(x.getSize(), y.getSize())
                        : StringUtils.compare(((ColumnLabelProvider) viewer.getLabelProvider(index)).getText(x),
                                ((ColumnLabelProvider) viewer.getLabelProvider(index)).getText(y));
                return direction == SWT.UP ? order : -order;
            }
        });
    }

    /** Asks for the keys and options of a new index and creates it; a refused index is kept for the next try. */
    public void openNewIndexDialog() {
        IndexConfiguration failed = IndexConfigManager.getInstance().loadFailedIndex(connection, database, collection);
        NewIndexDialog dialog = new NewIndexDialog(getShell(), failed, connection.getServerVersion());
        if (dialog.open() != Dialog.OK) return;

        IndexModel model = new IndexModel();
        model.setKeys(DocumentCodec.fromDocument(dialog.keys));
        model.setOptions(DocumentCodec.fromDocument(dialog.options));
        IndexConfiguration configuration = new IndexConfiguration(model, -1);

        statusBar.setStatus("Creating index", StatusType.IN_PROGRESS);
        BackgroundTask.loadAsync(() -> {
            return collection().createIndex(dialog.keys, model.toIndexOptions());
        }, e -> WidgetUtils.runAsync(() -> {
            IndexConfigManager.getInstance().saveFailedIndex(configuration, connection, database, collection);
            if (isDisposed()) return;
            statusBar.setStatus("Creating the index failed", StatusType.FAILED);
            Dialogs.showError(getShell(), "Add Index", "Failed to create the index", e);
        }), name -> WidgetUtils.runAsync(() -> {
            IndexConfigManager.getInstance().deleteFailedIndex(connection, database, collection);
            if (isDisposed()) return;
            statusBar.setStatus("Index " + name + " created", StatusType.SUCCESS);
            indexToSelect = name;
            EventBus.getInstance().post(IndexEvent.INDEX_INFO_CHANGED);
        }));
    }

    private void dropSelectedIndex() {
        IndexConfiguration index = selectedConfiguration;
        if (null == index || !Dialogs.confirm(getShell(), "Drop Index", "Drop index \"" + index.getName() + "\"?")) return;
        BackgroundTask.loadAsync(() -> {
            collection().dropIndex(index.getName());
            return index.getName();
        }, e -> WidgetUtils.runAsync(() -> {
            if (isDisposed()) return;
            statusBar.setStatus("Dropping the index failed", StatusType.FAILED);
            Dialogs.showError(getShell(), "Drop Index", "Failed to drop index \"" + index.getName() + "\"", e);
        }), name -> WidgetUtils.runAsync(() -> {
            if (!isDisposed()) {
                statusBar.setStatus("Index " + name + " dropped", StatusType.SUCCESS);
                setSelectedIndex(null);
            }
            EventBus.getInstance().post(IndexEvent.INDEX_INFO_CHANGED);
        }));
    }

    /** Hides the selected index from the query planner, or shows it again (MongoDB 4.4 and later). */
    private void toggleHidden() {
        IndexConfiguration index = selectedConfiguration;
        if (null == index) return;
        boolean hide = !index.getModel().isHidden();
        OperationRunner.submitAsync(new IndexOperationJob(this, index, hide), failure -> WidgetUtils.runAsync(() -> {
            if (null != failure) {
                if (isDisposed()) return;
                statusBar.setStatus("Changing the index failed", StatusType.FAILED);
                Dialogs.showError(getShell(), hide ? "Hide Index" : "Unhide Index", "Failed to change index \"" + index.getName() + "\"", failure);
                return;
            }
            indexToSelect = index.getName();
            EventBus.getInstance().post(IndexEvent.INDEX_INFO_CHANGED);
        }));
    }

    private MongoCollection<Document> collection() {
        return connection.getDatabase(database).getCollection(collection);
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return collection;
    }

    /** Lists the indexes of a collection and changes them on the server. */
    static final class IndexService {

        /** The collection's indexes with their sizes; sizes stay unknown where collStats fails, as on views. */
        List<IndexConfiguration> listIndexes(Connection2 connection, String database, String collection) {
            Document sizes = new Document();
            try {
                Document stats = connection.getDatabase(database).runCommand(new Document("collStats", collection));
                sizes = stats.get("indexSizes", new Document());
            } catch (RuntimeException e) {
                Logger.debug("No index sizes for " + database + "." + collection + ": " + e.getMessage());
            }
            List<IndexConfiguration> result = new ArrayList<>();
            for (Document index : connection.getDatabase(database).getCollection(collection).listIndexes()) {
                Object size = sizes.get(index.getString("name"));
                result.add(IndexConfiguration.fromIndexDocument(index, size instanceof Number number ? number.longValue() : -1));
            }
            return result;
        }

        /** Hides or unhides the named index through collMod. */
        void updateIndex(Connection2 connection, String database, String collection, String indexName, boolean hidden) {
            Document command = new Document("collMod", collection)
                    .append("index", new Document("name", indexName).append("hidden", hidden));
            connection.getDatabase(database).runCommand(command);
        }
    }

    /** The status line below the tree: an icon of the status kind and its text. */
    public static final class StatusBar extends Composite {

        private final Label icon;
        private final Label text;

        StatusBar(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(2, false));
            icon = new Label(this, SWT.NONE);
            text = new Label(this, SWT.NONE);
            text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        public void setStatus(String message, StatusType type) {
            if (isDisposed()) return;
            icon.setImage(type.getIcon());
            text.setText(message);
            layout(true, true);
        }
    }

    /** The indexes at the top, each with its key fields below it. */
    private static final class IndexContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            return parent instanceof IndexConfiguration index ? index.getGroups().toArray() : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof t3.eldanex.gui.index.IndexGroup group ? group.getIndex() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof IndexConfiguration;
        }
    }

    /** Asks for the keys and options of a new index as JSON documents. */
    private static final class NewIndexDialog extends Dialog {

        private final IndexConfiguration preset;
        private final MongoServerVersion serverVersion;
        private Text keysText;
        private Text optionsText;
        Document keys;
        Document options;

        NewIndexDialog(Shell shell, IndexConfiguration preset, MongoServerVersion serverVersion) {
            super(shell);
            this.preset = preset;
            this.serverVersion = serverVersion;
            setShellStyle(getShellStyle() | SWT.RESIZE);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Add Index");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            new Label(area, SWT.NONE).setText("Keys:");
            keysText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
            GridData keysData = new GridData(SWT.FILL, SWT.FILL, true, true);
            keysData.widthHint = 420;
            keysData.heightHint = 80;
            keysText.setLayoutData(keysData);
            new Label(area, SWT.NONE).setText("Options:");
            optionsText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
            optionsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            Map<String, Object> presetMap = null == preset ? null : preset.toMap();
            keysText.setText(null == presetMap ? "{ \"field\": 1 }" : ((Document) presetMap.get("docFields")).toJson());
            optionsText.setText(null == presetMap ? "{ \"name\": \"field_1\" }" : ((Document) presetMap.get("docOptions")).toJson());
            return area;
        }

        @Override
        protected void okPressed() {
            try {
                keys = Document.parse(keysText.getText());
                options = Document.parse(StringUtils.defaultIfBlank(optionsText.getText(), "{}"));
            } catch (RuntimeException e) {
                Dialogs.showError(getShell(), "Add Index", "The keys and options must be JSON documents", e);
                return;
            }
            Collection2 optionNodes = DocumentCodec.fromDocument(options);
            for (Optional<?> error : List.of(IndexOptionsValidator.validateKeys(DocumentCodec.fromDocument(keys), serverVersion),
                    IndexOptionsValidator.validateOptions(optionNodes), GeoIndexValidator.validateGeoOptions(optionNodes),
                    TextIndexOptionsValidator.validateTextOptions(optionNodes), StorageEngineValidator.validateStorageEngine(optionNodes))) {
                if (error.isPresent()) {
                    Dialogs.showError(getShell(), "Add Index", String.valueOf(error.get()));
                    return;
                }
            }
            super.okPressed();
        }
    }
}
