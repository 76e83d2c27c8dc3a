/*
 * Selection handler that calls undo on the owning MappingListPanel each time its widget is
 * selected, ignoring the event details.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoSelectionListener extends SelectionAdapter {

    final MappingListPanel owner;

    UndoSelectionListener(MappingListPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.undo();
    }
}
