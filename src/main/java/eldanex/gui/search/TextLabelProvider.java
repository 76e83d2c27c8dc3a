/*
 * Column label provider whose text is the page's name resolver applied to the id of the entry's
 * underlying document.
 */
package eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.DocumentEntry;

class TextLabelProvider extends ColumnLabelProvider {

	final SearchTabPage page;

	TextLabelProvider(SearchTabPage page) {
		this.page = page;
	}
	
	@Override
	public String getText(Object element) {
		DocumentEntry it = (DocumentEntry) element;
		return page.nameResolver.resolve(it.getDocument().getDocument().getId());
	}
}
