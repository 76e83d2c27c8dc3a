package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.mongomappings.MappingNode;

/**
 * Includes or excludes the selected mapping node, following the toggle button.
 */
class ToggleMappingListener extends SelectionAdapter {

    final MigrationPanel owner;

    ToggleMappingListener(MigrationPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        if (!owner.toolbarState.canToggle()) {
            return;
        }
        MappingNode node = owner.toolbarState.tree.getSelectedNode();
        node.setIncluded(owner.toggleItem.getSelection());
        owner.refreshMappingTree();
        owner.updateToolbarEnabled();
    }
}
