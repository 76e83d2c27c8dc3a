package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;

/**
 * Reloads the selected document of the active tab's document view provider; does nothing when no tab
 * provides one.
 */
class DocsViewRefreshListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	DocsViewRefreshListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		DocsViewBase provider = builder.appWindow.findActiveTabProvider(
				builder.host);

		if (provider != null) {
			provider.refreshSelectedDocument();
		}
	}
}
