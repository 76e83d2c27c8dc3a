/*
 * Label provider for result rows that renders each entry's key and label as a styled collection
 * name for the page's connection.
 */
package eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.DocumentEntry;
import app.utils.connman.Connection2;
import t3.utils.widgets.ImageLabelProvider;

class ResultStyledLabelProvider extends ImageLabelProvider {

	final SearchTabPage page;

	ResultStyledLabelProvider(SearchTabPage page) {
		this.page = page;
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		// The cast assumes the viewer only holds DocumentEntry elements; anything else throws
		// ClassCastException.
		DocumentEntry it = (DocumentEntry) element;
		// The connection is read from the page on every call, so rows follow whatever connection
		// the page currently holds.
		StyledString s = Connection2.formatCollectionName(
				page.getConnection(), it.getKey(), it.getLabel(), eldanex.gui.CollectionType.COLLECTION);
		return s;
	}
	
}
