/*
 * Selection listener that forces the headers of both the block list table and the allow list table
 * to redraw by toggling their visibility.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ListTableViewer;

class TableHeaderRefresher extends SelectionAdapter {

	final TeamSharingPage page;

	TableHeaderRefresher(TeamSharingPage page) {

		this.page = page;

	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// Hide and show the header again so that it gets refreshed
		for (ListTableViewer viewer : new ListTableViewer[] {page.blockListViewer, page.allowListViewer}) {
			viewer.getTable().setHeaderVisible(false);
			// Because visibility is turned off and then on again in the same pass, each header is
			// left visible afterwards.
			viewer.getTable().setHeaderVisible(true);
		}
	}
}
