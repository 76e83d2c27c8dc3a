/*
 * Calls fireShow on its Tooltip whenever the widget it is registered on is selected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolSelectListener extends SelectionAdapter {
    final Tooltip owner;

    ToolSelectListener(Tooltip composite) {
        this.owner = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.fireShow();
    }
}
