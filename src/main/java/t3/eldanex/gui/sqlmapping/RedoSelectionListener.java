/*
 * Selection handler that calls redo on the owning MappingSelectionPanel each time its widget is
 * selected, ignoring the event details.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedoSelectionListener extends SelectionAdapter {

    final MappingSelectionPanel owner;

    RedoSelectionListener(MappingSelectionPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.redo();
    }
}
