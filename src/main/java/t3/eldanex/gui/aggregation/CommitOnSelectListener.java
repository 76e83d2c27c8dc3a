package t3.eldanex.gui.aggregation;

import java.time.Instant;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

class CommitOnSelectListener extends SelectionAdapter {
	final StageContextMenuListener owner;

	CommitOnSelectListener(StageContextMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Read-only editors ignore the selection: nothing is pasted and they are never marked
		// modified.
		if (owner.view.editor.isEditable()) {
			owner.view.editor.restoreFromHistory(new AggregationHistoryItem(ClipboardUtils.getText(), Instant.now()), false);
			owner.view.editor.setModified(true);
		}
	}
}
