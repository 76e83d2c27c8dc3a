package t3.eldanex.gui.panes;

import eldanex.gui.TabOpener;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskListener;
import t3.utils.widgets.WidgetUtils;

/**
 * Keeps the operations pane's "remove all finished" button in step with the tasks, and reveals
 * the pane when a new task starts.
 */
class TaskStateListener implements TaskListener {

    final OperationsPane owner;

    TaskStateListener(OperationsPane owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskAdded(ProgressTask task) {
        WidgetUtils.runOnUi(() -> {
            TabOpener.getCurrent().getSidebar().revealOperations();
            updateButtons();
        });
    }

    @Override
    public void onTaskChanged(ProgressTask task) {
        WidgetUtils.runOnUi(this::updateButtons);
    }

    @Override
    public void onTaskRemoved(ProgressTask task) {
        WidgetUtils.runOnUi(this::updateButtons);
    }

    private void updateButtons() {
        if (!WidgetUtils.isNullOrDisposed(owner.removeAllItem) && owner.getViewer() != null) {
            owner.removeAllItem.setEnabled(owner.getViewer().hasFinished());
        }
    }
}
