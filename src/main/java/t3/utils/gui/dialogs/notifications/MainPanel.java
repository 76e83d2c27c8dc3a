package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

/**
 * Distinct subclass for the outer panel of a notification window, so it can be told apart by
 * type; it adds no behaviour.
 */
public class MainPanel extends Composite {
    MainPanel(Composite parent, int swtStyle) {
        super(parent, swtStyle);
    }
}
