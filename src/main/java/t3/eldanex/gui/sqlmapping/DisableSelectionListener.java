/*
 * Selection handler that deactivates the owning PagingPanel by calling setActive(false) whenever
 * its widget is selected.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableSelectionListener extends SelectionAdapter {

    final PagingPanel owner;

    DisableSelectionListener(PagingPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.setActive(false);
    }
}
