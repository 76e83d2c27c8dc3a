/*
 * Builds a filterable checkbox table of connections with a checkbox column plus name, server,
 * security and path columns. Each column is rendered by a label provider that holds a
 * back-reference to this table. Check states live in checkedStates: setChecked puts entries, while
 * the check-state listener only replaces existing ones. Rows matched by the optional RowFilter are
 * underlined while they are painted, and clicking column headers sorts through
 * ConnectionComparator.
 */
package app.utils.connman;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.FilterableTableComposite;
import t3.utils.keys.KeyBindings;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.table.ColumnComparator;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ConnectionCheckboxTable extends FilterableTableComposite {

    /**
     * When null, no row is underlined. The field is read on every paint event, so changing it
     * affects the next repaint.
     */
    private RowFilter filter;
    StringConverter selectionHandler;
    boolean enabled = true;
    Function nameMapper;
    /**
     * The LinkedHashMap keeps check states in the order the elements were first put.
     */
    Map<CollectionNames, Boolean> checkedStates = new LinkedHashMap<>();
    /**
     * Null until setCheckedList is called.
     */
    Map<CollectionNames, ConnectionUri> checkedMap;

    public ConnectionCheckboxTable(Composite parent) {
        super(parent);
    }

    public ConnectionCheckboxTable(Composite parent, boolean filter) {
        super(parent, filter);
    }

    public ConnectionCheckboxTable(Composite parent, boolean control, boolean filter, boolean eagerFilter) {
        super(parent, control, filter, eagerFilter);
    }

    public void setFilter(RowFilter filter) {
        this.filter = filter;
    }

    public void setSelectionHandler(StringConverter selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    /**
     * Returns quietly when the composite or its table is disposed or the viewer was never created,
     * so it can be called after the dialog closes.
     */
    public void refreshView() {
        if (isDisposed()) {
            return;
        }

        if (viewer != null && !table.isDisposed()) {
            viewer.refresh();
        }
    }

    public void setNameMapper(Function nameMapper) {
        this.nameMapper = nameMapper;
    }

    /**
     * Collectors.toMap throws IllegalStateException when two pairs share a key and
     * NullPointerException on a null value. Each call replaces the previous map.
     */
    public void setCheckedList(List<Pair<CollectionNames, ConnectionUri>> checkedUuidsList) {
        checkedMap = checkedUuidsList.stream().collect(Collectors.toMap(Pair::getKey, Pair::getValue));
    }

    @Override
    protected void createContent(Composite parent, boolean compact) {
        // The compact flag only picks the check-table style. Either way, the created control is
        // cast to Table.
        if (compact) {
            table = (Table) WidgetFactory.COMPACT_CHECK_TABLE.create(parent);
        } else {
            table = (Table) WidgetFactory.CHECK_TABLE.create(parent);
        }

        viewer = new CheckboxTableViewer(table);

        viewer.setCheckStateProvider(new CheckedStateProvider(this));
        // replace updates only keys already in the map, so toggling a row never registered through
        // setChecked leaves the map unchanged. The cast assumes every row is a CollectionNames.
        viewer.addCheckStateListener(evt -> {
            Object element = evt.getElement();
            boolean checked = evt.getChecked();
            checkedStates.replace((CollectionNames) element, checked);
        });

        // The first column holds only the checkbox and has no header text.
        TableColumn checkboxCol = new TableColumn(table, SWT.NONE);
        TableColumn nameCol = new TableColumn(table, SWT.NONE);
        nameCol.setText("Name");
        TableColumn serverCol = new TableColumn(table, SWT.NONE);
        serverCol.setText("DB Server");
        TableColumn securityCol = new TableColumn(table, SWT.NONE);
        securityCol.setText("Security");
        TableColumn pathCol = new TableColumn(table, SWT.NONE);
        pathCol.setText("Path");

        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        // Weights are ratios over their sum of 2+20+15+25+30 = 92. For example, the path column
        // gets 30/92 of the width, about a third.
        tableColumnLayout.setColumnData(checkboxCol, new ColumnWeightData((table.getStyle() & SWT.CHECK) > 0 ? 2 : 2));
        tableColumnLayout.setColumnData(nameCol, new ColumnWeightData(20));
        tableColumnLayout.setColumnData(serverCol, new ColumnWeightData(15));
        tableColumnLayout.setColumnData(securityCol, new ColumnWeightData(25));
        tableColumnLayout.setColumnData(pathCol, new ColumnWeightData(30));

        // The viewer's input must therefore be an array or a Collection.
        viewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn checkboxTVC = new TableViewerColumn(viewer, checkboxCol);
        TableViewerColumn nameTVC = new TableViewerColumn(viewer, nameCol);
        TableViewerColumn serverTVC = new TableViewerColumn(viewer, serverCol);
        TableViewerColumn securityTVC = new TableViewerColumn(viewer, securityCol);
        TableViewerColumn pathTVC = new TableViewerColumn(viewer, pathCol);

        checkboxTVC.setLabelProvider(new ImportContext(this));
        nameTVC.setLabelProvider(new ConnectionLabelProvider2(this));
        serverTVC.setLabelProvider(new CollectionSupplier(this));
        securityTVC.setLabelProvider(new SecurityLabelProvider(this));
        pathTVC.setLabelProvider(new PathLabelProvider(this));

        // underline the rows matched by the filter
        table.addListener(SWT.PaintItem, event -> {
            TableItem item = (TableItem) event.item;
            Object data = item.getData();
            if (filter != null && filter.matches(data)) {
                // event.index is the column being painted, so each cell is underlined at the row's
                // bottom edge across that column's full width.
                int column = event.index;
                int width = table.getColumn(column).getWidth();

                // The GC's line width is saved and restored so later drawing keeps its earlier
                // width. The temporary width is scaled for display density.
                int lineWidth = event.gc.getLineWidth();
                event.gc.setLineWidth(WidgetUtils.scale(4));
                event.gc.drawLine(event.x, event.y + event.height, event.x + width, event.y + event.height);
                event.gc.setLineWidth(lineWidth);
            }
        });

        // The comparator instance is not kept here; it is created for its hookup to the viewer.
        new ColumnComparator(viewer, new ConnectionComparator(this));

        // A TableColumnLayout works only as the layout of the table's parent composite.
        parent.setLayout(tableColumnLayout);

        bindSelectAll();
    }

    @Override
    protected void bindSelectAll() {
        KeyBindings commands = new KeyBindings();
        commands.onCommand(CommandId.GENERAL_SELECT_ALL)
                .perform(() -> table.selectAll());
        KeyListenerFactory.install(getTable(), commands);
    }

    public void setSelectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Unlike the check listener, put also adds elements not yet in the map. Call it for a row
     * before its box is toggled so the toggle is recorded.
     */
    public void setChecked(CollectionNames element, boolean checked) {
        checkedStates.put(element, checked);
    }

    /**
     * Returns the live map, not a copy, so callers see later toggles and their own edits change
     * this table's map.
     */
    public Map<CollectionNames, Boolean> getCheckedStates() {
        return checkedStates;
    }
}
