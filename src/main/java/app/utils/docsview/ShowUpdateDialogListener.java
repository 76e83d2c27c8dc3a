package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that updates documents of the collection.
 */
class ShowUpdateDialogListener extends SelectionAdapter {
    final DocumentToolbarModel view;

    ShowUpdateDialogListener(DocumentToolbarModel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.showUpdateDialog(false);
    }
}
