package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the server status charts for the selection when the widget is selected.
 */
class WindowSelectionListener extends SelectionAdapter {
    final ConnectionTreeView owner;

    WindowSelectionListener(ConnectionTreeView handler) {
        super();
        owner = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServerStatusCharts();
    }
    
}
