/*
 * Listens for viewer selection changes but counts the selected items in the panel's right tree,
 * not in the event's own selection.
 */
package app.compare.ui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionCountListener implements ISelectionChangedListener {
	final DocumentTable panel;
	final Consumer	enabler;

	SelectionCountListener( DocumentTable panel, Consumer enabler ) {

		this.panel = panel;
		this.enabler = enabler;
	}

	// Tells the consumer whether the right tree has a selection

	@Override
	public void selectionChanged( SelectionChangedEvent event ) {

		int selectionCount =
				panel.rightTable.getViewer().getTree().getSelectionCount();

		// The raw Consumer receives a Boolean: a count of zero sends false and any positive count
		// sends true.
		enabler.accept( selectionCount > 0 );
	}
}
