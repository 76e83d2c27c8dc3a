/*
 * Resets a query panel's scan options: both option buttons are cleared and the scan kind is set to
 * collection scan. The controls are refreshed and relaid out before listeners are notified, so
 * they observe the reset state.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetScanListener extends SelectionAdapter {

    final QueryPanel searchPanel;

    ResetScanListener(QueryPanel searchPanel) {
        this.searchPanel = searchPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.searchPanel.firstOptionButton.setSelection(false);
        this.searchPanel.secondOptionButton.setSelection(false);
        this.searchPanel.scanKind = QueryHintType.COLLECTION_SCAN;
        this.searchPanel.updateScanControls();
        this.searchPanel.relayout();
        this.searchPanel.notifyChanged();
    }
}
