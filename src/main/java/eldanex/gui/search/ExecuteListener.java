/*
 * Selection handler that forwards every click to the owning page's executeFilter method.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {

	final SearchTabPage page;
	
	ExecuteListener(SearchTabPage page) { this.page = page; }
		
	public void widgetSelected(SelectionEvent e) {
		page.executeFilter();
	}
}
