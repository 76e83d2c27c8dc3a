/*
 * On selection, asks the editor to run the input of the chosen stage, using the tree item's index;
 * if no item is bound, it does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectIndexListener extends SelectionAdapter {
	final StageContextMenuListener owner;
	final PipelineStage treeItem;

	SelectIndexListener(StageContextMenuListener owner, PipelineStage treeIt) {
		this.owner = owner;
		treeItem = treeIt;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (treeItem != null) {
			owner.view.editor.runStageInput(treeItem.getIndex());
		}
	}
}
