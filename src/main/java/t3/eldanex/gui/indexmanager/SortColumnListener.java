/*
 * Re-sorts the owning tab's tree by the column this listener was built with whenever that column
 * is selected.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class SortColumnListener extends SelectionAdapter {
    /**
     * Kept from construction, so the sort always uses this column regardless of which widget fired
     * the event.
     */
    final TreeColumn column;
    final IndexManagerTab outer;

    SortColumnListener(IndexManagerTab outer, TreeColumn column) {
        this.outer = outer;
        this.column = column;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        outer.sortByColumn(column);
    }
}
