package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.WidgetUtils;

/**
 * Enables the task buttons from the selected task's state when the selection changes.
 */
class UpdateToolbarStateListener extends SelectionAdapter {

    final OperationsPane owner;

    UpdateToolbarStateListener(OperationsPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Skips the update when any of the items has been disposed, so setEnabled is not called on
        // a dead widget.
        if (!WidgetUtils.anyDisposed(owner.revealItem, owner.statusLogItem, owner.cancelItem, owner.removeOneItem)) {
            owner.getSelected().ifPresent(task -> {
                // Enable the Cancel, Show Status Log and Open In
                // File Explorer toolbar buttons when we have a
                // selected task.
                owner.revealItem.setEnabled(task.getAction() != null);
                // Enabled only when the task has log entries.
                owner.statusLogItem.setEnabled(!task.getLog().isEmpty());
                // A finished task cannot be cancelled.
                owner.cancelItem.setEnabled(!task.isFinished());
                owner.removeOneItem.setEnabled(true);
            });
        }
    }

}
