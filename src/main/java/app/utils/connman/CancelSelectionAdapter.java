package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Default action of the progress row's cancel item: ends the row.
 */
class CancelSelectionAdapter extends SelectionAdapter {
    final ProgressToolbar owner;

    CancelSelectionAdapter(ProgressToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.finish();
    }
}
