/*
 * Forwards a selection on its widget to the owning view's edit method; the event's contents are
 * ignored.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditActionListener extends SelectionAdapter {

    final ReschemaView owner;

    EditActionListener(ReschemaView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.edit();
    }
}
