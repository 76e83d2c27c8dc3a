/*
 * Label provider for the bookmark tree. Text and icon come from MenuBuilder elements, and
 * BookmarkableItem elements get the dialog-title font. Anything else falls back to
 * ColumnLabelProvider's defaults.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.sharing.BookmarkableItem;
import app.sharing.MenuBuilder;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.gui.icons.IconFactory;
import t3.utils.widgets.WidgetUtils;

class BookmarkLabelProvider extends ColumnLabelProvider {

	final ActionHandler actionHandler;

	BookmarkLabelProvider(ActionHandler b) {
		actionHandler = b;
	}

	@Override
	public String getText(Object element) {
		// Non-MenuBuilder elements, including null, get the inherited text, which is the element's
		// toString or an empty string.
		if (element instanceof MenuBuilder)
			return ((MenuBuilder)element).getName();
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		// The icon is resolved through IconFactory from the name the element reports. Other
		// elements get the inherited null image.
		if (element instanceof MenuBuilder) {
			return IconFactory.getImage(((MenuBuilder) element).getIcon());
		}
		return super.getImage(element);
	}

	@Override
	public Font getFont(Object element) {
		// This check is on BookmarkableItem, not MenuBuilder, so the font rule can cover a
		// different set of elements than the text and image rules do. Other elements get the
		// inherited null font, which means the tree's default font.
		if (element instanceof BookmarkableItem)
			return FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, WidgetUtils.getDisplay());
		return super.getFont(element);
	}

}
