/*
 * Menu handler that unticks the selected rows through setTicked(false), which also refreshes the
 * table and reports the new ticked names.
 */
package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UntickSelectedListener extends SelectionAdapter {

    final FieldSelectorPanel selector;

    UntickSelectedListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        selector.setTicked(false);
    }

}
