package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the start page's single-collection flag when the merge button is chosen.
 */
class MergeSelectionListener extends SelectionAdapter {
	final StartPage page;

	MergeSelectionListener(final StartPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		page.singleCollectionSelected = false;
	}
}
