package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.reschema.dialog.UnitDialogInput;
import t3.eldanex.gui.reschema.units.Unit;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * The reschema tab: the list of reschema units (source, target collections, scan), the editor of
 * the unit being edited, and the actions that run the selected units or open one for editing.
 */
public class ReschemaView extends ItemHandler implements ConnectionSetOwner {
	/** Suffix of the collection that a new unit writes to, beside its source. */
	private static final String TARGET_SUFFIX = "_reschemed";

	private final List<UnitTabHolder> holders = new ArrayList<>();
	/** Only one run of this view's units may go at a time. */
	private final String id = "reschema-" + UUID.randomUUID();
	private final ComboField item;
	TreeViewer treeViewer;
	Button primaryAction;
	Button secondaryAction;
	private Button removeAction;
	private Composite toolbar;
	private ResultsPanel resultsPanel;
	private UnitTabHolder edited;
	private SelectionStateListener selectionStateListener;

	private ReschemaView(FocusableControl parent, ComboField item) {
		super(parent, SWT.NONE);
		this.item = item;
		createControls();
	}

	public static ReschemaView create(FocusableControl parent, ComboField item) {
		return new ReschemaView(parent, item);
	}

	private void createControls() {
		setLayout(new GridLayout(1, false));
		toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(new GridLayout(3, false));
		primaryAction = new Button(toolbar, SWT.PUSH);
		primaryAction.setText("Run");
		primaryAction.addListener(SWT.Selection, e -> run());
		secondaryAction = new Button(toolbar, SWT.PUSH);
		secondaryAction.setText("Edit");
		secondaryAction.addSelectionListener(new EditActionListener(this));
		removeAction = new Button(toolbar, SWT.PUSH);
		removeAction.setText("Remove");
		removeAction.addListener(SWT.Selection, e -> removeSelected());

		SashForm sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer = new TreeViewer(sash, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setContentProvider(new UnitListContentProvider());
		addColumn("Source", 350, new DelegatingStyledCellLabelProvider(new NodeLabelProvider(this)));
		addColumn("Targets", 250, new DelegatingStyledCellLabelProvider(new ConnectionSetLabelProvider(this)));
		addColumn("Scan", 200, new DescriptionLabelProvider(this));
		treeViewer.setInput(holders);
		selectionStateListener = new SelectionStateListener(this);
		treeViewer.getTree().addSelectionListener(selectionStateListener);
		treeViewer.addDoubleClickListener(e -> edit());

		resultsPanel = new ResultsPanel(this, sash, SWT.NONE);
		resultsPanel.setLayout(new FillLayout());
		sash.setWeights(new int[] { 1, 3 });
		selectionStateListener.widgetSelected(null);
	}

	private void addColumn(String title, int width, CellLabelProvider labelProvider) {
		TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labelProvider);
	}

	@Override
	public List<UnitTabHolder> getUnitHolders() {
		return holders;
	}

	/**
	 * Adds a unit for the collection that the wizard was finished on, writing to a new collection
	 * beside it, and opens it for editing.
	 */
	public void addUnit(UnitDialogInput.Result result, CollectionRef collection) {
		if (result == null) {
			return;
		}
		UUID connectionId = collection.connectionId();
		ConnectionNode source;
		if (result.isMerge()) {
			Document lookup = new Document("from", result.mergeCollection()).append("localField", result.localField())
					.append("foreignField", result.foreignField()).append("as", result.mergeCollection());
			source = new MergedCollectionNode(connectionId, collection.database(), collection.collection(), lookup);
		} else {
			source = new CollectionNode(connectionId, collection.database(), collection.collection());
		}
		ImportJob job = new ImportJob(source, result.scanConfig());
		CollectionKey target = new CollectionKey(connectionId, collection.database(), collection.collection() + TARGET_SUFFIX);
		job.getSchemasMap().put(target, new Unit(target));
		UnitTabHolder holder = new UnitTabHolder(job);
		holders.add(holder);
		treeViewer.refresh();
		closeEditor();
		openEditor(holder);
	}

	/** Whether the list of units is in use; while a unit is edited, only Done applies. */
	public boolean isSelectionMode() {
		return edited == null;
	}

	/** Opens the selected unit for editing, or closes the unit being edited. */
	public void edit() {
		if (edited != null) {
			closeEditor();
		} else {
			Object selected = treeViewer.getStructuredSelection().getFirstElement();
			if (selected instanceof UnitTabHolder) {
				openEditor((UnitTabHolder) selected);
			}
		}
		selectionStateListener.widgetSelected(null);
	}

	private void openEditor(UnitTabHolder holder) {
		edited = holder;
		SchemaTreeView editor = new SchemaTreeView(this, resultsPanel, holder, () -> treeViewer.refresh(holder));
		holder.setEditor(editor);
		DropTarget dropTarget = new DropTarget(editor.getTargetControl(), DND.DROP_COPY | DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropTarget.addDropListener(new DropHighlightListener(this, editor.getTargetControl(), data -> editor.dropFields(), resultsPanel));
		resultsPanel.layout(true);
		selectionStateListener.widgetSelected(null);
	}

	private void closeEditor() {
		if (edited == null) {
			return;
		}
		SchemaTreeView editor = edited.getEditor();
		if (editor != null && !editor.isDisposed()) {
			// Fields that were scanned or edited are applied to the unit when its editor closes.
			if (editor.schema.hasChildren()) {
				editor.toolbarAction();
			}
			editor.dispose();
		}
		edited.setEditor(null);
		edited = null;
		treeViewer.refresh();
	}

	private void removeSelected() {
		IStructuredSelection selection = treeViewer.getStructuredSelection();
		for (Object selected : selection.toList()) {
			if (selected == edited) {
				closeEditor();
			}
			holders.remove(selected);
		}
		treeViewer.refresh();
		selectionStateListener.widgetSelected(null);
	}

	/** Runs the selected units, or all of them when none is selected. */
	private void run() {
		List<ImportJob> jobs = new ArrayList<>();
		for (Object selected : treeViewer.getStructuredSelection().toList()) {
			jobs.add(((UnitTabHolder) selected).getUnit());
		}
		if (jobs.isEmpty()) {
			holders.forEach(h -> jobs.add(h.getUnit()));
		}
		if (jobs.isEmpty()) {
			return;
		}
		Logger.info("Running " + jobs.size() + " reschema units");
		TabOpener.getCurrent().exportUnitSet(new UnitSet(id, jobs), true);
	}

	/** Labels the actions after the mode and lays the toolbar out again. */
	public void updateToolbar() {
		if (isDisposed()) {
			return;
		}
		secondaryAction.setText(isSelectionMode() ? "Edit" : "Done");
		removeAction.setEnabled(isSelectionMode() && !treeViewer.getStructuredSelection().isEmpty());
		toolbar.layout(true);
	}

	/** Brings this tab to the front with the list of units focused. */
	public void activate() {
		if (item != null && !item.isDisposed()) {
			item.getParent().setSelection(item);
		}
		treeViewer.getTree().setFocus();
	}

	/** The units are a flat list. */
	private static class UnitListContentProvider extends ArrayContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider {
		@Override
		public Object[] getChildren(Object parent) {
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}
}
