package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows properties for the view tree's selection.
 */
class PropertiesListener extends SelectionAdapter {
	final MainMenuBuilder window;

	PropertiesListener(MainMenuBuilder window) {
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.appWindow.getViewTree().showProperties();
	}
}
