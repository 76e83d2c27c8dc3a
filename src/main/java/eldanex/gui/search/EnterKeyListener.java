/*
 * Key handler that runs the page's search on Enter or keypad Enter, but only while the search
 * field is non-empty.
 */
package eldanex.gui.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener  extends KeyAdapter {
	final SearchTabPage page;

	EnterKeyListener(SearchTabPage page) { this.page = page; }
	
	public void keyPressed(KeyEvent event) {
		if (!page.searchField.getText().isEmpty() && (event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.CR)) {
			// Stops the widget's default Enter handling.
			event.doit = false;
			page.runSearch();
		}
	}
}
