package app.utils.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours: each RGB value is created once and reused, and a few derived colours (lighter,
 * darker, blended) and the highlight colours of drag and drop, search and selection.
 */
public final class ColorFactory {
    private static final Map<RGB, Color> CACHE = new HashMap<>();

    private ColorFactory() {
    }

    public static synchronized Color getColor(RGB rgb) {
        return CACHE.computeIfAbsent(rgb, key -> new Color(Display.getDefault(), key));
    }

    public static Color getColor(int r, int g, int b) {
        return getColor(new RGB(clamp(r), clamp(g), clamp(b)));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** Moves the colour towards white by the given fraction (0 keeps it, 1 gives white). */
    public static Color adjust(Color c, float fraction) {
        return getColor(c.getRed() + Math.round((255 - c.getRed()) * fraction),
                c.getGreen() + Math.round((255 - c.getGreen()) * fraction),
                c.getBlue() + Math.round((255 - c.getBlue()) * fraction));
    }

    /** Adds delta to each channel; a negative delta darkens. */
    public static Color adjustBrightness(Color c, int delta) {
        return getColor(c.getRed() + delta, c.getGreen() + delta, c.getBlue() + delta);
    }

    /** Mixes the colour with white, keeping alpha/255 of the colour. */
    public static Color fade(Color c, int alpha) {
        int keep = clamp(alpha);
        return getColor((c.getRed() * keep + 255 * (255 - keep)) / 255,
                (c.getGreen() * keep + 255 * (255 - keep)) / 255,
                (c.getBlue() * keep + 255 * (255 - keep)) / 255);
    }

    /** The average of the colours, or the device's white for an empty list. */
    public static Color blend(Device device, List<Color> colors) {
        if (colors.isEmpty()) {
            return device.getSystemColor(SWT.COLOR_WHITE);
        }
        int r = 0, g = 0, b = 0;
        for (Color c : colors) {
            r += c.getRed();
            g += c.getGreen();
            b += c.getBlue();
        }
        int n = colors.size();
        return getColor(r / n, g / n, b / n);
    }

    private static Color system(int id) {
        return Display.getDefault().getSystemColor(id);
    }

    public static Color getSelectionBackground() {
        return system(SWT.COLOR_LIST_SELECTION);
    }

    public static Color getSelectionForeground() {
        return system(SWT.COLOR_LIST_SELECTION_TEXT);
    }

    public static Color highlightBackground() {
        return getColor(255, 235, 130);
    }

    public static Color highlightForeground() {
        return getColor(0, 0, 0);
    }

    public static Color errorBackground() {
        return getColor(255, 204, 204);
    }
}
