/*
 * Sorts the owning tab's tree by a single column when that column is selected, by handing the
 * column to sortByColumn.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSortListener extends SelectionAdapter {
    /**
     * Set once in the constructor, so each listener instance is tied to exactly one tree column.
     */
    final TreeColumn column;
    final IndexManagerTab outer;

    ColumnSortListener(IndexManagerTab outer, TreeColumn column) {
        this.outer = outer;
        this.column = column;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        outer.sortByColumn(column);
    }

}
