/*
 * Selection handler that runs the owning page's search on each click, with no empty-field check.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchListener extends SelectionAdapter {
	final SearchTabPage page;
	
	SearchListener(SearchTabPage page) { this.page = page; }
	
	public void widgetSelected(SelectionEvent e) {
		page.runSearch();
	}
}
