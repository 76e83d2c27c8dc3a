/*
 * Selection handler that calls delete on the owning MappingListPanel for every press, without
 * reading the event.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {

    final MappingListPanel owner;

    DeleteSelectionListener(MappingListPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.delete();
    }
}
