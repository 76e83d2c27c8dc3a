/*
 * On selection, inserts a new stage right after the chosen tree item, at its position plus one; if
 * no item is bound, it does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectNextListener extends SelectionAdapter {
	final StageContextMenuListener owner;
	final PipelineStage treeItem;

	SelectNextListener(StageContextMenuListener owner, PipelineStage treeIt) {
		this.owner = owner;
		treeItem = treeIt;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (treeItem != null) {
			owner.view.editor.insertStage(treeItem.getPosition() + 1, true);
		}
	}
}
