package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;

/**
 * Shows the details of the last failed connectivity test.
 */
class ViewDetailsListener extends SelectionAdapter {
    final AdvancedOptionsPane pane;

    ViewDetailsListener(AdvancedOptionsPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pane.showErrorDetails(AppSettings.getInstance());
    }
}
