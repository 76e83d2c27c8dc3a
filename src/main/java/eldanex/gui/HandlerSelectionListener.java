package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the collection selected in the tree view with a custom page size.
 */
class HandlerSelectionListener extends SelectionAdapter {
    
    final ConnectionTreeView handler;
    
    HandlerSelectionListener(ConnectionTreeView handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.openCollectionInNewWindow();
    }
    
}
