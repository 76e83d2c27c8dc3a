/*
 * Selection handler that moves the owning PagingPanel back by asking it to show index - 1; it does
 * no bounds check of its own.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousIndexListener extends SelectionAdapter {

    final PagingPanel owner;

    PreviousIndexListener(PagingPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.showIndex(owner.index - 1);
    }
}
