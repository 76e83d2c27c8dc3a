package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Background colours of the main window's panels in the current theme.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** Background of side panels and their tool bars. */
    public static Color getPanelBackground() {
        return Theme.getColor("secondary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }
}
