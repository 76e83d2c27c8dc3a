/*
 * When the watched widget is disposed, stops the viewer's restore task if one exists and is not
 * done. The check and the stop run on a CompletableFuture common-pool thread rather than on the
 * disposing UI thread.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class CalculationDisposeListener implements DisposeListener {

    final CollectionViewer context;

    CalculationDisposeListener(CollectionViewer context) {
        this.context = context;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        CompletableFuture.runAsync(() -> {
            if (context.restoreTask != null && !context.restoreTask.isDone()) {
                context.restoreTask.stopWorker();
            }
        });
    }
}
