package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies the text, image and selectability of a {@link DelegatingItem}.
 */
public interface ItemSource {
	String getText();

	Image getImage();

	boolean isSelectable();
}
