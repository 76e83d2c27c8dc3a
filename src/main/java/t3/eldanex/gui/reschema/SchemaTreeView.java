package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.gui.ProgressIndicator;
import app.utils.gui.ToggleButton;
import t3.eldanex.gui.operation.AddFieldOperation;
import t3.eldanex.gui.operation.Operation;
import t3.eldanex.gui.reschema.model.ConnectionUnit;
import t3.eldanex.gui.reschema.units.BaseUnit;
import t3.eldanex.gui.reschema.units.ExtractedValueUnit;
import t3.eldanex.gui.reschema.units.SchemaUnit;
import t3.eldanex.gui.reschema.units.Unit;
import t3.eldanex.gui.reschema.units.UnwindUnit;
import t3.utils.importexport.operations.sources.DataOperation;
import t3.utils.scan.SchemaScanner;
import t3.utils.ui.UiThread;

/**
 * The editor of one reschema unit. The left tree holds the fields of the target collection, first
 * scanned from the source and then added to, renamed, moved and removed; Apply turns them into the
 * unit's operations (each field copied from its source path) and the right tree shows the result.
 */
public class SchemaTreeView extends Composite {
	/** How many distinct fields a scan keeps at most. */
	private static final int MAX_FIELDS = 5000;

	final ReschemaView view;
	final UnitTabHolder holder;
	final ImportJob job;
	final CollectionKey targetKey;

	/** The fields of the target, as edited. */
	Collection2 schema = new Collection2();
	/** The target tree of each target collection, as last applied. */
	Map schemas = new HashMap();
	/** Keys of the fields that the user may rename and remove. */
	Set mergedKeys = new HashSet();
	/** Key of a field that a lookup merged in, to the collection it came from. */
	Map mergedWith = new HashMap();
	/** Fields added in this editor that have no name yet. */
	List addedFields = new ArrayList();
	/** The source path of each field that came from the scan; added fields have none. */
	private final Map<DocumentNode, String> sourcePaths = new IdentityHashMap<>();
	/** The path in the unwound value that an added field of an unwind unit reads, by key. */
	private final Map<String, String> extractedPaths = new HashMap<>();
	/** Called whenever the unit changed. */
	Runnable changeListener;
	boolean editing;
	List<DocumentNode> dragFields;

	Composite pageHolder;
	StackLayout pageStack;
	Composite loadingPage;
	Composite resultsPage;
	ProgressIndicator loadingTimer;
	ProgressIndicator progressTimer;
	TreeViewer treeViewer;
	private TreeViewer targetViewer;
	private TableViewer collectionsViewer;
	private Label status;
	private boolean targetFocused;
	private int scanNumber;
	private final Timer timer = new Timer("SchemaTreeView refresh", true);
	private final List<Button> editButtons = new ArrayList<>();
	private Button addChildButton;

	public SchemaTreeView(ReschemaView view, Composite parent, UnitTabHolder holder, Runnable changeListener) {
		super(parent, SWT.NONE);
		this.view = view;
		this.holder = holder;
		this.job = holder.getUnit();
		this.changeListener = changeListener;
		this.targetKey = job.getSchemaKeys().isEmpty() ? null : (CollectionKey) job.getSchemaKeys().iterator().next();
		createControls();
		if (job.getSourceSchema() != null) {
			showSchema(job.getSourceSchema());
		} else {
			// The first scan starts once the view is shown.
			timer.schedule(new DelayedRefreshTask(this), 100);
		}
		addDisposeListener(e -> timer.cancel());
	}

