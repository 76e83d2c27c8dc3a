package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Closes the tooltip when its refresh link loses focus while the mouse is not over the tooltip.
 */
class RefreshLinkFocusHandler extends FocusAdapter {
    final Tooltip owner;

    RefreshLinkFocusHandler(Tooltip owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        Display.getCurrent().asyncExec(() -> {
            if (!owner.isDisposed() && !owner.isMouseOver()) {
                owner.close();
            }
        });
    }
}
