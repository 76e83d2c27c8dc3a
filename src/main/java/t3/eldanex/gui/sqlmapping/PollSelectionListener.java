package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PollSelectionListener extends SelectionAdapter {

    final MigrationPanel owner;

    PollSelectionListener(MigrationPanel owner) {
        this.owner = owner;
    }

    /**
     * Delegates to the owner's list controller; no state is checked here.
     */
    public void widgetSelected(SelectionEvent event) {
        owner.listController.poll();
    }
}
