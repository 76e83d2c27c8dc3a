/*
 * Composite that shows a list of ImportEntry objects in a five-column JFace table: source, target
 * database, target collection, insertion mode and data masking. The database, collection and mode
 * cells can be edited in place through editing supports that receive this table. The popup menu
 * applies a database, a collection or an insertion mode to the selected rows, and the mode items
 * go through the same EnumEditingSupport as in-cell edits. The popup is suppressed when no row is
 * selected, and a DeleteKeyListener is attached to the table.
 */
package t3.utils.export.importer;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.export.DuplicateMode;
import app.utils.gui.SelectionEditorActivationStrategy;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class JsonImportTable extends Composite
{
	/**
	 * Package-visible so that the editing supports and listeners built with this table can update
	 * rows through it.
	 */
	final TableViewer viewer;
	final Table t;
	/**
	 * Run by editing supports after an entry changes; DatabaseNameEditingSupport calls it only
	 * after a valid name is stored.
	 */
	final Runnable onEdited;
	final Runnable onRefresh;

	/**
	 * Kept in a field so that the popup's mode items reuse the column's setValue path instead of
	 * changing entries directly.
	 */
	private final EnumEditingSupport modeEditingSupport;

	/**
	 * Table of JSON import entries with a popup menu for setting the target
	 * database, collection and insertion mode of the selected items.
	 *
	 * @param onEdited Runnable called whenever some data is edited in list
	 */
	public JsonImportTable(Composite parent, List<ImportEntry> list,
			Runnable onEdited, Runnable onRefresh)
	{
		super(parent, SWT.NONE);
		// This grid layout is replaced further down in the constructor by a TableColumnLayout.
		this.setLayout(GridLayoutBuilder.create().build());
		this.onEdited = onEdited;
		this.onRefresh = onRefresh;

		this.t = (Table)WidgetFactory.tableFactory.createTable(this);
		this.t.setLayoutData(GridDataBuilder.create().fill(true, true).build());

		this.viewer = new TableViewer(t);

		SelectionEditorActivationStrategy activationSupport =
				new SelectionEditorActivationStrategy(this.viewer);

		// Cell editors open as the selection-based activation strategy decides; the editor feature
		// flags are passed as a raw int.
		TableViewerEditor.create(this.viewer, activationSupport, 40);

		TableColumn col1 = new TableColumn(t, SWT.NONE);
		col1.setText("JSON Source");
		TableViewerColumn tvc1 = new TableViewerColumn(viewer, col1);
		tvc1.setLabelProvider(new ImportEntryLabelProvider());
		// tvc1.getViewer() returns viewer itself, so every column enables tooltips on the same
		// viewer; the text comes from each label provider's getToolTipText.
		ColumnViewerToolTipSupport.enableFor(tvc1.getViewer());

		TableColumn col2 = new TableColumn(t, SWT.NONE);
		col2.setText("Target Database");
		TableViewerColumn tvc2 = new TableViewerColumn(viewer, col2);
		tvc2.setLabelProvider(new DatabaseNameLabelProvider());
		tvc2.setEditingSupport(new DatabaseNameEditingSupport(this));
		ColumnViewerToolTipSupport.enableFor(tvc2.getViewer());

		TableColumn col3 = new TableColumn(t, SWT.NONE);
		col3.setText("Target Collection");
		TableViewerColumn tvc3 = new TableViewerColumn(viewer, col3);
		tvc3.setLabelProvider(new TargetCollectionLabelProvider());
		tvc3.setEditingSupport(new CollectionNameEditingSupport(this));
		ColumnViewerToolTipSupport.enableFor(tvc3.getViewer());

		TableColumn col4 = new TableColumn(t, SWT.NONE);
		col4.setText("Insertion mode");
		TableViewerColumn tvc4 = new TableViewerColumn(viewer, col4);
		tvc4.setLabelProvider(new InsertionModeLabelProvider());
		modeEditingSupport = new EnumEditingSupport(this);
		tvc4.setEditingSupport(modeEditingSupport);
		ColumnViewerToolTipSupport.enableFor(tvc4.getViewer());

		TableColumn col5 = new TableColumn(t, SWT.NONE);
		col5.setText("Data masking");
		TableViewerColumn tvc5 = new TableViewerColumn(viewer, col5);
		tvc5.setLabelProvider(new MaskedFieldsLabelProvider());
		ColumnViewerToolTipSupport.enableFor(tvc5.getViewer());

		// Equal weights of 4 split the width evenly across the five columns, giving each about 200
		// pixels in a table 1000 pixels wide.
		TableColumnLayout tcl = new TableColumnLayout();
		tcl.setColumnData(col1, new ColumnWeightData(4));
		tcl.setColumnData(col2, new ColumnWeightData(4));
		tcl.setColumnData(col3, new ColumnWeightData(4));
		tcl.setColumnData(col4, new ColumnWeightData(4));
		tcl.setColumnData(col5, new ColumnWeightData(4));
		// A TableColumnLayout goes on the table's parent; this composite holds only t, and the
		// layout resizes the columns with it.
		this.setLayout(tcl);

		viewer.setContentProvider(new JsonImportContentProvider());

		// The caller's list is the input, and JsonImportContentProvider decides how it becomes
		// rows.
		viewer.setInput(list);

		createContextMenu();
		installListeners();

		t.pack();
	}

	/**
	 * Creates the popup menu handling «target database selection»,
	 * «target collection selection» and «insertion mode selection».
	 */
	private void createContextMenu()
	{
		// The popup belongs to the table widget, and the MenuDetect listener cancels it while
		// nothing is selected.
		Menu pop = new Menu(this.t);

		MenuItem df = new MenuItem(pop, SWT.NONE);
		df.setText("Set Target Database...");
		df.addSelectionListener(new TargetDatabaseListener(this));

		MenuItem cf = new MenuItem(pop, SWT.NONE);
		cf.setText("Set Target Collection...");
		cf.addSelectionListener(new TargetCollectionListener(this));

		// CASCADE makes this item open the insertModes submenu instead of acting itself.
		MenuItem im = new MenuItem(pop, SWT.CASCADE);
		im.setText("Set Insertion Mode...");

		Menu insertModes = new Menu(pop);
		// One item per DuplicateMode, labelled with its long description, so a new constant gets a
		// menu entry without any other change.
		for (DuplicateMode inMode : DuplicateMode.values())
		{
			MenuItem insertMode = new MenuItem(insertModes, SWT.NONE);
			insertMode.setText(inMode.toLongDescription());
			bindModeItem(insertMode, inMode);
			if (inMode == DuplicateMode.OVERWRITE_EXISTING)
			{
				insertMode.setSelection(true);
			}
		}

		im.setMenu(insertModes);

		this.t.setMenu(pop);
	}

	/**
	 * Applies inMode to every selected row through modeEditingSupport.setValue, so each change
	 * follows the same path as an edit in the mode column.
	 */
	private void bindModeItem(MenuItem item, DuplicateMode inMode)
	{
		item.addListener(SWT.Selection, e ->
		{
			for (TableItem selection : this.t.getSelection())
			{
				Object data = selection.getData();
				// Rows whose data is not an ImportEntry are logged and skipped; the other selected
				// rows still receive the mode.
				if (!(data instanceof ImportEntry))
				{
					Logger.warn("data of selected TableItem is not an "
							+ "instance of JSONImportTableEntry\n"
							+ "data: %s\tdata class: %s", data, data.getClass());
					continue;
				}
				this.modeEditingSupport.setValue(data, inMode);
			}
		});
	}

	private void installListeners()
	{
		// Setting doit to false cancels the popup, so the menu's actions never run on an empty
		// selection.
		this.t.addListener(SWT.MenuDetect, e ->
		{
			if (this.t.getSelectionCount() == 0)
			{
				e.doit = false;
			}
		});

		this.t.addKeyListener(new DeleteKeyListener(this));
	}

	public void refresh()
	{
		this.viewer.refresh();
	}

	/**
	 * Tests each row's ImportEntry against condition and replaces the whole selection with the
	 * matching items; if it is true for rows 0 and 2, exactly those two are selected, and if
	 * nothing matches, the selection is cleared.
	 */
	public void selectMatching(Predicate condition)
	{
		this.t.setSelection(Arrays.stream(this.t.getItems())
				.filter(item -> condition.test((ImportEntry)item.getData()))
				.collect(Collectors.toList())
				.toArray(new TableItem[0]));
	}

	/**
	 * Wraps the SWT selection indices as a fixed-size List of Integer, which is empty when nothing
	 * is selected; JsonPreviewCallback compares its first element with its own index.
	 */
	public List getSelectedIndices()
	{
		return Ints.asList(t.getSelectionIndices());
	}

	public void addSelectionListener(ISelectionChangedListener listener)
	{
		viewer.addSelectionChangedListener(listener);
	}
}
