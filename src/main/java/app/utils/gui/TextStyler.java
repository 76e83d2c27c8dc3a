/*
 * Styler for StyledString ranges that overrides only the font and colors it was given. Each null
 * attribute is left as the text style already had it.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Provides font and color styling for styled strings.
 *
 * 
 */
public class TextStyler extends Styler {
	private final Font font;
	private final Color foregroundColor;
	private final Color backgroundColor;

	/**
	 * Font-only styler: both colors stay null, so existing colors are kept.
	 */
	public TextStyler(Font font) {
		this(font, null, null);
	}
	
	/**
	 * Any argument may be null to leave that attribute unchanged.
	 */
	public TextStyler(Font font, Color foregroundColor, Color backgroundColor) {
		super();
		this.font = font;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		if (font != null)
			textStyle.font = font;
		if (foregroundColor != null)
			textStyle.foreground = foregroundColor;
		if (backgroundColor != null)
			textStyle.background = backgroundColor;
	}
}
