/*
 * Sets the start page's single-collection flag whenever its radio button is selected; it never
 * sets the flag back to false.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SingleCollectionSelectionListener extends SelectionAdapter {
	final StartPage page;
	
	SingleCollectionSelectionListener(final StartPage page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		page.singleCollectionSelected = true;
	}
}
