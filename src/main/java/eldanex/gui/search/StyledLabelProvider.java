/*
 * Label provider that renders each entry's key as a styled database name for the page's
 * connection; elements that are not DocumentEntry fail the cast.
 */
package eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.DocumentEntry;
import app.utils.connman.Connection2;
import t3.utils.widgets.ImageLabelProvider;

class StyledLabelProvider extends ImageLabelProvider {

	final SearchTabPage page;

	StyledLabelProvider(SearchTabPage page) {
		this.page = page;
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		DocumentEntry it = (DocumentEntry) element;
		StyledString s = Connection2.formatDatabaseName(
				page.getConnection(), it.getKey());
		return s;
	}
	
}
