/*
 * On a selection change, enables the view's primary and secondary actions to fit the tree
 * selection, then updates the toolbar.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionStateListener extends SelectionAdapter {

    final ReschemaView owner;

    SelectionStateListener(ReschemaView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // In selection mode, both actions need a non-empty tree selection.
        if (owner.isSelectionMode()) {
            var selection = owner.treeViewer.getStructuredSelection();
            owner.primaryAction.setEnabled(!selection.isEmpty());
            owner.secondaryAction.setEnabled(!selection.isEmpty());
        }
        else {
            // Outside selection mode, only the secondary action stays available.
            owner.primaryAction.setEnabled(false);
            owner.secondaryAction.setEnabled(true);
        }
        owner.updateToolbar();
    }
}
