package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the copied collections into the database selected in the connection tree.
 */
class PasteCollectionsListener extends SelectionAdapter {

    final ConnectionTreeView view;

    PasteCollectionsListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.pasteItems();
    }
}
