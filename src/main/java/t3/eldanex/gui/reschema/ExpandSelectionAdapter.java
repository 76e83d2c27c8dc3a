/*
 * Forwards each selection of its widget to the view's expandAll; the event's details are not used.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandSelectionAdapter extends SelectionAdapter {

    final SchemaTreeView view;

    ExpandSelectionAdapter(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        view.expandAll();
    }
}
