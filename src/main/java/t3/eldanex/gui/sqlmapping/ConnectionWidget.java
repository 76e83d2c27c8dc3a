package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.mongomappings.MappingNode;

/**
 * Removes the selected mapping node from its parent.
 */
class ConnectionWidget extends SelectionAdapter {

    final MigrationPanel owner;

    ConnectionWidget(MigrationPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        if (!owner.toolbarState.canRemove()) {
            return;
        }
        MappingNode node = owner.toolbarState.tree.getSelectedNode();
        node.remove();
        owner.refreshMappingTree();
        owner.updateToolbarEnabled();
    }
}
