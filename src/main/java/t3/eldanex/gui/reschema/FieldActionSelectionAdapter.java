/*
 * On each selection, calls activate on the target of the unit context menu it was given; the
 * event's contents are unused.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldActionSelectionAdapter extends SelectionAdapter {

    final UnitContextMenu field;

    FieldActionSelectionAdapter(UnitContextMenu field) {
        this.field = field;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
       field.target.activate();
    }
}
