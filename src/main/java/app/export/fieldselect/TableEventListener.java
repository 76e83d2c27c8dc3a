package app.export.fieldselect;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Keeps the platform's hover highlight off the field rows, so that only the selection and the
 * focused cell are painted.
 */
class TableEventListener implements Listener {

    final FieldSelectorPanel selector;

    TableEventListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void handleEvent(Event event) {
        event.detail &= ~SWT.HOT;
    }

}
