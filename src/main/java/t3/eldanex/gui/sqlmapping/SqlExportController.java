package t3.eldanex.gui.sqlmapping;

import app.utils.connman.Connection2;
import t3.utils.sqlexport.SqlExportJob;
import t3.utils.sqlexport.SqlExportTask;
import t3.veltavio.dialect.SqlSession;

/**
 * What the migration panel needs from the tab that holds it: the MongoDB source connection, the
 * SQL target session, saving the task and running its export.
 */
public interface SqlExportController {

    Connection2 getConnection();

    /** The session of the target SQL connection, or null when none is connected. */
    SqlSession getSqlSession();

    void saveTask(SqlExportTask task);

    /** Starts the export of the task; null when it cannot start. */
    SqlExportJob startExport(SqlExportTask task, ExportCallback callback);

    /** Brings the tab's overview, where a target server is connected, to the front. */
    void showOverview();
}
