package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitOnSelectListener extends SelectionAdapter {
	final StageContextMenuListener owner;

	CommitOnSelectListener(StageContextMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Read-only editors ignore the selection and are never marked modified.
		if (owner.view.editor.isEditable()) {
			owner.view.editor.setModified(true);
		}
	}
}
