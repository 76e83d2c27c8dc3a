/*
 * Forwards a selection on its widget to the owning tree view's deleteSelected method; the event's
 * contents are ignored.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteActionListener extends SelectionAdapter {

    final SchemaTreeView owner;

    DeleteActionListener(SchemaTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelected();
    }
}
