package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sharing.gui.dialogs.SharingDialog;

/**
 * Opens the sharing dialog for the dialog's item, if there is one.
 */
class OpenItemListener extends SelectionAdapter {

    final QueryResultsDialog dialog;

    OpenItemListener(QueryResultsDialog queryResultsDialog) {
        this.dialog = queryResultsDialog;
    }

    /** {@inheritDoc} */
    @Override public void widgetSelected(SelectionEvent e) {

        // Nothing happens when the dialog has no shared item; otherwise a sharing dialog is opened
        // for that item.
        if (dialog.sharedItem != null) {
            final SharingDialog dlg = new SharingDialog(dialog.sharedItem);
            dlg.open();
        }
    }
}
