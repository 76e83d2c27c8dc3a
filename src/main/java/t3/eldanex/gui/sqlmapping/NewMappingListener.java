package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the new mapping dialog of the migration panel.
 */
class NewMappingListener extends SelectionAdapter {

    final MigrationPanel owner;

    NewMappingListener(MigrationPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.showNewMappingDialog();
    }
}
