package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Closes the tooltip when the mouse leaves its shell for somewhere other than the tooltip or the
 * control it belongs to.
 */
class ShellMouseTrackHandler extends MouseTrackAdapter {
    final Tooltip owner;
    final Control control;

    ShellMouseTrackHandler(Tooltip owner, Control control) {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public void mouseExit(MouseEvent e) {
        // The cursor control is only known once the exit event is processed.
        Display.getCurrent().asyncExec(() -> {
            if (owner.isDisposed() || owner.isMouseOver()) {
                return;
            }
            Control cursor = Display.getCurrent().getCursorControl();
            if (control == null || control.isDisposed() || cursor != control) {
                owner.close();
            }
        });
    }
}
