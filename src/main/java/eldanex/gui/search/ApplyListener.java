/*
 * Selection handler that forwards every click to the owning search page's applyChanges method.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {
	final SearchTabPage page;
	
	ApplyListener(SearchTabPage page) { this.page = page; }

	public void widgetSelected(SelectionEvent e) {
		page.applyChanges();
	}
}
