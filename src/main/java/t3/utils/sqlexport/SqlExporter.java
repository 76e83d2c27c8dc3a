package t3.utils.sqlexport;

import java.util.function.Supplier;

import t3.c.ToolProvider;
import t3.utils.connman.provider.AuthCredentials;
import t3.utils.connman.provider.DirectConnector;
import t3.utils.export.ExportSettings;
import t3.utils.importexport.BackgroundTask;
import t3.utils.importexport.ImportExportService;
import t3.utils.tasks.TaskManager;

/**
 * Starts SQL exports: each export runs its units through the import/export service as tasks of the
 * task manager.
 */
public class SqlExporter {

    private final TaskManager taskManager;
    private final ImportExportService importExportService;
    private final Supplier shellProvider;

    public SqlExporter(TaskManager taskManager, ImportExportService importExportService, Supplier shellProvider) {
        this.taskManager = taskManager;
        this.importExportService = importExportService;
        this.shellProvider = shellProvider;
    }

    /**
     * Without showProgress the export runs quietly: a run of the same export already going is
     * reported on its task instead of in a dialog.
     */
    public void startSqlExport(SqlExport export, boolean showProgress) {
        importExportService.startExport(export, new SqlExportRun(export), !showProgress);
    }

    /** What a SQL export runs with: direct connections and the export's own settings. */
    private static class SqlExportRun implements BackgroundTask {

        private final SqlExport export;
        private final AuthCredentials connector = new DirectConnector();

        SqlExportRun(SqlExport export) {
            this.export = export;
        }

        @Override
        public AuthCredentials getMonitor() {
            return connector;
        }

        @Override
        public ExportSettings getOutputSettings() {
            return export.getSettings();
        }

        /** SQL units run no command-line tool (only dump units do), so there is no tools context. */
        @Override
        public ToolProvider getToolsContext() {
            return null;
        }
    }
}
