package t3.utils.gui.collection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.actions.CommandId;
import t3.utils.keymap.KeyStrokeUtils;

/**
 * Removes one shortcut from one action.
 */
class RemoveShortcutListener extends SelectionAdapter {
    final KeymapPage owner;
    final Object command;
    final KeyStrokeUtils shortcut;
    final TreeViewer viewer;

    RemoveShortcutListener(KeymapPage owner, Object command, KeyStrokeUtils shortcut, TreeViewer viewer) {
        this.owner = owner;
        this.command = command;
        this.shortcut = shortcut;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.keymap.removeKeyStroke((CommandId) command, shortcut);
        viewer.refresh(command);
    }
}
