/*
 * Forwards each selection event on the attached widget to the owner's handleSelect, without
 * reading the event itself.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter {
    final DocsTableViewStateConverter owner;

    SelectionHandler(DocsTableViewStateConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.handleSelect();
    }
}
