/*
 * Selection listener that delegates to refreshSelectedDocument on the docs view it was constructed
 * with, ignoring the event's details.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection reloads the selected document from the server.
 */
public class RevertListener extends SelectionAdapter {

	private final DocsViewBase view;

    public RevertListener(DocsViewBase view) {
    	this.view = view;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
    	view.refreshSelectedDocument();
	}
}
