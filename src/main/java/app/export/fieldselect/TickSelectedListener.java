package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Ticks only the selected rows.
 */
class TickSelectedListener extends SelectionAdapter {

    final FieldSelectorPanel selector;

    TickSelectedListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        selector.setTicked(true);
    }

}
