/*
 * Selection handler that checks the value-search feature against the toolbar panel's shell and, if
 * allowed, reads the clipboard text and hands it to the toolbar's pasteQuery. A failed check ends
 * the handler before the clipboard is read.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.export.ClipboardAccess;

class PasteQueryListener extends SelectionAdapter {

	final QueryToolbar queryPanel;

	PasteQueryListener(QueryToolbar panel) {
		this.queryPanel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!AppInfo.checkFeature(queryPanel.panel.getShell(), EditionFeature.VALUE_SEARCH))
			return;
		String text = ClipboardAccess.getInstance().getText();
		queryPanel.pasteQuery(text);
	}

}
