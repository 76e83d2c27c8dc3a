package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the details pane of a progress dialog.
 */
class DetailsButtonAdapter extends SelectionAdapter {
    final ProgressTrackerDialog owner;

    DetailsButtonAdapter(ProgressTrackerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // setDetailsHidden(true) shows the pane, so a hidden pane is shown and a shown one hidden.
        owner.setDetailsHidden(!owner.detailsPane.isVisible());
    }
}
