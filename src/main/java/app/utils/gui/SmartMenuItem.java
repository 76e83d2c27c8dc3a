package app.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item whose label shows its current accelerator after a tab.
 */
public class SmartMenuItem extends MenuItem {

    public SmartMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /** Rewrites the label so that it ends with the item's accelerator, or with none. */
    public void refreshText() {
        String text = getText();
        int tab = text.indexOf('\t');
        if (tab >= 0) {
            text = text.substring(0, tab);
        }
        if (getAccelerator() != 0) {
            text += '\t' + LegacyActionTools.convertAccelerator(getAccelerator());
        }
        super.setText(text);
    }

    @Override
    public void setAccelerator(int accelerator) {
        super.setAccelerator(accelerator);
        refreshText();
    }

    @Override
    protected void checkSubclass() {
        // Subclassing is intended; the item only adds label handling to the SWT menu item.
    }
}
