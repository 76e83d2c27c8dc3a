/*
 * Selection handler that flips the page's show-hidden flag and applies it to the page. It then
 * writes the flag to the application settings and saves them.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;

class ToggleListener extends SelectionAdapter {
	final SearchTabPage page;
	
	ToggleListener(SearchTabPage page) { this.page = page; }

	public void widgetSelected(SelectionEvent e) {
		page.showHidden = !page.showHidden;

		page.applyHidden(page.showHidden);
		AppSettings.getInstance().setShowHidden(page.showHidden);
		AppSettings.getInstance().save();
	}
}
