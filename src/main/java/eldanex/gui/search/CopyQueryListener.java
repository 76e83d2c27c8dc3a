/*
 * Selection handler that makes each click copy the current query through the toolbar it was
 * created for.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {

	final QueryToolbar queryPanel;

	CopyQueryListener(QueryToolbar panel) {
		this.queryPanel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		queryPanel.copyQuery();
	}

}
