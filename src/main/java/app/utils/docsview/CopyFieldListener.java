package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected field with its name.
 */
class CopyFieldListener extends SelectionAdapter {
    final DocumentsView view;

    CopyFieldListener(DocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.FIELD);
    }
}
