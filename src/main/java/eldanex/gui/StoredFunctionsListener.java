package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the stored functions of the selected database.
 */
class StoredFunctionsListener extends SelectionAdapter {
    final TabOpener appWindow;

    StoredFunctionsListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getSelectedNode();
    }
}