	private void createControls() {
		setLayout(new GridLayout(1, false));
		Composite toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(new GridLayout(11, false));
		editButtons.add(addButton(toolbar, "Add field", new SelectionForwarderAddField(this)));
		addChildButton = addButton(toolbar, "Add child field", new SelectionForwarderAddChildField(this));
		editButtons.add(addChildButton);
		editButtons.add(addButton(toolbar, "Rename", new SelectionForwarderRenameField(this)));
		editButtons.add(addButton(toolbar, "Remove", new SelectionForwarderRemoveField(this)));
		editButtons.add(addButton(toolbar, "Up", new SelectionForwarderMoveFieldUp(this)));
		editButtons.add(addButton(toolbar, "Down", new SelectionForwarderMoveFieldDown(this)));
		addButton(toolbar, "Expand all", new SelectionForwarderExpandAll(this));
		addButton(toolbar, "Collapse all", new SelectionForwarderCollapseAll(this));
		addButton(toolbar, "Rescan", new ReloadActionListener(this));
		addButton(toolbar, "Apply", new ToolbarActionListener(this));
		addButton(toolbar, "Operations", new ViewActionListener(this));

		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		pageHolder = new Composite(this, SWT.NONE);
		pageHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pageStack = new StackLayout();
		pageHolder.setLayout(pageStack);
		createLoadingPage();
		createResultsPage();
		pageStack.topControl = resultsPage;
	}

	private static Button addButton(Composite parent, String text, SelectionAdapter listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(listener);
		return button;
	}

	private void createLoadingPage() {
		loadingPage = new Composite(pageHolder, SWT.NONE);
		loadingPage.setLayout(new GridLayout(4, false));
		loadingTimer = new ProgressIndicator(loadingPage, SWT.NONE, 24);
		new Label(loadingPage, SWT.NONE).setText("Scanning the source collection...");
		addButton(loadingPage, "Cancel", new CancelActionListener(this));
		addButton(loadingPage, "Show fields found so far", new ShowPageActionListener(this));
		progressTimer = new ProgressIndicator(loadingPage, SWT.NONE, 16);
	}

	private void createResultsPage() {
		resultsPage = new Composite(pageHolder, SWT.NONE);
		resultsPage.setLayout(new GridLayout(1, false));
		SashForm sash = new SashForm(resultsPage, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite left = new Composite(sash, SWT.NONE);
		left.setLayout(new GridLayout(1, false));
		collectionsViewer = new TableViewer(left, SWT.BORDER | SWT.FULL_SELECTION);
		GridData collectionsData = new GridData(SWT.FILL, SWT.TOP, true, false);
		collectionsData.heightHint = 60;
		collectionsViewer.getTable().setLayoutData(collectionsData);
		collectionsViewer.getTable().setHeaderVisible(true);
		collectionsViewer.setContentProvider(ArrayContentProvider.getInstance());
		TableViewerColumn collectionColumn = new TableViewerColumn(collectionsViewer, SWT.NONE);
		collectionColumn.getColumn().setText("Source collections");
		collectionColumn.getColumn().setWidth(350);
		collectionColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new MergedCollectionLabelProvider(this)));
		collectionsViewer.setInput(sourceCollections());

