package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the selected document in a read-only viewer.
 */
class ViewDocumentListener extends SelectionAdapter {
    final DocumentToolbarModel view;

    ViewDocumentListener(DocumentToolbarModel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.viewDocument();
    }
}
