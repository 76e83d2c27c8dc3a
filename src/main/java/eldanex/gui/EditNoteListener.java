package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.tree.ConnectionNode2;

/**
 * Adds or edits the note of a connection tree node.
 */
class EditNoteListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final ConnectionNode2 node;

    EditNoteListener(ConnectionTreeView view, ConnectionNode2 node) {
        this.view = view;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.editNote(node.getAnnotation() != null);
    }
}
