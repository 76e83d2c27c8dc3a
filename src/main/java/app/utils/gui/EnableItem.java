package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item of the history and bookmark menus, whose enablement follows the selected entries.
 */
public class EnableItem extends MenuItem {

    public EnableItem(Menu parent, int style) {
        super(parent, style);
    }

    /** Creates a push item with the given text that calls the listener when chosen. */
    public static EnableItem createMenuEntry(String text, Menu parent, Listener listener) {
        EnableItem item = new EnableItem(parent, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, listener);
        return item;
    }

    @Override
    protected void checkSubclass() {
        // Subclassing is intended.
    }
}
