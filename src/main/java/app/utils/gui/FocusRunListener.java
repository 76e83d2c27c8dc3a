/*
 * When the popup's link gains focus, closes the LinkPopup and then runs its action.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRunListener extends FocusAdapter {
    final Runnable action;
    final LinkPopup popup;

    FocusRunListener(LinkPopup popup, Runnable action) {
        this.popup = popup;
        this.action = action;
    }

    @Override
    public void focusGained(FocusEvent event) {
        this.popup.runAndClose(this.action);
    }
}
