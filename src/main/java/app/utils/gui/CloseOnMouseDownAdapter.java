/*
 * Closes the given tooltip on any mouse-down inside the widget it listens to.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;

class CloseOnMouseDownAdapter extends MouseAdapter {

    final Tooltip dialog;

    CloseOnMouseDownAdapter(Tooltip tooltip) {
        super();
        this.dialog = tooltip;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // The close is queued with asyncExec, so it runs after this mouse listener returns.
        Display.getCurrent().asyncExec(() -> dialog.close());
    }
}
