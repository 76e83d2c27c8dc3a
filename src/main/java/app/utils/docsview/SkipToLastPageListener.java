package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected document (the "Copy Document" menu entry) to the clipboard.
 */
class SkipToLastPageListener extends SelectionAdapter {
    final DocumentsView view;

    SkipToLastPageListener(DocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelectedDocuments();
    }
}
