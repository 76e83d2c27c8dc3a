package t3.utils.gui.preferences;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.highlight.CategoryNode;

/**
 * "Reset all to default": after confirmation, every page of the tree restores its default values.
 */
class ResetButtonListener extends SelectionAdapter {
    final PreferencesDialog dialog;

    ResetButtonListener(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!Dialogs.confirm(dialog.getShell(), "Reset all to default",
                "Are you sure you want to reset all preferences to their default values?", "Reset")) {
            return;
        }
        Deque<CategoryNode> stack = new ArrayDeque<>(dialog.rootNode.getRoots());
        while (!stack.isEmpty()) {
            CategoryNode node = stack.pop();
            if (node.getPage() != null && !node.getPage().isControlDisposed()) {
                node.getPage().restoreDefaults();
            }
            stack.addAll(node.getChildren());
        }
    }
}
