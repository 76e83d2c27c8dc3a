/*
 * On selection, removes content through the active tab's document view provider: the whole
 * document when its state allows deletion, otherwise the selected items if those may be deleted.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;
import app.utils.docsview.DocumentActionState;

class DocsViewToggleListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	DocsViewToggleListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		DocsViewBase provider = builder.appWindow.findActiveTabProvider(
				builder.host);

		// With no active provider, or a state that allows neither, nothing happens; when both are
		// allowed, deleting the document wins.
		if (provider != null) {
			DocumentActionState viewState = provider.currentSelectionState();
			if (viewState.canDeleteDocument()) {
				provider.deleteDocument();
			} else if (viewState.canDeleteSelection()) {
				provider.removeSelectedItems();
			}
		}
	}
}
