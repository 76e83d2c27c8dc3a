package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents to the clipboard.
 */
class CopySelectedDocumentsListener extends SelectionAdapter {
    final DocumentsView view;

    CopySelectedDocumentsListener(DocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelectedDocuments();
    }
}
