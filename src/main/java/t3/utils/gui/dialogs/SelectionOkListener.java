/*
 * Calls the owner's confirm when the attached widget is selected, so that widget acts as the
 * view's OK control.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionOkListener extends SelectionAdapter {
    final DocsTableViewStateConverter owner;

    SelectionOkListener(DocsTableViewStateConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.confirm();
    }
}
