/*
 * Retries opening the history view by calling reinit on the viewer, with the reload button
 * disabled during the attempt.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.concurrent.TimeoutException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.store.service.StoreException;
import t3.utils.gui.dialogs.Dialogs;

class OpenHistoryListener extends SelectionAdapter {
    
    final CollectionViewer viewer;

    OpenHistoryListener(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Disabling first blocks repeated clicks while reinit runs; on success this listener
        // leaves the button disabled.
        viewer.reloadButton.setEnabled(false);
        // On failure the button is enabled again, and the user gets a warning to retry later.
        try {
            viewer.reinit();
        } catch (TimeoutException | StoreException e_) {
            viewer.reloadButton.setEnabled(true);
            Dialogs.showWarning(viewer.getShell(), "Collection History tab", "We can not open Collection History tab for this collection at the moment, " +
                                        "since Collection History Cleaner is busy with this database, please try to open it in a few moments.");
        }
    }
}
