/*
 * TaskListener that OperationsPane registers on its TaskManager; added, changed and removed task
 * events all go to one private method that schedules a runnable through WidgetUtils.runOnUi.
 */
package t3.eldanex.gui.panes;

import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskListener;
import t3.utils.widgets.WidgetUtils;

class ViewerRefreshListener implements TaskListener {

	final OperationsPane owner;

	ViewerRefreshListener(OperationsPane owner) {
		this.owner = owner;
	}

	@Override
	public void onTaskAdded(ProgressTask task) {
		refreshView();
	}

	@Override
	public void onTaskChanged(ProgressTask task) {
		refreshView();
	}

	@Override
	public void onTaskRemoved(ProgressTask task) {
		refreshView();
	}

	private void refreshView() {
		WidgetUtils.runOnUi(() -> {
		});
	}

}
