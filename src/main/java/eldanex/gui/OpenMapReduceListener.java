package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens map-reduce on the collection selected in the connection tree.
 */
class OpenMapReduceListener extends SelectionAdapter {

    final ConnectionTreeView view;

    OpenMapReduceListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openMapReduce();
    }
}
