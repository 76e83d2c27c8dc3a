/*
 * Selection handler that forwards each press to the owning MappingSelectionPanel's clearSelection
 * and keeps no state of its own.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

    final MappingSelectionPanel owner;

    ClearSelectionListener(MappingSelectionPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.clearSelection();
    }
}
