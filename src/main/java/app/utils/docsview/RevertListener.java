package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection shows the document again in the view.
 */
class RevertListener extends SelectionAdapter {

	private final DocsViewBase view;

    RevertListener(DocsViewBase view) {
    	this.view = view;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
    	view.showDocument();
	}
}
