package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the export wizard for the collection tab's results when the tab's Export item is selected.
 */
class PanelSelectionListener extends SelectionAdapter {

    final CollectionTab2 panel;

    PanelSelectionListener(CollectionTab2 panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.panel.refreshView();
    }
}
