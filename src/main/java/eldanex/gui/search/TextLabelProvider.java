package eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.ResultItem;

/**
 * Shows the name the page's resolver gives for the id of the result's document.
 */
class TextLabelProvider extends ColumnLabelProvider {

	final SearchTabPage page;

	TextLabelProvider(SearchTabPage page) {
		this.page = page;
	}
	
	@Override
	public String getText(Object element) {
		ResultItem it = (ResultItem) element;
		return page.nameResolver.resolve(it.getNode().getDocument().getId());
	}
}
