/*
 * On a widget selection, has the application window reachable from the connection tree view open
 * its schema tab; the event contents are not used.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsFromHandlerListener extends SelectionAdapter {
    
    final ConnectionTreeView owner;

    ShowDetailsFromHandlerListener(ConnectionTreeView connectionTree) {
        super();
        this.owner = connectionTree;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openSchemaTab();
    }
}
