package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.gui.ColorFactory;

/**
 * Named colours of the current theme, such as "primary-background" or "links". A dark theme has
 * its own palette; otherwise the basic names follow the operating system's colours and the others
 * fall back to the default that the caller passes.
 */
public final class Theme {

    private static final Map<String, RGB> DARK = Map.ofEntries(
            Map.entry("primary-background", new RGB(43, 43, 43)),
            Map.entry("secondary-background", new RGB(50, 52, 54)),
            Map.entry("tertiary-background", new RGB(60, 63, 65)),
            Map.entry("alternate-background", new RGB(56, 58, 60)),
            Map.entry("quickstart-background", new RGB(43, 43, 43)),
            Map.entry("registration-content-background", new RGB(50, 52, 54)),
            Map.entry("out-of-date-background", new RGB(92, 74, 40)),
            Map.entry("vqb-group-header-background", new RGB(60, 63, 65)),
            Map.entry("tab-non-selection-hover-background", new RGB(66, 70, 72)),
            Map.entry("text", new RGB(220, 220, 220)),
            Map.entry("text-alternate", new RGB(180, 180, 180)),
            Map.entry("text-placeholder", new RGB(128, 128, 128)),
            Map.entry("text-table-disabled", new RGB(120, 120, 120)),
            Map.entry("license-text-disabled", new RGB(120, 120, 120)),
            Map.entry("links", new RGB(104, 151, 187)),
            Map.entry("smooth-border", new RGB(81, 81, 81)),
            Map.entry("search-highlight-border", new RGB(214, 160, 50)),
            Map.entry("warning-composite-foreground", new RGB(200, 200, 200)),
            Map.entry("error-diagnostic-composite-background", new RGB(94, 56, 56)),
            Map.entry("error-diagnostic-button-background", new RGB(150, 90, 90)),
            Map.entry("progress-tracker-ok", new RGB(98, 151, 85)),
            Map.entry("progress-tracker-in-progress", new RGB(104, 151, 187)),
            Map.entry("progress-tracker-failed", new RGB(199, 84, 80)),
            Map.entry("editor.line-highlight", new RGB(50, 50, 50)),
            Map.entry("editor.error-highlight", new RGB(94, 56, 56)),
            Map.entry("editor.separator-line", new RGB(81, 81, 81)),
            Map.entry("editor.ruler-background", new RGB(49, 51, 53)),
            Map.entry("editor.ruler-foreground", new RGB(96, 99, 102)),
            Map.entry("editor.ruler-current-line-foreground", new RGB(164, 163, 163)),
            Map.entry("editor.ruler-error-annotation-line-foreground", new RGB(199, 84, 80)),
            Map.entry("editor.ruler-error-annotation-current-line-foreground", new RGB(230, 110, 100)));

    /** Names that follow the system colours when no dark palette applies. */
    private static final Map<String, Integer> SYSTEM = Map.of(
            "primary-background", SWT.COLOR_LIST_BACKGROUND,
            "secondary-background", SWT.COLOR_WIDGET_BACKGROUND,
            "tertiary-background", SWT.COLOR_WIDGET_LIGHT_SHADOW,
            "text", SWT.COLOR_WIDGET_FOREGROUND,
            "links", SWT.COLOR_LINK_FOREGROUND,
            "text-placeholder", SWT.COLOR_WIDGET_DISABLED_FOREGROUND,
            "smooth-border", SWT.COLOR_WIDGET_NORMAL_SHADOW);

    private static final Map<String, RGB> LIGHT = Map.of(
            "alternate-background", new RGB(227, 227, 227),
            "text-alternate", new RGB(66, 66, 66));

    private Theme() {
    }

    /** The theme's colour of the name, or the default when the theme has none. */
    public static Color getColor(String name, Color defaultColor) {
        if (ThemeSettings.INSTANCE.isDarkTheme() && DARK.containsKey(name)) {
            return ColorFactory.getColor(DARK.get(name));
        }
        if (defaultColor != null) {
            return defaultColor;
        }
        if (SYSTEM.containsKey(name)) {
            return Display.getDefault().getSystemColor(SYSTEM.get(name));
        }
        if (LIGHT.containsKey(name)) {
            return ColorFactory.getColor(LIGHT.get(name));
        }
        Logger.warn("No theme colour named {}", name);
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
    }

    public static Color getColor(String name) {
        return getColor(name, (Color) null);
    }

    public static Color getColor(String name, RGB defaultRgb) {
        return getColor(name, ColorFactory.getColor(defaultRgb));
    }
}
