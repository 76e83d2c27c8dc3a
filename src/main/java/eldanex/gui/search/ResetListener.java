/*
 * Selection handler that calls the owning page's resetFields each time the widget is selected.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {
	final SearchTabPage page;
	
	ResetListener(SearchTabPage page) { this.page = page;}
	
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		page.resetFields();
	}
}
