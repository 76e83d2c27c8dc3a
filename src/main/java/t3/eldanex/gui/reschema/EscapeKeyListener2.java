/*
 * Clears the tree's whole selection when Escape is pressed, then has the view update its state
 * that depends on the selection.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class EscapeKeyListener2 extends KeyAdapter {
	final Tree tree;
	
	final SchemaTreeView owner;

	EscapeKeyListener2(final SchemaTreeView owner, final Tree tree) {
		this.owner = owner;
		this.tree = tree;
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		if (e.keyCode == SWT.ESC) {
			tree.deselectAll();
			// Runs after deselectAll, so the view sees the emptied selection.
			owner.updateSelectionState();
		}
	}
}
