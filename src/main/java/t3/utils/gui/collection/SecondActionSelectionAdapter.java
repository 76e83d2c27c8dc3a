package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the License Manager connectivity test with the entered proxy settings.
 */
class SecondActionSelectionAdapter extends SelectionAdapter {
    final AdvancedOptionsPane pane;

    SecondActionSelectionAdapter(AdvancedOptionsPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pane.testConnectivity();
    }
}
