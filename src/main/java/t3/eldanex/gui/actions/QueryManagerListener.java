/*
 * Runs the "Query Manager" action. Only a return value of 0 leads on: if the tree has a selection,
 * its selection set receives an empty selection, and the tab is laid out again.
 */
package t3.eldanex.gui.actions;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.model.tree.actions.ActionInvoker;

class QueryManagerListener extends SelectionAdapter {

	final BookmarkTab bookmarkTab;

	QueryManagerListener(BookmarkTab tab) {
		bookmarkTab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		if (new ActionInvoker().execute("Query Manager") == 0) {
			if (bookmarkTab.bookmarkTree != null && bookmarkTab.bookmarkTree.hasSelection())
				bookmarkTab.bookmarkTree.getSelectionSet().onSelectionChanged(new ArrayList<>());

			bookmarkTab.layout(true, true);
		}
	}
}
