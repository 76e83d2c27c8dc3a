/*
 * Forwards a widget selection to the owning query page's copyQuery, which checks the editor for
 * errors before it puts the query on the clipboard.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {

	final QueryClipboardPage page;

	CopyQueryListener(QueryClipboardPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.copyQuery();
	}
}
