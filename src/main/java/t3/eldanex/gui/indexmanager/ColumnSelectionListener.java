/*
 * Asks the owning tab to sort the index tree by one column whenever that column's header is
 * selected.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSelectionListener extends SelectionAdapter {
    /**
     * Fixed at construction, so every selection sorts by this same column rather than by the
     * event's source widget.
     */
    final TreeColumn column;
    final IndexManagerTab outer;

    ColumnSelectionListener(IndexManagerTab outer, TreeColumn column) {
        this.outer = outer;
        this.column = column;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        outer.sortByColumn(column);
    }
}
