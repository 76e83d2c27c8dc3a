/*
 * Selection handler that calls insertDocument on the view given at construction each time the
 * widget is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionWidget extends SelectionAdapter {

    final DocsViewBase view;

    ConnectionWidget(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.insertDocument();
    }
}
