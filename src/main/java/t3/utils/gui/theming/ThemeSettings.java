package t3.utils.gui.theming;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Platform;

/**
 * The theme the application runs with: chosen at start-up from the settings, it tells whether the
 * widgets are painted by the application (a light or dark theme) or left to the operating system,
 * and whether the colours are dark. The other static fields are the same single instance.
 */
public final class ThemeSettings {
    public static final ThemeSettings INSTANCE = new ThemeSettings();
    public static final ThemeSettings ACTIVE = INSTANCE;
    public static final ThemeSettings SETTINGS = INSTANCE;
    public static final ThemeSettings current = INSTANCE;
    public static final ThemeSettings instance = INSTANCE;

    private static final String DARK_STYLING = "body { background-color: #2b2b2b; color: #dddddd; } a { color: #6aa6e8; }";

    private Theme2 theme = Theme2.system_theme;
    private boolean dark;

    private ThemeSettings() {
    }

    /** Takes the chosen theme; called before the display exists. */
    public void setTheme(Theme2 theme) {
        this.theme = theme == null ? defaultTheme() : theme;
        this.dark = this.theme == Theme2.dark;
    }

    /** With the system theme, the display tells whether the operating system runs dark. */
    public void initDisplay(Display display) {
        if (theme == Theme2.system_theme) {
            dark = Display.isSystemDarkTheme();
        }
        Logger.info("Theme {} ({})", theme.name(), dark ? "dark" : "light");
    }

    /** The theme of a new installation or an unreadable setting. */
    public Theme2 defaultTheme() {
        return Theme2.light;
    }

    public Theme2 getTheme() {
        return theme;
    }

    /** Whether the application paints its widgets in its own theme colours. */
    public boolean isEnabled() {
        return theme != Theme2.system_theme;
    }

    /** Web pages take the operating system's look unless a theme paints them. */
    public boolean useOsStyling() {
        return !isEnabled();
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isDarkTheme() {
        return dark;
    }

    public boolean isDarkened() {
        return dark;
    }

    public boolean hasAlternateText() {
        return dark;
    }

    /** A dark page hides its browser until loaded, so that no white page flashes. */
    public boolean hideBrowserUntilLoaded() {
        return dark;
    }

    /** Windows draws its scroll bars light, so a dark theme keeps them in step itself. */
    public boolean isScrollbarSyncEnabled() {
        return dark && Platform.isWindows();
    }

    /** How much darker derived colours such as visited links are drawn. */
    public int getShade() {
        return dark ? 40 : 0;
    }

    /** Weight by which sample text is toned down; 5 leaves it unchanged. */
    public int getWeight() {
        return dark ? 15 : 5;
    }

    /** Class-path folder of the theme's own icons, ending in a slash. */
    public String getIconPath() {
        return dark ? "t3/utils/Icons8/dark/" : "t3/utils/Icons8/light/";
    }

    /** Style sheet that gives embedded web pages the theme's colours. */
    public String getStyling() {
        return dark ? DARK_STYLING : "";
    }
}
