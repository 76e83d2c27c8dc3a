/*
 * Describes one menu item by label, enabled flag, accelerator and action, and builds it as a
 * ToggleButton in the given menu when addTo is called. Selecting the item runs the action through
 * a RunActionListener that holds this contributor.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ToggleButton;

class MenuItemContributor implements ViewContext {

    private final String label;
    private final boolean enabled;
    private final int accelerator;
    final Runnable action;

    public MenuItemContributor(String label, boolean enabled, int accelerator, Runnable action) {
        this.label = label;
        this.enabled = enabled;
        this.accelerator = accelerator;
        this.action = action;
    }

    @Override
    public void addTo(Menu context) {
        MenuItem item = new ToggleButton(context, SWT.NONE);
        item.setText(label);
        item.setEnabled(enabled);
        // Zero means no accelerator, so the item's default is left untouched.
        if (accelerator != 0) {
            item.setAccelerator(accelerator);
        }
        item.addSelectionListener(new RunActionListener(this));
    }
}
