/*
 * Menu listener for Empty history: reaches the viewer through the menu holder and calls
 * onEmptyHistory; the event is ignored.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreferenceContentProvider extends SelectionAdapter {

    PreferenceContentProvider(CollectionPanelHolder viewer) {
        this.holder = viewer;
    }

    final CollectionPanelHolder holder;

    @Override
    public void widgetSelected(SelectionEvent e) {
        holder.viewer.onEmptyHistory();
    }

}
