/*
 * Reacts to a selection change in the history viewer by updating whichever mode tab is showing. It
 * first stops a restore task that is still running and refreshes the buttons. On an empty
 * selection it puts the preview or conflicts panel into its empty state. Otherwise it takes the
 * first selected ConflictRow and either shows the cached documents for its action id in the
 * preview panel or computes conflicts for it, reporting store errors in an error dialog.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.store.service.StoreException;
import app.utils.docsview.ConnectionDialogHost;
import t3.utils.gui.dialogs.Dialogs;

class BaseNode extends SelectionAdapter {

    BaseNode(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;

    @SuppressWarnings("unchecked")
    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection sel = ((IStructuredSelection) viewer.historyViewer.getStructuredSelection());

        // stop restore job if needed
        if (viewer.restoreTask != null && !viewer.restoreTask.isDone()) {
            viewer.restoreTask.stopWorker();
            viewer.updateButtons();
        }

        if (sel.isEmpty()) {
            Control selectedControl = viewer.modeTabs.getSelection().getControl();
            if (selectedControl instanceof PreviewPanel) {
                ((PreviewPanel) selectedControl).showEmptyState();
            } else if (selectedControl instanceof ConflictsPanel) {
                ((ConflictsPanel) selectedControl).showEmptyState();
            }
        } else {
            // Only the first element is used when several rows are selected; the cast relies on
            // the viewer holding ConflictRow objects.
            ConflictRow element = (ConflictRow) sel.getFirstElement();

            Control selectedControl = viewer.modeTabs.getSelection().getControl();
            if (selectedControl instanceof PreviewPanel) {
                // A missing cache entry falls back to a new ConnectionDialogHost, so the lookup
                // never yields a null host.
                ConnectionDialogHost coreTableViewPair = (ConnectionDialogHost) viewer.entryCache.getOrDefault(element.record.getActionId(), new ConnectionDialogHost());
                ((PreviewPanel) selectedControl).showPreview(coreTableViewPair.getDocuments());
            } else if (selectedControl instanceof ConflictsPanel) {
                ConflictsPanel conflictsPanel = (ConflictsPanel) selectedControl;
                try {
                    conflictsPanel.calculateConflicts(element);
                } catch (StoreException e_) {
                    Dialogs.showError(viewer.getShell(), "Operation error", e_);
                }
                // Buttons are refreshed even after a failed calculation, because the error dialog
                // does not end the method.
                viewer.updateButtons();
            }
        }
    }
}
