/*
 * Marks the left table as last focused on each selection. When the selected item holds a
 * DocumentNode with a counterpart, it asks the panel to select that counterpart, starting from the
 * right tree's top-level items.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DocumentNode;

// Selects the counterpart of the selected left item in the right tree
class TreeItemSelectionSync extends SelectionAdapter {
	final DocumentTable		panel;

	TreeItemSelectionSync( DocumentTable panel ) {

		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		panel.lastFocusedTable = panel.leftTable;

		// An event without an item, or a node with no counterpart, still updates the focus record
		// but selects nothing.
		if( e.item != null ) {
			Object data = e.item.getData();
			if( data instanceof DocumentNode ) {
				DocumentNode otherItem = ((DocumentNode) data).getCounterpart();
				if( otherItem != null ) {
					Tree rhs = panel.rightTable.getViewer().getTree();
					panel.selectNode( rhs.getItems(), otherItem, rhs );
				}
			}
		}

	}
}
