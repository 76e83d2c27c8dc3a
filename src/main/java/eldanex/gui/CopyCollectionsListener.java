package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the collections of the collections folder selected in the connection tree.
 */
class CopyCollectionsListener extends SelectionAdapter {

    final ConnectionTreeView view;

    CopyCollectionsListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copyCollectionGroup();
    }
}
