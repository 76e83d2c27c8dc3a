/*
 * Forwards each selection of its widget to the view's editSelection, the same call that
 * ToggleSelectionAdapter makes.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameSelectionAdapter extends SelectionAdapter {

    final SchemaTreeView view;

    RenameSelectionAdapter(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        view.editSelection();
    }
}
