/*
 * Forwards every selection of its widget to CollectionViewer.onRestore, so the widget acts as a
 * restore trigger; the event is not read.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecurityLinkListener extends SelectionAdapter {

    SecurityLinkListener(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer; 
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        viewer.onRestore(); 
    }

}
