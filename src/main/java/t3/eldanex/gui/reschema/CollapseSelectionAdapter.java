/*
 * Forwards each selection of its widget to the schema tree view's collapseAll; the event's details
 * are not used, and the view is fixed at construction.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSelectionAdapter extends SelectionAdapter {

    final SchemaTreeView view;

    CollapseSelectionAdapter(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        view.collapseAll();
    }
}
