/*
 * Forwards each selection on an OptionSelector's control to its onSelection, passing the control's
 * current selection value.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionIdListener extends SelectionAdapter {
    final OptionSelector owner;

    SelectionIdListener(OptionSelector selector) {
        this.owner = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.onSelection(this.owner.control.getSelection());
    }
}
