/*
 * Forwards every selection of the widget it is attached to into CollectionViewer.onRemove; the
 * event's fields are not read.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AlwaysShowAuthDbListener extends SelectionAdapter {

    AlwaysShowAuthDbListener(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;

    @Override
    public void widgetSelected(SelectionEvent e) {
        viewer.onRemove();
    }

}
