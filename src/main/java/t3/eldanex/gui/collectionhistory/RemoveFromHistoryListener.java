/*
 * Menu listener for Remove from history: goes through the holder to the viewer and calls onRemove,
 * ignoring the event.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFromHistoryListener extends SelectionAdapter {
    
    final CollectionPanelHolder holder;

    RemoveFromHistoryListener(CollectionPanelHolder viewer) {
        this.holder = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        holder.viewer.onRemove();
    }
}
