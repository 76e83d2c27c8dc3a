/*
 * Selection handler that has the main window drop the selected buckets through the menu builder's
 * application window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropBucketsListener extends SelectionAdapter {
	final MainMenuBuilder window;

	DropBucketsListener(MainMenuBuilder window) {
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.appWindow.dropSelectedBuckets();
	}
}
