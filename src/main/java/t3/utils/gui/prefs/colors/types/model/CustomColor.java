package t3.utils.gui.prefs.colors.types.model;

import org.eclipse.swt.graphics.RGB;

/**
 * A colour the user picked that matches no preset.
 */
public record CustomColor(RGB rgb) {

    public RGB getRgb() {
        return rgb;
    }

    @Override
    public String toString() {
        return "Custom";
    }
}
