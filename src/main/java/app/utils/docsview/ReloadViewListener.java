/*
 * Selection listener that calls copySelectedDocuments on the docs view each time its widget is
 * selected, ignoring the event.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ReloadViewListener extends SelectionAdapter {

    private final DocsViewBase view;

    public ReloadViewListener(DocsViewBase view) {
    	this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelectedDocuments();
    }
}
