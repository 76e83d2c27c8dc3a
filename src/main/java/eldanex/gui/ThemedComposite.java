package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

/**
 * A composite that takes the theme's "alternate-background" colour when theming is enabled. The
 * setting is checked only once, in the constructor.
 */
public class ThemedComposite extends Composite {

    public ThemedComposite(final Composite parent, final int style) {
        super(parent, style);
        if (ThemeSettings.INSTANCE.isEnabled()) {
            this.setBackground(Theme.getColor("alternate-background"));
        }
    }
}
