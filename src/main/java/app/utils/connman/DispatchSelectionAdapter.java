/*
 * Selection handler that, on each selection, calls getContextConnection on the dialog it was built
 * with.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DispatchSelectionAdapter extends SelectionAdapter {
    final ConnectionManagerDialog target;

    DispatchSelectionAdapter(ConnectionManagerDialog d) {
        this.target = d;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        this.target.getContextConnection();
    }
}
