/*
 * Mouse handler that maximizes the history table area by calling the panel's expand on a double
 * click.
 */
package t3.utils.history.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HeaderDoubleClickListener extends MouseAdapter {
    
    final HistoryPanel panel;

    HeaderDoubleClickListener(HistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        panel.expand();
    }
}
