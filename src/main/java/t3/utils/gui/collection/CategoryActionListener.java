package t3.utils.gui.collection;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.actions.ActionCategory;
import t3.utils.actions.CommandId;

class CategoryActionListener extends SelectionAdapter {
    final Object category;
    final TreeViewer viewer;
    final KeymapPage owner;

    CategoryActionListener(KeymapPage page, Object category, TreeViewer viewer) {
        this.owner = page;
        this.category = category;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // category must be an ActionCategory or this cast throws ClassCastException. Every command
        // in it gets its default shortcut back, then the viewer refreshes to show the change.
        for (CommandId command : (List<CommandId>) CommandId.actionsInCategory((ActionCategory) this.category)) {
            owner.resetToDefault(command);
        }
        viewer.refresh();
    }
}
