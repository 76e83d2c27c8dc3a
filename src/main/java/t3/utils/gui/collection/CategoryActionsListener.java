/*
 * Selection listener for a category row in the keymap tree. It asks CommandId for the commands of
 * that category, resets each one through the keymap page, and then refreshes the viewer.
 */
package t3.utils.gui.collection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.actions.ActionCategory;
import t3.utils.actions.CommandId;

/**
 * Resets the shortcuts of every command of one category to their defaults when clicked.
 */
class CategoryActionsListener extends SelectionAdapter {

	CategoryActionsListener(KeymapPage page, Object category, TreeViewer viewer) {
		this.owner = page;
		this.category = category;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// category is cast to ActionCategory on each click, so it must hold one.
		for (CommandId ca : CommandId.actionsInCategory((ActionCategory) category)) {
			owner.resetToDefault(ca);
		}
		// A single full refresh after the loop covers every row the loop may have changed.
		viewer.refresh();
	}

	final Object category;
	final TreeViewer viewer;
	final KeymapPage owner;
}
