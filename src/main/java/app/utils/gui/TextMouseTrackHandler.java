package app.utils.gui;

import org.eclipse.swt.widgets.Control;

/**
 * Closes the tooltip when the mouse leaves its text for somewhere other than the tooltip or the
 * control it belongs to.
 */
class TextMouseTrackHandler extends ShellMouseTrackHandler {

    TextMouseTrackHandler(Tooltip owner, Control control) {
        super(owner, control);
    }
}
