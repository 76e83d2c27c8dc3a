/*
 * Cancels a conflict calculation from a button. It stops the viewer's restore task if it is still
 * running, resets the selected history row to NOT_DEFINED, returns the conflicts panel to its
 * prompt, refreshes the viewer's buttons and stops the progress indicator.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ProgressIndicator;

class CancelCalculationListener extends SelectionAdapter {

    final ProgressIndicator progress;
    final CollectionViewer context;

    CancelCalculationListener(CollectionViewer context, ProgressIndicator progress) {
        this.context = context;
        this.progress = progress;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (context.restoreTask != null && !context.restoreTask.isDone()) {
            context.restoreTask.stopWorker();
        }
        // The first selected row of the history viewer is taken as the row whose calculation is
        // being cancelled.
        ConflictRow item = (ConflictRow) context.historyViewer.getStructuredSelection().getFirstElement();
        item.conflictState = ActionBar.NOT_DEFINED;
        context.conflictPanel.showEmptyState();
        context.updateButtons();
        progress.stop();
    }
}
