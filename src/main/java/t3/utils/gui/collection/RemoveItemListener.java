/*
 * Button listener that removes every key stroke bound to one keymap command, then refreshes that
 * command's tree row so the cleared binding shows.
 */
package t3.utils.gui.collection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.actions.CommandId;

class RemoveItemListener extends SelectionAdapter {

	final KeymapPage panel;

	final Object item;

	final TreeViewer treeViewer;

	RemoveItemListener(final KeymapPage panel, final Object item, final TreeViewer treeViewer) {

		this.panel = panel;
		this.item = item;
		this.treeViewer = treeViewer;

	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		// The cast requires item to be a CommandId; any other type throws a ClassCastException.
		panel.keymap.clearKeyStrokes((CommandId) item);
		treeViewer.refresh(item);

	}
}
