package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the document selected in the host's documents view.
 */
class PropertiesListener extends SelectionAdapter {
	final MainMenuBuilder window;

	PropertiesListener(MainMenuBuilder window) {
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.appWindow.findActiveTabProvider(window.host).refreshSelectedDocument();
	}
}
