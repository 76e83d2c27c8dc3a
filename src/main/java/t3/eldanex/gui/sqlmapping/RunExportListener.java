package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the monitored export of the migration panel.
 */
class RunExportListener extends SelectionAdapter {

    final MigrationPanel owner;

    RunExportListener(MigrationPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        owner.startExport();
    }
}
