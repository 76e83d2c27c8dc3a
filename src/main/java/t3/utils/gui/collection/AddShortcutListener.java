package t3.utils.gui.collection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.actions.CommandId;

/**
 * Opens the key capture dialog for one action and adds the captured shortcut.
 */
class AddShortcutListener extends SelectionAdapter {
    final KeymapPage owner;
    final Object command;
    final TreeViewer viewer;

    AddShortcutListener(KeymapPage owner, Object command, TreeViewer viewer) {
        this.owner = owner;
        this.command = command;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editShortcut((CommandId) command, viewer.getControl().getShell(), viewer);
    }
}
