/*
 * Forwards each selection of its widget to the view's refreshTree, ignoring everything the event
 * carries.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {

    final SchemaTreeView view;

    RefreshSelectionAdapter(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        view.refreshTree();
    }
}
