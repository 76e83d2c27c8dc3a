/*
 * Control adapter bound to one query results dialog.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Notifies the dialog when the control is resized.
 */
class ResizeListener extends ControlAdapter {

    final QueryResultsDialog dialog;

    ResizeListener(QueryResultsDialog queryResultsDialog) {
        this.dialog = queryResultsDialog;
    }

    /** {@inheritDoc} */
    @Override public void controlResized(ControlEvent e) {
        // No event details are passed on, so the dialog has to read any new size from its own
        // widgets.
        dialog.handleResize();
    }
}
