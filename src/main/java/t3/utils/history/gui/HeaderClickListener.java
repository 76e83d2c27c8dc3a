package t3.utils.history.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Clicking the label of the header shown above a maximized table brings the preview back.
 */
class HeaderClickListener extends MouseAdapter {

    final HistoryPanel panel;

    HeaderClickListener(HistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        panel.collapse();
    }
}
