/*
 * Selection listener that calls the owning tasks panel's refresh method on each selection,
 * ignoring the event contents.
 */
package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final TasksPanel owner;

    RefreshSelectionListener(TasksPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
