/*
 * When the widget is selected, calls addIndex on the app window of the given connection tree view.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerFlagListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	OwnerFlagListener(ConnectionTreeView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		view.appWindow.addIndex();
	}
}
