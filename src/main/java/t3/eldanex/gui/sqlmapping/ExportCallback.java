package t3.eldanex.gui.sqlmapping;

import t3.utils.widgets.WidgetUtils;

/**
 * Tells the migration panel, on the UI thread, that its export has finished or failed.
 */
public class ExportCallback {

    final MigrationPanel owner;

    ExportCallback(MigrationPanel owner) {
        this.owner = owner;
    }

    public void exportDone() {
        WidgetUtils.asyncExec(owner, owner::onExportDone);
    }

    public void exportFailed() {
        WidgetUtils.asyncExec(owner, owner::onExportFailed);
    }
}
