/*
 * Searches for the find bar's current text once typing pauses. Each text change calls reschedule
 * on a task built with a 300 ms delay.
 */
package app.utils.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import app.utils.DelayedTask;

class DelayedSearchListener implements ModifyListener {
    private final DelayedTask delayedSearch;
    final FindReplaceBar composite;

    DelayedSearchListener(FindReplaceBar composite) {
        this.composite = composite;

        this.delayedSearch = new DelayedTask(() -> {
            // The task can fire after the bar is gone, so a disposed bar is skipped.
            if (!composite.isDisposed()) {
                composite.resetMatches();
                composite.search(composite.searchText.getText(), 1024);
            }
        }, 300L, "SearchValueComposite - search delay");
    }

    @Override
    public void modifyText(ModifyEvent event) {
        this.delayedSearch.reschedule();
    }
}
