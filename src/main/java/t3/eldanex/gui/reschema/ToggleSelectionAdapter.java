/*
 * Forwards each selection of its widget to the view's editSelection, the same call that
 * RenameSelectionAdapter makes.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionAdapter extends SelectionAdapter {

    final SchemaTreeView view;

    ToggleSelectionAdapter(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        view.editSelection();
    }
}
