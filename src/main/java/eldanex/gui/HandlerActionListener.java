/*
 * Bridges a widget selection to the connection tree view, asking it to paste items; the event
 * itself is never inspected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HandlerActionListener extends SelectionAdapter {
    final ConnectionTreeView handler;

    HandlerActionListener(ConnectionTreeView handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.pasteItems();
    }
}
