/*
 * Closes the given tooltip popup as soon as a mouse button is pressed on the control this listener
 * is attached to.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DisposeOnMouseDownListener extends MouseAdapter {

    final ToolTipPopup popup;

    DisposeOnMouseDownListener(ToolTipPopup popup) {
        this.popup = popup;
    }

    public void mouseDown(MouseEvent event) {
        this.popup.dispose();
    }
}
