/*
 * On a mouse press over the popup's link, closes the LinkPopup and then runs its action.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseRunListener extends MouseAdapter {
    final Runnable action;
    final LinkPopup popup;

    MouseRunListener(LinkPopup popup, Runnable action) {
        this.popup = popup;
        this.action = action;
    }

    @Override
    public void mouseDown(MouseEvent event) {
        this.popup.runAndClose(this.action);
    }
}
