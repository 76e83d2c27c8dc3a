/*
 * On selection, casts the panel viewer's current selection to ImportType and passes it to runTask;
 * any other selection type throws ClassCastException.
 */
package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TaskSelectionListener extends SelectionAdapter{
    final TaskPanel taskPanel;

    TaskSelectionListener(TaskPanel taskPanel) {
        this.taskPanel = taskPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        taskPanel.runTask((ImportType) taskPanel.viewer.getSelection());
    }
}
