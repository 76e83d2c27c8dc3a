package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownSelectionListener extends SelectionAdapter {

    final MigrationPanel owner;

    MoveDownSelectionListener(MigrationPanel owner) {
        this.owner = owner;
    }

    /**
     * Adds a child mapping to the selection through the owner.
     */
    public void widgetSelected(SelectionEvent event) {
        owner.addMappingNode(true);
    }
}
