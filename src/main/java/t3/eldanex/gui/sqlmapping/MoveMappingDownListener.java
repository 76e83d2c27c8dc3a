package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.mongomappings.MappingNode;

/**
 * Moves the selected mapping node after its next sibling.
 */
class MoveMappingDownListener extends SelectionAdapter {

    final MigrationPanel owner;

    MoveMappingDownListener(MigrationPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        if (!owner.toolbarState.canMoveDown()) {
            return;
        }
        MappingNode node = owner.toolbarState.tree.getSelectedNode();
        node.move(1);
        owner.refreshMappingTree();
        owner.updateToolbarEnabled();
    }
}
