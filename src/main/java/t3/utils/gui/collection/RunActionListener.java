/*
 * On each selection, asks the collection history page to recompute its size limits; the listener
 * holds nothing but that page.
 */
package t3.utils.gui.collection;

import t3.utils.gui.preferences.pages.history.CollectionHistoryPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class RunActionListener extends SelectionAdapter {
	
	public RunActionListener(CollectionHistoryPage owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateSizeLimits();
	}
	
	final CollectionHistoryPage owner;
}
