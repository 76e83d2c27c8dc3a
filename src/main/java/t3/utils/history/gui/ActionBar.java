package t3.utils.history.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Clicking the header shown above a maximized table brings the preview back.
 */
class ActionBar extends MouseAdapter {

    final HistoryPanel panel;

    ActionBar(HistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        panel.collapse();
    }
}
