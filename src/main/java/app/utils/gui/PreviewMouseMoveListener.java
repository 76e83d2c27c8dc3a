package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a hand cursor over a header preview label.
 */
class PreviewMouseMoveListener implements MouseMoveListener {
    final StyledPreview owner;

    PreviewMouseMoveListener(StyledPreview owner) {
        this.owner = owner;
    }

    @Override
    public void mouseMove(MouseEvent e) {
        Control control = (Control) e.widget;
        if (control.getCursor() == null) {
            control.setCursor(control.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        }
    }
}
