package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that inserts a new document into the collection.
 */
class AddDocumentListener extends SelectionAdapter {
    final DocumentToolbarModel view;

    AddDocumentListener(DocumentToolbarModel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.insertDocument();
    }
}
