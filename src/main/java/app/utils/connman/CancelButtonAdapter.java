package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the progress dialog's cancel callbacks when its Cancel button is pressed.
 */
class CancelButtonAdapter extends SelectionAdapter {
    final ProgressTrackerDialog owner;

    CancelButtonAdapter(ProgressTrackerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cancelCallbacks.forEach(Task::run);
    }
}
