package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the note of the node selected in the connection tree.
 */
class RemoveNoteListener extends SelectionAdapter {

    final ConnectionTreeView view;

    RemoveNoteListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.clearNote();
    }
}
