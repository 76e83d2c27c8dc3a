/*
 * Selection handler that, like RefreshListener, only calls the page's refreshView on each click.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
	final SearchTabPage page;
	
	ReloadListener(SearchTabPage page) { this.page = page; }

	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		page.refreshView();
	}
}
