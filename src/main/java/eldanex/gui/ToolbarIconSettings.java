package eldanex.gui;

import app.utils.uuid.AppSettings;

/**
 * Manages settings related to the toolbar's appearance, including icon size and text visibility.
 */
public class ToolbarIconSettings {

	/**
	 * Shared static state for all toolbars; defaults to large icons with text.
	 */
	static IconSize iconSize = IconSize.LARGE_ICONS;
	static boolean textVisible = true;

	private static final int ICON_ROW_HEIGHT_WITH_TEXT = 37;
	private static final int ICON_ROW_HEIGHT = 17;

	/**
	 * Calculates the height of the icon row based on current settings.
	 *
	 * @return the calculated height of the toolbar row.
	 */
	static int getToolbarRowHeight() {
		// Icon size plus a fixed row allowance, 37 with text and 17 without; for example a 24 icon
		// with text gives 61.
		return iconSize.getSize() +
				(textVisible ? ICON_ROW_HEIGHT_WITH_TEXT : ICON_ROW_HEIGHT);
	}

	/**
	 * Get current text visibility of the toolbar buttons
	 *
	 * @return true if the text of the button labels is displayed
	 */
	public static boolean isTextVisible() {
		return textVisible;
	}

	/**
	 * Determines if the toolbar shows no icons
	 *
	 * @return true if the icon size is set to no icons
	 */
	public static boolean isNoIcons() {
		return iconSize == IconSize.NO_ICONS;
	}

	/**
	 * Determines if the button labels are hidden
	 *
	 * @return true if the text of the button labels is not displayed
	 */
	static boolean isTextHidden() {
		return !textVisible;
	}

	/**
	 * Sets the icon size for all toolbar items, unless both icons and text are hidden.
	 *
	 * @param size the new icon size to apply.
	 */
	static void setIconSize(IconSize size) {
		// Once icons and text are both hidden the size is frozen, so even choosing a visible size
		// is ignored in that state.
		if ((isNoIcons() && isTextHidden())) {
			return;
		} else {
			ToolbarIconSettings.iconSize = size;
			// Each accepted change is written to the settings and saved right away.
			AppSettings.getInstance().setToolbarIconsSize(size.getSize());
			AppSettings.getInstance().save();
		}
	}

	/**
	 * Toggles the visibility of text labels on toolbar icons.
	 *
	 * @param visible true to show text, false to hide it.
	 */
	static void setTextVisible(boolean visible) {
		//hide text only if icons size is not none
		if (visible || !isNoIcons()) {
			// Refusing to hide text while icons are off keeps the toolbar from showing nothing at
			// all.
			ToolbarIconSettings.textVisible = visible;
			AppSettings.getInstance().setToolbarShowLabels(visible);
			AppSettings.getInstance().save();
		}
	}

}
