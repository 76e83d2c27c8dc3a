/*
 * Selection handler that reloads the page's results, then refreshes the table, the counts and the
 * view, in that order.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RecomputeListener extends SelectionAdapter {
	final SearchTabPage page;
	
	RecomputeListener(SearchTabPage page) { this.page = page; }

	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		
		page.results = page.loadResults();
		page.refreshTable();
		page.updateCounts();
		page.refreshView();
	}
}
