/*
 * Toolbar handler that unticks every field in the owning FieldSelectorPanel, which then refreshes
 * the table and reports the now-empty ticked-name list.
 */
package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeselectAllListener extends SelectionAdapter {

    final FieldSelectorPanel selector;

    DeselectAllListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        selector.setAllChecked(false);
    }

}
