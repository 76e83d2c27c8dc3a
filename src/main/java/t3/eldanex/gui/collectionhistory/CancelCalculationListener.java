package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ProgressIndicator;

/**
 * Stops a running comparison and resets the selected conflict item to the undefined state.
 */
class CancelCalculationListener extends SelectionAdapter {

    final ProgressIndicator progress;
    final CollectionViewer context;

    CancelCalculationListener(CollectionViewer context, ProgressIndicator progress) {
        this.context = context;
        this.progress = progress;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (context.comparisonTask != null && !context.comparisonTask.isDone()) {
            context.comparisonTask.stopWorker();
        }
        // Assumes the tree selection is not empty; with no selection the item is null and the
        // status assignment throws.
        ConflictItem item = (ConflictItem) context.treeViewer.getStructuredSelection().getFirstElement();
        item.status = ActionBar.NOT_DEFINED;
        context.conflictsPanel.showEmptyState();
        context.updateActions();
        // The progress indicator is stopped last, after the panel and actions have been reset.
        progress.stop();
    }
}
