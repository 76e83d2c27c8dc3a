package t3.utils.history.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button of the preview's header: maximizes the table area.
 */
class ExpandButtonListener extends SelectionAdapter {

    final HistoryPanel panel;

    ExpandButtonListener(HistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.expand();
    }
}
