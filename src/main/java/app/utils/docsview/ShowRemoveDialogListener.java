package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that deletes documents of the collection.
 */
class ShowRemoveDialogListener extends SelectionAdapter {
    final DocumentToolbarModel view;

    ShowRemoveDialogListener(DocumentToolbarModel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.showDeleteDialog(false);
    }
}
