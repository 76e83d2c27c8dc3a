package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the License Manager proxy to the system proxy configuration when its radio is selected.
 */
class SelectionRefresher extends SelectionAdapter {

	final AdvancedOptionsPane page;

	SelectionRefresher(final AdvancedOptionsPane page) {

		this.page = page;

	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		page.selectProxyMode(page.systemProxyButton);
	}
}
