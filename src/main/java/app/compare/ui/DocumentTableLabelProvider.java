/*
 * Chooses the text and colours of document nodes in a compare table. The background comes from
 * each node's diff side, and the text is blanked for two placeholder sides. The foreground depends
 * on whether the field path is a link field and on the field mode, checked against the specific or
 * ignored field lists. The constructor fixes the link colour once from the theme settings. The
 * setters replace lists and mode, and every later label call reads the new values.
 */
package app.compare.ui;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.utils.DocsViewContext;
import app.utils.Platform;
import app.utils.docsview.DocumentTableLabelProviderBase;
import app.utils.document.Collection2;
import app.utils.document.DiffSide;
import app.utils.document.DocumentNode;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public class DocumentTableLabelProvider extends DocumentTableLabelProviderBase {

	protected FieldMatchList linkFields;
	protected FieldMatchList specificFields;
	protected FieldMatchList ignoredFields;
	protected FieldMode mode;
	protected Color defaultColor;
	protected Color linkColor;

	public DocumentTableLabelProvider(Display display, DocsViewContext viewContext, FieldMatchList linkFields,
			final FieldMode mode, final FieldMatchList specificFields,
			final FieldMatchList ignoredFields) {

		super(display, false, viewContext);
		
		setLinkFields(linkFields);
		this.setSpecificFields(specificFields);
		this.setIgnoredFields(ignoredFields);
		this.mode = mode;
		// Dark gray used to dim fields that fall outside the chosen field set.
		defaultColor = display.getSystemColor(SWT.COLOR_DARK_GRAY);
		final int amount = ThemeSettings.instance.getShade();
		final Color base = (ThemeSettings.instance.isEnabled()) ? Theme.getColor("links")
				: Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		// Darkened variant of the link colour, used on Linux with a dark theme
		final Color path4 = ColorFactory.getColor(Math.max(0, base.getRed() - amount),
				Math.max(0, base.getGreen() - amount), Math.max(0, base.getBlue() - amount));
		// Outside Linux, or without a dark theme, the base colour is used as is; for example, a
		// base of (0, 0, 255) with shade 40 darkens to (0, 0, 215), and Math.max keeps red and
		// green at 0 rather than negative.
		linkColor = (!Platform.isLinux() || !ThemeSettings.instance.isDarkTheme()) ? base : path4;
	}

	@Override
	public Color getBackground(Object element) {
		Color color = null;
		if (element instanceof DocumentNode) {
			DocumentNode node = (DocumentNode) element;
			// Nodes that match the ignored list, or that have no diff side, get no sync colour and
			// fall back to the base class background.
			if ((null == ignoredFields || !ignoredFields.matches(node)) && node.getDiffSide() != null) {
				color = ((DocumentNode) element).getDiffSide().getSyncColour();
			}
		}
		if (null == color) {
			color = super.getBackground(element);
		}
		return color;
	}

	@Override
	public Color getForeground(Object element) {
		if (null != element) {
			if (element instanceof DocumentNode) {
				// unchanged is false only for the six listed diff sides; every other side counts
				// as unchanged and gets the theme "text" colour, with black passed as its
				// fallback.
				boolean unchanged = !((DocumentNode) element).getDiffSide()
						.equals(DiffSide.SOURCE_ONLY_SOURCE_SIDE)
						&& !((DocumentNode) element).getDiffSide().equals(DiffSide.SOURCE_ONLY_TARGET_SIDE)
						&& !((DocumentNode) element).getDiffSide().equals(DiffSide.TARGET_ONLY_SOURCE_SIDE)
						&& !((DocumentNode) element).getDiffSide().equals(DiffSide.TARGET_ONLY_TARGET_SIDE)
						&& !((DocumentNode) element).getDiffSide().equals(DiffSide.DIFFERING_SOURCE_SIDE)
						&& !((DocumentNode) element).getDiffSide().equals(DiffSide.DIFFERING_TARGET_SIDE);
				// On Linux with a dark theme the colour is white whatever the diff side.
				final boolean isLinux = Platform.isLinux() && ThemeSettings.instance.isDarkTheme();
				Color color = (isLinux) ? display.getSystemColor(SWT.COLOR_WHITE)
						: ((unchanged) ? Theme.getColor("text", ColorFactory.getColor(0, 0, 0))
								: ColorFactory.getColor(0, 0, 0));
				if (element instanceof Collection2) {
					return color;
				} else if (element instanceof DocumentNode) {
					final DocumentNode documentNode = (DocumentNode) element;
					final String path = documentNode.getPath();
					// Link paths are checked before the mode, so a link field shows the link
					// colour in every mode and is never dimmed.
					if (linkFields.matchesPath(path)) {
						return linkColor;
					} else if (mode == FieldMode.ALL_FIELDS) {
						return color;
					} else if (mode == FieldMode.SPECIFIC_FIELDS) {
						// In this mode specificFields must be set, since matchesPath is called on
						// it directly.
						if (specificFields.matchesPath(path)) {
							return color;
						} else if (linkFields.matchesPath(path)) {
							return color;
						} else {
							return defaultColor;
						}
					} else if (mode == FieldMode.IGNORE_FIELDS) {
						// In this mode ignoredFields must be set; ignored paths are dimmed and all
						// others keep the computed colour.
						if (ignoredFields.matchesPath(path)) {
							return defaultColor;
						} else {
							return color;
						}
					}
					// Any other mode value, null included, shows the computed colour.
					return color;
				}
			} else {
				return super.getForeground(element);
			}
		}
		return super.getForeground(element);
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof DocumentNode) {
			// SOURCE_ONLY_TARGET_SIDE and TARGET_ONLY_SOURCE_SIDE nodes show no text, though
			// getBackground still colours them by their side.
			if (EnumSet.of(DiffSide.SOURCE_ONLY_TARGET_SIDE,
					DiffSide.TARGET_ONLY_SOURCE_SIDE).contains(((DocumentNode) element).getDiffSide())) {
				return "";
			}
		}
		return super.getText(element);
	}

	public void setLinkFields(FieldMatchList linkFields) {
		// Stores a new FieldMatchList built from the argument, not the caller's object itself.
		this.linkFields = new FieldMatchList(linkFields);
	}

	public void setMode(FieldMode mode) {
		this.mode = mode;
	}

	public void setSpecificFields(final FieldMatchList specificFields) {
		// A null list clears the field; getBackground then matches nothing as ignored, but
		// getForeground needs the list again if the mode uses it.
		if (null == specificFields) {
			this.specificFields = null;
			return;
		}
		this.specificFields = new FieldMatchList(specificFields);
	}

	public void setIgnoredFields(final FieldMatchList ignoredFields) {
		if (null == ignoredFields) {
			this.ignoredFields = null;
			return;
		}
		this.ignoredFields = new FieldMatchList(ignoredFields);
	}
}
