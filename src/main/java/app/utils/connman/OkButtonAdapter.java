package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the progress dialog when its OK button, enabled once the task has finished, is pressed.
 */
class OkButtonAdapter extends SelectionAdapter {

    final ProgressTrackerDialog owner;

    OkButtonAdapter(ProgressTrackerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.close();
    }
}
