package t3.utils.plan.ui.render;

import org.eclipse.swt.graphics.Point;

/**
 * Measures the size that a diagram node needs, with the fonts of the given painter.
 */
public interface PasswordRevealListener {

    Point measure(Painter painter);
}
