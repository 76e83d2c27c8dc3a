package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PollSelectionListener extends SelectionAdapter {

    final MigrationPanel owner;

    PollSelectionListener(MigrationPanel owner) {
        this.owner = owner;
    }

    /**
     * Adds a sibling mapping to the selection through the owner.
     */
    public void widgetSelected(SelectionEvent event) {
        owner.addMappingNode(false);
    }
}
