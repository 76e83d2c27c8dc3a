package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the URI of the connection selected in the connection tree view for export.
 */
class RefreshDataListener extends SelectionAdapter {
    final ConnectionTreeView window;

    RefreshDataListener(ConnectionTreeView window) {
    	this.window = window;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.exportUri();
	}
}
