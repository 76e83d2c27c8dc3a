package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.mongomappings.MappingNode;

/**
 * Renames the selected mapping node, which sets the SQL name it is written under.
 */
class EditMappingListener extends SelectionAdapter {

    final MigrationPanel owner;

    EditMappingListener(MigrationPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        if (!owner.toolbarState.canEdit()) {
            return;
        }
        MappingNode node = owner.toolbarState.tree.getSelectedNode();
        InputDialog dialog = new InputDialog(owner.getShell(), "Edit Mapping", "SQL name:", node.getName(),
            text -> text == null || text.trim().isEmpty() ? "The name must not be empty." : null);
        if (dialog.open() == Window.OK) {
            node.setName(dialog.getValue().trim());
            owner.refreshMappingTree();
        }
    }
}
