/*
 * Selection listener that calls the owning tasks panel's export method on each selection, without
 * looking at the event.
 */
package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
    final TasksPanel owner;

    ExportSelectionListener(TasksPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.export();
    }
}
