/*
 * Clears the owner's selection and then empties its filter field, so one selection event resets
 * both.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionClearListener extends SelectionAdapter {
    final DocsTableViewStateConverter owner;

    SelectionClearListener(DocsTableViewStateConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.clearSelection();
        // also clear the filter text
        owner.filterField.setText("");
    }
}
