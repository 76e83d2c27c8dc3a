/*
 * Copies the selection of the active documents view, using the display mode given at construction.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;
import app.utils.docsview.ValueDisplayMode;

class ShowDocsListener extends SelectionAdapter {

	final ValueDisplayMode docsView;
	
	final MainMenuBuilder appWindowHolder;
	
	
	ShowDocsListener(final MainMenuBuilder h, final ValueDisplayMode docsView) {
		
		this.appWindowHolder = h;
		
		this.docsView = docsView;
		
	}
	
	
	@Override
    public void widgetSelected(final SelectionEvent e) {
	
		// The local is the active view found for the holder's host, while this.docsView is the
		// display mode; with no active view, nothing is copied.
		final DocsViewBase docsView = this.appWindowHolder.appWindow.findActiveTabProvider(this.appWindowHolder.host);
		
		if (docsView != null) {
			docsView.copySelection(this.docsView);
		}
		
	}

}
