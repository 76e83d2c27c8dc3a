/*
 * Builds the data masking units panel. It has a source row and a target row, where a connection
 * can be picked, created or dropped, and a checkbox table listing the tab's masking units. The
 * widgets and content pieces it creates are stored in fields of the owning tab, and the tab's
 * other code uses them there. setupTable must assign tab.unitsViewer before the constructor adds
 * its selection listener. That listener then switches the tab's edit and remove buttons on or off.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import eldanex.gui.ConnectionTarget;
import eldanex.gui.DragAndDropComposite;
import eldanex.gui.TabOpener;
import app.utils.connman.ConnectionManager;
import t3.utils.state.DocumentNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ItemHandler;

public final class DataMaskingUnitsPanel extends ItemHandler {

	// state
	List units;
	
	final DataMaskingTab tab;
	
	public DataMaskingUnitsPanel(DataMaskingTab dataTab, Composite parent) {
		super( parent, SWT.NONE );
		tab = dataTab;
		setLayout(GridLayoutBuilder.create().build());
		
		// source / target connections
		Composite connections = new Composite(this, SWT.NONE);
		connections.setLayout(GridLayoutBuilder.create().numColumns( 2 ).margins(5, 5).build());
		connections.setLayoutData(GridDataBuilder.create().grab(true,  false).align(SWT.FILL, SWT.FILL).build());
		
		// source
		Composite sourceRow = new Composite(connections, SWT.NONE);
		sourceRow.setLayout(GridLayoutBuilder.create().numColumns(2).build());
		sourceRow.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		
		new Label(sourceRow, SWT.NONE).setText("Source Connection: ");
		tab.sourceContent = new SourceContent(this, dataTab);
		// The row opens in change mode only if the tab has a source connection that
		// ConnectionManager can still find by id. Otherwise it opens in select mode.
		tab.sourceComposite = new DragAndDropComposite(sourceRow, 
				dataTab.getSourceConnection() != null && ConnectionManager.getInstance().findConnection(dataTab.getSourceConnection().getId()) != null ? ConnectionTarget.CHANGE_SOURCE : ConnectionTarget.SELECT_SOURCE, 
				() -> {
					var c = tab.getSourceConnection();
					// A connection that has been removed from ConnectionManager shows the prompt
					// text instead of a stale name.
					if(c!=null && ConnectionManager.getInstance().findConnection(c.getId())!= null)
						return new StyledString(c.getInfo().getName());
					else
						return new StyledString("Select source connection");
				},
				() -> {
					// openNewConnection may return null, for example when the picker is cancelled,
					// and then the current source is kept.
					var c = TabOpener.getCurrent().getMongoService().openNewConnection(false);
					if(c!=null) tab.setSourceConnection(c);
				}, (Consumer<Object>) o -> { List l = (List) o;
					if(l.size()==1) {
						ConnectionNode2 node = (ConnectionNode2) l.get(0);
						if(node instanceof ConnectionNode) {							
							var c = node.getConnection();
							tab.setSourceConnection(c);
						}
					}
			});
		
		tab.sourceComposite.setContentPiece(tab.sourceContent);
		
		// target
		Composite targetRow = new Composite(connections, SWT.NONE);
		targetRow.setLayout(GridLayoutBuilder.create().numColumns(2).build());
		targetRow.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		
		new Label(targetRow, SWT.NONE).setText("Target Connection: ");
		tab.targetContent = new CancelListener(this, dataTab);
		// Same rule as for the source row, but this lookup uses getTargetConnectionId rather than
		// the connection's getId.
		tab.targetComposite = new DragAndDropComposite(targetRow, 
				dataTab.getTargetConnection() != null && ConnectionManager.getInstance().findConnection(dataTab.getTargetConnectionId()) != null ? ConnectionTarget.CHANGE_TARGET : ConnectionTarget.SELECT_TARGET, 				
				() -> {
					var c = tab.getTargetConnection();
					if(c!=null && ConnectionManager.getInstance().findConnection(c.getId())!= null)
						return new StyledString(c.getInfo().getName());
					else
						return new StyledString("Select target connection");
				},
				() -> {
					var c = TabOpener.getCurrent().getMongoService().openNewConnection(false);
					// As with the source, a null result from openNewConnection keeps the current
					// target.
					if(c!=null) tab.setTargetConnection(c);
				},
				(Consumer<Object>) o -> { List l = (List) o;
					// The same single-ConnectionNode drop rule as for the source applies.
					if(l.size()==1) {
						ConnectionNode2 node = (ConnectionNode2) l.get(0);
						if(node instanceof ConnectionNode) {							
							var c = node.getConnection();
							tab.setTargetConnection(c);
						}
					}
				});
			
		tab.targetComposite.setContentPiece(tab.targetContent);
		
		WidgetUtils.applyLayoutDefaults(this);
		
		// content
		Composite content = new Composite(this, SWT.NONE);
		content.setLayout(GridLayoutBuilder.create().margins(5, 5).build());		
		content.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		Label l = new Label(content, SWT.NONE);
		l.setText("Data Masking Units");
		l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		new Label(content, SWT.NONE).setText("Add or edit units from the toolbar, or drag and drop collections from the connection tree");
		
		// setup unit table
		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(GridDataBuilder.create().grab(true,  true).build());
		tableComposite.setLayout(GridLayoutBuilder.create().build());
	
		setupTable(tableComposite);
		
		// Edit and remove are enabled only while at least one unit is selected.
		tab.unitsViewer.addSelectionChangedListener(e -> {
			boolean selected = !tab.getSelectedUnits().isEmpty();
			tab.editButton.setEnabled(selected);
			tab.removeButton.setEnabled(selected);
		});
	}
	
	/**
	 * Setup table
	 * @param parent
	 */
	private void setupTable(Composite parent) {
		Table table = WidgetFactory.tableBuilder.create(parent);
		
		tab.unitsViewer = new CheckboxTableViewer(table);
		tab.unitsViewer.setCheckStateProvider(new UnitCheckStateProvider(this));
		// Ticking a row writes the new state into its DataMaskingModel, redraws the table and lets
		// the tab recompute its state. Events for elements that are not DataMaskingModel are
		// ignored.
		tab.unitsViewer.addCheckStateListener(e -> {
			Object a = e.getElement();
			if(a instanceof DataMaskingModel) {				
				((DataMaskingModel) a).setEnabled(e.getChecked());
				tab.unitsViewer.refresh();
				tab.updateState();
			}
		});
		
		TableColumn unitTableColumn = new TableColumn(table, SWT.NONE);
		unitTableColumn.setText("Enabled");
		new TableViewerColumn(tab.unitsViewer, unitTableColumn).setLabelProvider(new EnabledLabelProvider(this));
		
		unitTableColumn = new TableColumn(table, SWT.NONE);
		unitTableColumn.setText("Unit #");
		new TableViewerColumn(tab.unitsViewer, unitTableColumn).setLabelProvider(new DelegatingStyledCellLabelProvider(new ConnectionSelectedAction(this)));
	
		unitTableColumn = new TableColumn(table, SWT.NONE);
		unitTableColumn.setText("Source database");
		new TableViewerColumn(tab.unitsViewer, unitTableColumn).setLabelProvider(new DelegatingStyledCellLabelProvider(new AppHolder(this)));
	
		unitTableColumn = new TableColumn(table, SWT.NONE);
		unitTableColumn.setText("Source collection");
		new TableViewerColumn(tab.unitsViewer, unitTableColumn).setLabelProvider(new DelegatingStyledCellLabelProvider(new DescriptionLabelProvider(this)));
	
		unitTableColumn = new TableColumn(table, SWT.NONE);
		unitTableColumn.setText("Target database");
		new TableViewerColumn(tab.unitsViewer, unitTableColumn).setLabelProvider(new DelegatingStyledCellLabelProvider(new NameLabelProvider(this)));
		
		unitTableColumn = new TableColumn(table, SWT.NONE);
		unitTableColumn.setText("Target collection");
		new TableViewerColumn(tab.unitsViewer, unitTableColumn).setLabelProvider(new DelegatingStyledCellLabelProvider(new TargetCollectionLabelProvider(this)));
		
		
		unitTableColumn = new TableColumn(table, SWT.NONE);
		unitTableColumn.setText("Configuration Summary");
		new TableViewerColumn(tab.unitsViewer, unitTableColumn).setLabelProvider(new DelegatingStyledCellLabelProvider(new SummaryLabelProvider(this)));
	
		
		TableColumnLayout layout = new TableColumnLayout();
		// getColumn indexes follow the order in which the columns were created above. The weights
		// total 39, so Enabled and Unit # each get 2/39 of the width (about 5%) and each of the
		// other five columns gets 7/39 (about 18%).
		layout.setColumnData(table.getColumn(0), new ColumnWeightData(2));
		layout.setColumnData(table.getColumn(1), new ColumnWeightData(2));
		layout.setColumnData(table.getColumn(2), new ColumnWeightData(7));
		layout.setColumnData(table.getColumn(3), new ColumnWeightData(7));
		layout.setColumnData(table.getColumn(4), new ColumnWeightData(7));
		layout.setColumnData(table.getColumn(5), new ColumnWeightData(7));
		layout.setColumnData(table.getColumn(6), new ColumnWeightData(7));
	
		// TableColumnLayout is set on the table's parent composite, not on the table, so the
		// weights above take effect through parent.
		parent.setLayout(layout);
	
		tab.unitsViewer.getTable().setHeaderVisible(true);
		tab.unitsViewer.getTable().setLinesVisible(false);
	
		// A double click has the same effect as the edit action on the current selection.
		tab.unitsViewer.addDoubleClickListener(e -> {
			tab.editSelected();
		});
	
	
		// The viewer input must be a List; the tab's units are shown in list order.
		tab.unitsViewer.setContentProvider((IStructuredContentProvider) o -> ((List) o).toArray());
		
		// The viewer shows the list object that the tab's maskingUnits returns. Later changes to
		// that list appear only after the viewer is refreshed.
		tab.unitsViewer.setInput(tab.maskingUnits.getUnits());

		setupDragAndDrop();
		
		setupContextMenu();
	}

	/**
	 * setup context menu
	 */
	private void setupContextMenu() {
	   Table t = tab.unitsViewer.getTable();
	   
	   Menu contextMenu = new Menu(t);
	   t.setMenu(contextMenu);
	   // The menu starts empty. ContextMenuListener is given the menu and is notified when the
	   // menu is shown or hidden.
	   contextMenu.addMenuListener(new ContextMenuListener(this, contextMenu));
	}

	/**
	 * setup drag and drop options
	 */
	private void setupDragAndDrop() {
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

		// Drag and drop both use DROP_MOVE with text transfer only, so a drop is accepted only
		// when its data offers text.
		tab.unitsViewer.addDragSupport(DND.DROP_MOVE, types, new UnitDragListener(this));
		tab.unitsViewer.addDropSupport(DND.DROP_MOVE, types, new DataMaskingDropAdapter(this, tab.unitsViewer));
	}

	@Override
	public DocumentNode getLayoutState() {
		// Each call builds a new UnitsDocumentNode for this panel.
		return new UnitsDocumentNode(this);
	}

}
