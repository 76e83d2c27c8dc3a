package app.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A check menu item of the query builder's settings menu.
 */
public class CheckMenuItem extends MenuItem {

    public CheckMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // Subclassing is intended; the item only adds a type to the SWT menu item.
    }
}
