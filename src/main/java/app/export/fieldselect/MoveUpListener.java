package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection event moves the selected fields up one place.
 */
class MoveUpListener extends SelectionAdapter {

    final FieldSelectorPanel selector;

    MoveUpListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        selector.moveSelectedUp();
    }

}
