/*
 * Turns the owning bar's converter actions off through setActionsEnabled(false) when the attached
 * widget is selected.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionCloseListener extends SelectionAdapter {
    final ActionBar owner;

    SelectionCloseListener(ActionBar owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.converter.setActionsEnabled(false);
    }
}
