/*
 * Supplies the tree viewer with the text, icon, font and colour of each element. A MenuBuilder
 * node gives its own name and icon, and a disabled node is greyed in both icon and text colour.
 * TreeGroupNode elements use the dialog title font.
 */
package app.sharing;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.theming.Theme;

/**
 * A label provider for presenting the elements in the resource tree. 
 */
public class TreeLabelProvider extends ColumnLabelProvider {
	
	/**
	 * Constructs a new instance
	 */
	public TreeLabelProvider() {
		super();
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof MenuBuilder) {
			return ((MenuBuilder) element).getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof MenuBuilder) {
			final MenuBuilder resource = (MenuBuilder) element;
			// The icon is looked up once, and only a disabled node gets it converted to the
			// disabled variant.
			final Image image = IconFactory.getImage((
					(MenuBuilder) element).getIcon());
			return resource.isDisabled() 
					? WidgetFactory.toDisabledImage(image)
					: image;
				
		}
		return WidgetFactory.toDisabledImage(super.getImage(element));
	}
	
	@Override
	public Font getFont(Object element) {
		// This check is separate from the MenuBuilder checks; any other element keeps the
		// inherited font.
		if (element instanceof TreeGroupNode) {
			return FontUtils.getFontForDisplay(
					FontKind.DIALOG_TITLE_MAIN_FONT, WidgetUtils.getDisplay());
		}
		return super.getFont(element);
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof MenuBuilder) {
			final MenuBuilder resource = (MenuBuilder) element;
			// Returning null keeps the tree's default foreground. The theme colour is given the
			// system grey as its fallback.
			return resource.isDisabled() 
					? Theme.getColor("text-table-disabled",		
							Display.getDefault().getSystemColor(SWT.COLOR_GRAY))
					: null;
		}
		return null;
	}
	
}
