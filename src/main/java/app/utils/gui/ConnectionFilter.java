package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the link popup and runs its action when the link is selected.
 */
class ConnectionFilter extends SelectionAdapter {
    final LinkPopup owner;
    final Runnable action;

    ConnectionFilter(LinkPopup owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.runAndClose(action);
    }
}
