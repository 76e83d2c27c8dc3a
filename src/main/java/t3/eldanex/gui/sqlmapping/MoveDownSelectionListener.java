package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownSelectionListener extends SelectionAdapter {

    final MigrationPanel owner;

    MoveDownSelectionListener(MigrationPanel owner) {
        this.owner = owner;
    }

    /**
     * Delegates to the owner's list controller.
     */
    public void widgetSelected(SelectionEvent event) {
        owner.listController.moveDown();
    }
}
