package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

    final MigrationPanel owner;

    ReloadSelectionListener(MigrationPanel owner) {
        this.owner = owner;
    }

    /**
     * Reverts the most recent monitored export of the owning panel.
     */
    public void widgetSelected(SelectionEvent event) {
        owner.revertExport();
    }
}
