package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * Gives the colour of the tab of a newly launched shell, usually its connection's colour.
 */
@FunctionalInterface
public interface LaunchOptions
{
    Color getColor();
}
