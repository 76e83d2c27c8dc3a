/*
 * Selection listener that resets one command's shortcut to its default through the keymap page,
 * then refreshes only that command's row in the tree.
 */
package t3.utils.gui.collection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.actions.CommandId;

class AddActionListener extends SelectionAdapter {
	
	AddActionListener(KeymapPage owner, Object action, TreeViewer viewer) {
		this.owner = owner;
		this.item = action;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The stored item must be a CommandId; any other object fails this cast when the button is
		// clicked.
		owner.resetToDefault((CommandId) item);
		viewer.refresh(item);
	}

	final Object item;
	final TreeViewer viewer;
	final KeymapPage owner;
}
