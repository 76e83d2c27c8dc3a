package t3.utils.gui.theming;

/**
 * Offset added to the channels of fixed colours, so that they stay readable on the current theme's
 * background.
 */
public enum ThemeVariation {
    VARIATION;

    /** The offset for the next colour channel: lighter on a dark theme, none otherwise. */
    public int next() {
        return ThemeSettings.INSTANCE.isDarkTheme() ? 40 : 0;
    }
}
