package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A label showing a value, with a context menu that copies the value to the clipboard.
 */
public class ValueDisplay {
    final Object value;

    public ValueDisplay(Composite parent, Object value) {
        this.value = value;
        Label label = new Label(parent, SWT.NONE);
        label.setText(String.valueOf(value));
        Menu menu = new Menu(label);
        MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
        copyItem.setText("&Copy");
        copyItem.addSelectionListener(new CopyOnSelectListener(this));
        label.setMenu(menu);
    }
}
