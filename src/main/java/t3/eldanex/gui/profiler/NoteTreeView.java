package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the rows of the shown page by the clicked column, toggling between ascending and
 * descending on each click of the same column.
 */
class NoteTreeView extends SelectionAdapter {

    final DocumentsPanel panel;

    NoteTreeView(DocumentsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        TableColumn column = (TableColumn) e.widget;
        Table table = column.getParent();
        if (null == panel.currentRows || null == panel.tableViewer) {
            return;
        }

        int direction = table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
        CellLabelProvider provider = panel.tableViewer.getLabelProvider(table.indexOf(column));
        if (!(provider instanceof FieldLabelProvider fieldProvider)) {
            return;
        }

        Comparator<Object> order = Comparator.nullsFirst(NoteTreeView::compareValues);
        List<Object> rows = new ArrayList<>(panel.currentRows);
        rows.sort((a, b) -> order.compare(fieldProvider.getValue(a), fieldProvider.getValue(b)));
        if (direction == SWT.DOWN) {
            java.util.Collections.reverse(rows);
        }

        panel.currentRows = rows;
        table.setSortColumn(column);
        table.setSortDirection(direction);
        panel.tableViewer.setInput(rows);
        panel.tableViewer.refresh();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y) {
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Comparable x && a.getClass() == b.getClass()) {
            return x.compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
