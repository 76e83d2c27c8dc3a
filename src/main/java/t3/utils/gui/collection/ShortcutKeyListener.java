/*
 * Captures a shortcut for the key dialog. Each key press rebuilds owner.keyStroke from the event,
 * disables OK, and shows the formatted stroke once it is complete. A release with a complete
 * stroke re-enables OK and calls onShortcutCaptured.
 */
package t3.utils.gui.collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import t3.utils.keymap.KeyStrokeUtils;

class ShortcutKeyListener implements KeyListener {
    final KeyCaptureDialog owner;

    ShortcutKeyListener(KeyCaptureDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        this.owner.keyStroke = KeyStrokeUtils.fromEvent(e);
        this.owner.getButton(IDialogConstants.OK_ID).setEnabled(false);
        if (this.owner.keyStroke.isComplete()) {
            this.owner.shortcutText.setText(this.owner.keyStroke.format());
        }
    }

    public void keyReleased(KeyEvent e) {
        if (this.owner.keyStroke != null && this.owner.keyStroke.isComplete()) {
            this.owner.getButton(IDialogConstants.OK_ID).setEnabled(true);
            this.owner.onShortcutCaptured();
        }
    }
}
