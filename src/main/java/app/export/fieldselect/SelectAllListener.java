package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Ticks every field, selected or not.
 */
class SelectAllListener extends SelectionAdapter {

    final FieldSelectorPanel selector;

    SelectAllListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        selector.setAllChecked(true);
    }

}
