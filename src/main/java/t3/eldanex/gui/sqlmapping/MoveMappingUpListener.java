package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.mongomappings.MappingNode;

/**
 * Moves the selected mapping node before its previous sibling.
 */
class MoveMappingUpListener extends SelectionAdapter {

    final MigrationPanel owner;

    MoveMappingUpListener(MigrationPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        if (!owner.toolbarState.canMoveUp()) {
            return;
        }
        MappingNode node = owner.toolbarState.tree.getSelectedNode();
        node.move(-1);
        owner.refreshMappingTree();
        owner.updateToolbarEnabled();
    }
}
