/*
 * Each time the tree's context menu opens, enables or disables its add, rename and delete items
 * from the current selection, the view's editing flag and its merged keys.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.document.DocumentNode;
import app.utils.gui.ToggleButton;

class ContextMenuListener extends MenuAdapter {

    final ToggleButton addItem;
    final ToggleButton renameItem;
    final ToggleButton deleteItem;
    final SchemaTreeView view;

    ContextMenuListener(SchemaTreeView view, ToggleButton addItem, ToggleButton renameItem, ToggleButton deleteItem) {
        this.view = view;
        this.addItem = addItem;
        this.renameItem = renameItem;
        this.deleteItem = deleteItem;
    }

    @Override
    public void menuShown(final MenuEvent e) {
        IStructuredSelection selectionModel = view.treeViewer.getStructuredSelection();
        // The first element is read before the empty check; it is null for an empty selection and
        // is only dereferenced in the last branch.
        DocumentNode d = (DocumentNode) selectionModel.getFirstElement();
        if (selectionModel.isEmpty()) {
            addItem.setEnabled(true);
            renameItem.setEnabled(false);
            deleteItem.setEnabled(false);
        } else if (view.editing) {
            addItem.setEnabled(false);
            renameItem.setEnabled(false);
            deleteItem.setEnabled(false);
        } else {
            addItem.setEnabled(true);
            // Only nodes whose key is in mergedKeys can be renamed or deleted, while adding stays
            // allowed.
            boolean nodeMerged = view.mergedKeys.contains(d.getKey());
            renameItem.setEnabled(nodeMerged);
            deleteItem.setEnabled(nodeMerged);
        }
    }
}
