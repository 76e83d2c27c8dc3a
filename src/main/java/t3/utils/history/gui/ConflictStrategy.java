package t3.utils.history.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button of the header above a maximized table: brings the preview back.
 */
class ConflictStrategy extends SelectionAdapter {

    final HistoryPanel panel;

    ConflictStrategy(HistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.collapse();
    }
}
