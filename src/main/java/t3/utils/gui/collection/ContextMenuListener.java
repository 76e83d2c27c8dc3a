package t3.utils.gui.collection;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Menu;

import t3.utils.actions.CommandId;

/**
 * Editing support of the keymap's shortcut column: "editing" an action's shortcut cell opens the
 * page's context menu for that action instead of an in-place editor.
 */
class ContextMenuListener extends EditingSupport {
    final KeymapPage owner;
    final Menu menu;

    ContextMenuListener(KeymapPage owner, TreeViewer viewer, Menu menu) {
        super(viewer);
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    protected boolean canEdit(Object element) {
        // The menu builds its items from the tree's selection when shown; no cell editor opens.
        if (element instanceof CommandId && !menu.isDisposed()) {
            menu.setVisible(true);
        }
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return null;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
    }
}
