package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WidgetUtils;

/**
 * Creates busy indicators of the given size, scaled to the display.
 */
public final class SpinnerFactory {

    private SpinnerFactory() {
    }

    public static Spinner create(Composite parent, int style, SpinnerIcon icon) {
        return new Spinner(parent, style, WidgetUtils.scaleOffset(icon.size));
    }

    public static ImageSpinner create(Composite parent, int style, SpinnerImage image) {
        return new ImageSpinner(parent, style, WidgetUtils.scaleOffset(image.size));
    }
}
