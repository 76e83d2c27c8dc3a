package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the connection node's execute when selected.
 */
class PanelSelectionListener extends SelectionAdapter {

    final ConnectionNode panel;

    PanelSelectionListener(ConnectionNode panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.panel.execute();
    }
}
