package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-applies the pane's current options whenever the watched widget is selected.
 */
class SelectionRefresher extends SelectionAdapter {

	final AdvancedOptionsPane page;

	SelectionRefresher(final AdvancedOptionsPane page) {

		this.page = page;

	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		page.apply(page.options);
	}
}
