package t3.utils.gui.collection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.actions.ActionCategory;
import t3.utils.actions.CommandId;

/**
 * Removes the shortcuts of every action in one keymap category.
 */
class CategoryRemoveListener extends SelectionAdapter {
    final KeymapPage owner;
    final Object category;
    final TreeViewer viewer;

    CategoryRemoveListener(KeymapPage owner, Object category, TreeViewer viewer) {
        this.owner = owner;
        this.category = category;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (CommandId command : CommandId.actionsInCategory((ActionCategory) category)) {
            owner.keymap.clearKeyStrokes(command);
        }
        viewer.refresh();
    }
}
