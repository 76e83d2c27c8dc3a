package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocumentViewProvider;
import app.utils.docsview.DocumentViewState;

/**
 * Deletes the document when the current selection allows it, otherwise removes the selected items;
 * deletion wins when both are allowed.
 */
class DocsViewToggleListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	DocsViewToggleListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		DocumentViewProvider provider = builder.appWindow.findActiveTabProvider(
				builder.host);

		if (provider != null) {
			DocumentViewState viewState = provider.currentSelectionState();
			// Does nothing when neither delete nor remove is permitted.
			if (viewState.canDelete()) {
				provider.deleteDocument();
			} else if (viewState.canRemove()) {
				provider.removeSelectedItems();
			}
		}
	}
}
