package t3.utils.gui.preferences;

import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorFactory;

/**
 * Severity of a message banner, which gives the banner's background colour.
 */
public enum MessageLevel {
    INFO(217, 234, 247),
    WARNING(255, 243, 205),
    ERROR(248, 215, 218);

    private final int red;
    private final int green;
    private final int blue;

    MessageLevel(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Color getBackgroundColor() {
        return ColorFactory.getColor(red, green, blue);
    }
}
