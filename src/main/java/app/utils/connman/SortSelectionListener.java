package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts a connection tree by the clicked column header; a second click on the same column reverses
 * the direction. The new sort is saved.
 */
class SortSelectionListener extends SelectionAdapter {

    final AbstractConnectionTree owner;
    final SortColumn2 proposed;
    final TreeColumn column;

    SortSelectionListener(AbstractConnectionTree owner, SortColumn2 proposed, TreeColumn column) {
        this.owner = owner;
        this.proposed = proposed;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final WindowHost sortState = owner.sortState;
        if (sortState.column == proposed) {
            sortState.direction = sortState.direction == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            sortState.column = proposed;
            sortState.direction = SWT.UP;
        }
        owner.getTree().setSortColumn(column);
        owner.getTree().setSortDirection(sortState.direction);
        owner.getViewer().refresh();
        owner.saveSortState();
    }
}
