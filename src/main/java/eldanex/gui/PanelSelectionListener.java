package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Exports the collection tab's active editor when the tab's Export item is selected.
 */
class PanelSelectionListener extends SelectionAdapter {

    final CollectionTab2 panel;

    PanelSelectionListener(CollectionTab2 panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.panel.getAppWindow().exportActiveEditor();
    }
}
