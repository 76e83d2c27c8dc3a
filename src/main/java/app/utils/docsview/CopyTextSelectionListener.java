package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the text selected in the JSON view's editor to the clipboard.
 */
class CopyTextSelectionListener extends SelectionAdapter {
    final DocumentsView view;

    CopyTextSelectionListener(DocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.viewContainer.getJsonView().getEditor().copy();
    }
}
