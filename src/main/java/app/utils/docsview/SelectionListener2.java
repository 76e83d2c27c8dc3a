/*
 * Selection handler that calls editDocument on the view given at construction each time the widget
 * is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class SelectionListener2 extends SelectionAdapter {

    final DocsViewBase view;

    public SelectionListener2(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.editDocument();
    }
}
