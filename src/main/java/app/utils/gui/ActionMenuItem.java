package app.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A push menu item of the shell's run menu.
 */
public class ActionMenuItem extends MenuItem {

    public ActionMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // Subclassing is intended; the item only adds a type to the SWT menu item.
    }
}
