package app.utils.connman;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.Table;

/**
 * Sorts the rows of the connection check box table by the text they show in the column the user
 * sorted by, ignoring case.
 */
class ConnectionComparator implements Comparator<Object> {

    final ConnectionCheckboxTable owner;

    ConnectionComparator(ConnectionCheckboxTable owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Table table = owner.getTable();
        int column = table.indexOf(table.getSortColumn());
        CellLabelProvider provider = owner.getViewer().getLabelProvider(column);
        if (!(provider instanceof ColumnLabelProvider labels)) {
            return 0;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(labels.getText(o1)), String.valueOf(labels.getText(o2)));
    }
}
