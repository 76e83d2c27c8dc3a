package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected value.
 */
class CopyValueListener extends SelectionAdapter {
    final DocumentsView view;

    CopyValueListener(DocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.VALUE);
    }
}
