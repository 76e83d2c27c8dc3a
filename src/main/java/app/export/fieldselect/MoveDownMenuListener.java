package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The menu's move-down item moves the selected fields down one place.
 */
class MoveDownMenuListener extends SelectionAdapter {

    final FieldSelectorPanel selector;

    MoveDownMenuListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        selector.moveSelectedDown();
    }

}
