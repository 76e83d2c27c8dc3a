/*
 * Double-click handler on the preview title label; it calls the panel's expand to maximize the
 * table.
 */
package t3.utils.history.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class LabelDoubleClickListener extends MouseAdapter {

    final HistoryPanel panel;

    LabelDoubleClickListener(HistoryPanel panel) {
        this.panel = panel;
    }
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        panel.expand();
    }
}