		treeViewer = new TreeViewer(left, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setContentProvider(new FieldContentProvider());
		TreeViewerColumn nameColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		nameColumn.getColumn().setText("Target field");
		nameColumn.getColumn().setWidth(300);
		nameColumn.setLabelProvider(new MergedNameLabelProvider(this));
		nameColumn.setEditingSupport(new FieldNameEditingSupport(this, treeViewer));
		treeViewer.addSelectionChangedListener(e -> updateSelectionState());
		treeViewer.getTree().addKeyListener(new EscapeKeyListener2(this, treeViewer.getTree()));
		treeViewer.getTree().addFocusListener(new FocusGainedForwarderSource(this));
		treeViewer.getTree().setMenu(createContextMenu());
		DragSource dragSource = new DragSource(treeViewer.getTree(), DND.DROP_COPY | DND.DROP_MOVE);
		dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dragSource.addDragListener(new FieldDragSource(this));

		targetViewer = new TreeViewer(sash, SWT.BORDER | SWT.FULL_SELECTION);
		targetViewer.getTree().setHeaderVisible(true);
		targetViewer.setContentProvider(new UnitContentProvider());
		TreeViewerColumn targetColumn = new TreeViewerColumn(targetViewer, SWT.NONE);
		targetColumn.getColumn().setText("Field");
		targetColumn.getColumn().setWidth(200);
		targetColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object o) {
				if (o instanceof ExtractedValueUnit) {
					return ((ExtractedValueUnit) o).getKey();
				}
				if (o instanceof t3.eldanex.gui.reschema.units.ConnectionUnit) {
					return ((t3.eldanex.gui.reschema.units.ConnectionUnit) o).getName();
				}
				return "";
			}
		});
		TreeViewerColumn valueColumn = new TreeViewerColumn(targetViewer, SWT.NONE);
		valueColumn.getColumn().setText("Value from");
		valueColumn.getColumn().setWidth(250);
		valueColumn.setLabelProvider(new UnwindLabelProvider(this));
		valueColumn.setEditingSupport(new ValueEditingSupport(this, targetViewer));
		targetViewer.getTree().addFocusListener(new FocusGainedForwarderTarget(this));
		new UnitContextMenu(view, targetViewer.getTree());
		sash.setWeights(new int[] { 1, 1 });
	}

	private Menu createContextMenu() {
		Menu menu = new Menu(treeViewer.getTree());
		ToggleButton addItem = ToggleButton.addMenuItem("Add field", menu, e -> addField());
		ToggleButton renameItem = new ToggleButton(menu, SWT.PUSH);
		renameItem.setText("Rename");
		renameItem.addSelectionListener(new RenameSelectionAdapter(this));
		ToggleButton deleteItem = new ToggleButton(menu, SWT.PUSH);
		deleteItem.setText("Remove");
		deleteItem.addSelectionListener(new DeleteSelectionAdapter(this));
		new MenuItem(menu, SWT.SEPARATOR);
		addMenuItem(menu, "Expand", new ExpandActionListener(this));
		addMenuItem(menu, "Collapse", new CollapseActionListener(this));
		addMenuItem(menu, "Expand all", new ExpandSelectionAdapter(this));
		addMenuItem(menu, "Collapse all", new CollapseSelectionAdapter(this));
		new MenuItem(menu, SWT.SEPARATOR);
		addMenuItem(menu, "Copy field names", new CopyActionListener(this));
		addMenuItem(menu, "Refresh", new RefreshSelectionAdapter(this));
		addMenuItem(menu, "Rescan source", new RefreshActionListener(this));
		menu.addMenuListener(new ContextMenuListener(this, addItem, renameItem, deleteItem));
		return menu;
	}

	private static void addMenuItem(Menu menu, String text, SelectionAdapter listener) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(listener);
	}

	/** The source collection, and those that its lookups merge in. */
	private List<ConnectionUnit> sourceCollections() {
		List<ConnectionUnit> collections = new ArrayList<>();
		ConnectionNode source = job.getSource();
		if (source instanceof MergedCollectionNode) {
			MergedCollectionNode merged = (MergedCollectionNode) source;
			collections.add(new ConnectionUnit(source.getDatabase(), merged.sourceCollection, null));
			for (Document lookup : lookups()) {
				collections.add(new ConnectionUnit(source.getDatabase(), lookup.getString("from"), "as " + lookup.getString("as")));
			}
		} else {
			collections.add(new ConnectionUnit(source.getDatabase(), source.getCollectionName(), null));
		}
		return collections;
	}

	private List<Document> lookups() {
		Object lookups = job.getSource().toMap().get("lookups");
		return lookups == null ? List.of() : (List<Document>) lookups;
	}

	private Connection2 findConnection() {
		for (Connection2 connection : ConnectionManager.getInstance().getAll()) {
			if (connection.getId().equals(job.getSource().getConnectionId())) {
				return connection;
			}
		}
		return null;
	}

	/** Scans the source collection again; the fields found replace those shown. */
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		Connection2 connection = findConnection();
		if (connection == null) {
			status.setText("Connect to " + job.getSource().getLabel() + " to scan its fields.");
			return;
		}
		int scan = ++scanNumber;
		pageStack.topControl = loadingPage;
		pageHolder.layout();
		loadingTimer.start();
		progressTimer.start();
		// The source's own sample: a merged source's documents come with what its lookups matched.
		DataOperation documents = job.getSource().fetch(connection, job.getScanConfig().getScanMode(), job.getScanConfig().getNumDocsToScan());
		new BackgroundTask(() -> {
			List<Collection2> read = new ArrayList<>();
			try {
				documents.open();
				documents.records().forEachRemaining(read::add);
			} catch (Exception e) {
				Logger.error(e, "Failed to scan " + job.getSource().getLabel());
			} finally {
				documents.close();
			}
			Collection2 found = SchemaScanner.mergeLimited(read, false, MAX_FIELDS);
			UiThread.runAsync(() -> {
				if (scan == scanNumber && !isDisposed()) {
					showSchema(found);
				}
			});
		}, "SchemaTreeView::scan").start();
	}

	/** Stops waiting for the running scan; the fields shown stay as they are. */
	public void cancel() {
		scanNumber++;
		loadingTimer.stop();
		progressTimer.stop();
		pageStack.topControl = resultsPage;
		pageHolder.layout();
		status.setText("Scan cancelled");
	}

	private void showSchema(Collection2 found) {
		loadingTimer.stop();
		progressTimer.stop();
		job.setSourceSchema(found);
		schema = found.copy();
		sourcePaths.clear();
		mergedKeys.clear();
		mergedWith.clear();
		addedFields.clear();
		for (DocumentNode node : (List<DocumentNode>) schema.getDescendants()) {
			if (node == schema) {
				continue;
			}
			sourcePaths.put(node, node.getKey());
			if (!"_id".equals(node.getKey())) {
				mergedKeys.add(node.getKey());
			}
		}
		for (Document lookup : lookups()) {
			mergedWith.put(lookup.getString("as"), lookup.getString("from"));
			DocumentNode merged = schema.getChild(lookup.getString("as"));
			if (merged == null) {
				// No scanned document holds the lookup's results (none was read): they are added
				// by the lookup itself, as an array.
				merged = new Database(schema, lookup.getString("as"), FieldType.ARRAY);
				schema.addChild(merged);
				sourcePaths.put(merged, merged.getKey());
				mergedKeys.add(merged.getKey());
			}
		}
		treeViewer.setInput(schema);
		pageStack.topControl = resultsPage;
		pageHolder.layout();
		status.setText(schema.getChildren().size() + " fields found by " + job.getScanConfig().toLongDescription().toLowerCase());
		updateSelectionState();
	}

	/** The fields selected in the field tree. */
	public List<DocumentNode> getFields() {
		IStructuredSelection selection = treeViewer.getStructuredSelection();
		return ((List<Object>) selection.toList()).stream().filter(DocumentNode.class::isInstance)
				.map(DocumentNode.class::cast).collect(Collectors.toList());
	}

	private Database selectedField() {
		Object first = treeViewer.getStructuredSelection().getFirstElement();
		return first instanceof Database ? (Database) first : null;
	}

	public void addField() {
		addNewField(schema);
	}

	public void addChildField() {
		Database parent = selectedField();
		if (parent != null) {
			addNewField(parent);
		}
	}

	private void addNewField(Database parent) {
		Database field = new Database(parent, "", FieldType.STRING);
		parent.addChild(field);
		addedFields.add(field);
		treeViewer.refresh();
		treeViewer.reveal(field);
		treeViewer.editElement(field, 0);
	}

	public void editSelection() {
		Database field = selectedField();
		if (field != null) {
			treeViewer.editElement(field, 0);
		}
	}

	/** Removes the selected fields that may be removed (not _id, nor a field of a removed one). */
	public void deleteSelected() {
		for (DocumentNode field : getFields()) {
			if (mergedKeys.contains(field.getKey()) && field.getParent() instanceof Database) {
				((Database) field.getParent()).removeChild(field);
				mergedKeys.remove(field.getKey());
				addedFields.remove(field);
			}
		}
		refreshViews();
	}

	public void moveFieldUp() {
		moveField(-1);
	}

	public void moveFieldDown() {
		moveField(1);
	}

	private void moveField(int offset) {
		Database field = selectedField();
		if (field == null || !(field.getParent() instanceof Database)) {
			return;
		}
		Database parent = (Database) field.getParent();
		int index = parent.getChildren().indexOf(field) + offset;
		if (index < 0 || index >= parent.getChildren().size()) {
			return;
		}
		parent.removeChild(field);
		parent.insertChild(index, field);
		refreshViews();
		treeViewer.setSelection(treeViewer.getSelection());
	}

	public void expand() {
		for (DocumentNode field : getFields()) {
			treeViewer.setExpandedState(field, true);
		}
	}

	public void collapse() {
		for (DocumentNode field : getFields()) {
			treeViewer.setExpandedState(field, false);
		}
	}

	public void expandAll() {
		treeViewer.expandAll();
	}

	public void collapseAll() {
		treeViewer.collapseAll();
	}

	/** Copies the keys of the selected fields, one a line. */
	public void copy() {
		String keys = getFields().stream().map(DocumentNode::getKey).collect(Collectors.joining("\n"));
		if (keys.isEmpty()) {
			return;
		}
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			clipboard.setContents(new Object[] { keys }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * A renamed field keeps the collection it was merged from, and its fields stay editable under
	 * their new keys (the field's own key is swapped by the caller).
	 */
	public void renameKey(String oldKey, String newKey) {
		for (String key : new ArrayList<String>((Set<String>) mergedKeys)) {
			if (key.startsWith(oldKey + ".")) {
				mergedKeys.remove(key);
				mergedKeys.add(newKey + key.substring(oldKey.length()));
			}
		}
		if (mergedWith.containsKey(oldKey)) {
			mergedWith.put(newKey, mergedWith.remove(oldKey));
		}
		if (extractedPaths.containsKey(oldKey)) {
			extractedPaths.put(newKey, extractedPaths.remove(oldKey));
		}
	}

	public void refreshTree() {
		treeViewer.refresh();
	}

	public void refreshViews() {
		treeViewer.refresh();
		targetViewer.refresh();
		updateSelectionState();
		changeListener.run();
	}

	public void onSourceFocusGained() {
		targetFocused = false;
		updateSelectionState();
	}

	public void onTargetFocusGained() {
		targetFocused = true;
		updateSelectionState();
	}

	/** The edit buttons act on the field tree's selection, and not while a name is edited. */
	public void updateSelectionState() {
		if (isDisposed()) {
			return;
		}
		Database field = selectedField();
		boolean editable = !editing && !targetFocused;
		boolean canChange = editable && field != null && mergedKeys.contains(field.getKey());
		editButtons.get(0).setEnabled(editable);
		addChildButton.setEnabled(editable && field != null && field.getType() == FieldType.OBJECT);
		for (Button button : editButtons.subList(2, editButtons.size())) {
			button.setEnabled(canChange);
		}
		view.updateToolbar();
	}

	/** Asks which part of the unwound value the selected field of the target takes. */
	public void openValueEditor() {
		Object selected = targetViewer.getStructuredSelection().getFirstElement();
		if (!(selected instanceof ExtractedValueUnit)) {
			return;
		}
		ExtractedValueUnit unit = (ExtractedValueUnit) selected;
		InputDialog dialog = new InputDialog(getShell(), "Extracted value",
				"Path in the unwound value that " + unit.getKey() + " takes (empty for the whole value):", unit.getPath(), null);
		if (dialog.open() != Window.OK) {
			return;
		}
		extractedPaths.put(unit.getKey(), dialog.getValue().trim());
		toolbarAction();
	}

	/** Applies the fields as edited to the unit: each is copied from its source path, in order. */
	public void toolbarAction() {
		if (targetKey == null) {
			status.setText("The unit has no target collection.");
			return;
		}
		Unit old = (Unit) job.getSchemasMap().get(targetKey);
		Unit unit = old instanceof UnwindUnit
				? new UnwindUnit(targetKey, ((UnwindUnit) old).getRootPath(), ((UnwindUnit) old).isRootEnabled())
				: new Unit(targetKey);
		SchemaUnit root = new SchemaUnit(targetKey);
		addUnits(schema, root, unit, "");
		job.getSchemasMap().put(targetKey, unit);
		schemas.put(targetKey, root);
		targetViewer.setInput(unit instanceof UnwindUnit ? unit : root);
		targetViewer.expandAll();
		status.setText(unit.getEntries().size() + " operations applied to " + targetKey.getDisplayText());
		changeListener.run();
	}

	private void addUnits(Database parent, BaseUnit parentUnit, Unit unit, String parentPath) {
		String rootPath = unit instanceof UnwindUnit ? ((UnwindUnit) unit).getRootPath() + "." : null;
		for (DocumentNode field : parent.getChildren()) {
			String name = field.getName();
			if (name == null || name.isEmpty()) {
				continue;
			}
			String sourcePath = sourcePaths.get(field);
			String key = parentPath.isEmpty() ? name : parentPath + "." + name;
			BaseUnit child;
			AddFieldOperation operation;
			if (rootPath != null && sourcePath != null && sourcePath.startsWith(rootPath)) {
				String inValue = sourcePath.substring(rootPath.length());
				child = new ExtractedValueUnit(key, inValue, true);
				operation = new AddFieldOperation(targetKey, name, parentPath, inValue);
				operation.setFromUnwind(true);
			} else if (rootPath != null && sourcePath == null) {
				String inValue = extractedPaths.get(key);
				child = new ExtractedValueUnit(key, inValue == null ? "" : inValue, inValue != null);
				operation = inValue == null ? new AddFieldOperation(targetKey, name, parentPath, field.getType())
						: new AddFieldOperation(targetKey, name, parentPath, inValue);
				operation.setFromUnwind(inValue != null);
			} else if (sourcePath != null) {
				child = new t3.eldanex.gui.reschema.units.ConnectionUnit(name, sourcePath);
				operation = new AddFieldOperation(targetKey, name, parentPath, sourcePath);
			} else {
				child = new t3.eldanex.gui.reschema.units.ConnectionUnit(name, "");
				operation = new AddFieldOperation(targetKey, name, parentPath, field.getType());
			}
			parentUnit.addChild(child);
			unit.addEntry(operation);
			// Copying a document or array copies an empty one: its fields are added one by one.
			if (field instanceof Database && field.hasChildren()) {
				addUnits((Database) field, child, unit, key);
			}
		}
	}

	/** Lists the operations that the unit applies to each source document. */
	public void viewAction() {
		StringBuilder text = new StringBuilder();
		for (Unit unit : (Iterable<Unit>) job.getSchemasMap().values()) {
			for (Operation operation : unit.getEntries()) {
				text.append(operation.getDescription()).append('\n');
			}
		}
		MessageDialog.openInformation(getShell(), "Operations",
				text.length() == 0 ? "No operations yet: apply the fields first." : text.toString());
	}

	/** The unit's target is shown under an unwind unit when it unwinds a field. */
	private class UnitContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			if (input instanceof UnwindUnit) {
				return new Object[] { input };
			}
			return ((BaseUnit) input).getChildren().toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			if (parent instanceof UnwindUnit) {
				SchemaUnit root = (SchemaUnit) schemas.get(((UnwindUnit) parent).getKey());
				return root == null ? new Object[0] : root.getChildren().toArray();
			}
			return ((BaseUnit) parent).getChildren().toArray();
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}

	/** The fields of the schema and of its embedded documents. */
	private static class FieldContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			return ((Collection2) input).getChildren().toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			return ((DocumentNode) parent).getChildren().toArray();
		}

		@Override
		public Object getParent(Object element) {
			return ((DocumentNode) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			return ((DocumentNode) element).hasChildren();
		}
	}

	/** The control that takes the fields dragged from the field tree. */
	Control getTargetControl() {
		return targetViewer.getTree();
	}

	/** The copy of a field, and its fields, read from the same source paths as the original. */
	private void mapCopy(DocumentNode original, DocumentNode copy) {
		if (sourcePaths.containsKey(original)) {
			sourcePaths.put(copy, sourcePaths.get(original));
		}
		mergedKeys.add(copy.getKey());
		List<DocumentNode> originals = original.getChildren();
		List<DocumentNode> copies = copy.getChildren();
		for (int i = 0; i < Math.min(originals.size(), copies.size()); i++) {
			mapCopy(originals.get(i), copies.get(i));
		}
	}

	/** Adds the fields being dragged to the target under the selected field, or at the top. */
	void dropFields() {
		if (dragFields == null) {
			return;
		}
		Database parent = selectedField() != null && selectedField().getType() == FieldType.OBJECT ? selectedField() : schema;
		for (DocumentNode field : dragFields) {
			if (field.getParent() == parent) {
				continue;
			}
			DocumentNode copy = field.copy();
			parent.addChild(copy);
			mapCopy(field, copy);
		}
		refreshViews();
		toolbarAction();
	}
}
