package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button listener whose selection inserts a document into the view, despite the class name.
 */
class ConnectionWidget extends SelectionAdapter {

    final DocumentsViewBase view;

    ConnectionWidget(DocumentsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.insertDocument();
    }
}
