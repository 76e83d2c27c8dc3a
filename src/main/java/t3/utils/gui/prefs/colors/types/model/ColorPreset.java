package t3.utils.gui.prefs.colors.types.model;

import java.util.Arrays;

import org.eclipse.swt.graphics.RGB;

/**
 * The named colours offered for field types in the colour preferences.
 */
public enum ColorPreset {
    RED("Red", new RGB(211, 47, 47)),
    ORANGE("Orange", new RGB(239, 108, 0)),
    YELLOW("Yellow", new RGB(190, 150, 0)),
    GREEN("Green", new RGB(56, 142, 60)),
    TEAL("Teal", new RGB(0, 121, 107)),
    BLUE("Blue", new RGB(25, 118, 210)),
    PURPLE("Purple", new RGB(123, 31, 162)),
    PINK("Pink", new RGB(194, 24, 91)),
    BROWN("Brown", new RGB(121, 85, 72)),
    GREY("Grey", new RGB(97, 97, 97));

    private final String label;
    private final RGB rgb;

    ColorPreset(String label, RGB rgb) {
        this.label = label;
        this.rgb = rgb;
    }

    public RGB getRgb() {
        return rgb;
    }

    @Override
    public String toString() {
        return label;
    }

    /** The preset of exactly this colour, or null. */
    public static ColorPreset getMatchingPresetForColor(RGB rgb) {
        return Arrays.stream(values()).filter(p -> p.rgb.equals(rgb)).findFirst().orElse(null);
    }
}
