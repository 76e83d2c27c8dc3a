/*
 * Forwards every selection of its widget to CollectionViewer.onRefresh, so the widget acts as a
 * refresh trigger.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuthSettings extends SelectionAdapter {

    AuthSettings(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;

    @Override
    public void widgetSelected(SelectionEvent e) {
        viewer.onRefresh();
    }

}
