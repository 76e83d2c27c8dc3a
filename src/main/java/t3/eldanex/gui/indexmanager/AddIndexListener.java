/*
 * Opens the new-index dialog on the owning tab each time the bound widget is selected, and holds
 * no other state.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddIndexListener extends SelectionAdapter {
    final IndexManagerTab outer;

    AddIndexListener(IndexManagerTab outer) {
        this.outer = outer;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        outer.openNewIndexDialog();
    }
}
