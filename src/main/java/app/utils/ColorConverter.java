package app.utils;

import org.eclipse.swt.graphics.RGB;

/**
 * Converts colors stored as packed 0xRRGGBB integers.
 */
public class ColorConverter {

    public static RGB toRgb(Integer packed) {
        int value = packed == null ? 0 : packed;
        return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
    }
}
