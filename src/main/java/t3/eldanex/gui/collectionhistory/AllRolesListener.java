/*
 * Forwards every selection of the widget it is attached to into CollectionViewer.onEmptyHistory;
 * the event itself is not read.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AllRolesListener extends SelectionAdapter {

    AllRolesListener(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;

    @Override
    public void widgetSelected(SelectionEvent e) {
        viewer.onEmptyHistory();
    }

}
