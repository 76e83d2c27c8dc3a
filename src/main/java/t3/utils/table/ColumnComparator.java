package t3.utils.table;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table viewer with the given comparator when a column header is clicked; clicking the sorted column again
 * reverses the order. The comparator can read the table's sort column to know which column to compare.
 */
public class ColumnComparator extends ViewerComparator
{
    private final Comparator comparator;

    public ColumnComparator(TableViewer viewer, Comparator comparator)
    {
        this.comparator = comparator;
        Table table = viewer.getTable();
        for (TableColumn column : table.getColumns()) {
            column.addListener(SWT.Selection, e -> {
                boolean same = table.getSortColumn() == column;
                table.setSortColumn(column);
                table.setSortDirection(same && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
                viewer.refresh();
            });
        }
        viewer.setComparator(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        Table table = (Table) viewer.getControl();
        if (table.getSortColumn() == null) {
            return 0;
        }
        int result = comparator.compare(e1, e2);
        return table.getSortDirection() == SWT.DOWN ? -result : result;
    }
}
