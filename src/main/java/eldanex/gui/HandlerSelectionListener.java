package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards selection events to the tree view's selection handling.
 */
class HandlerSelectionListener extends SelectionAdapter {
    
    final ConnectionTreeView handler;
    
    HandlerSelectionListener(ConnectionTreeView handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.handleSelection();
    }
    
}
