package t3.utils.sqlexport;

import java.util.List;
import java.util.function.Supplier;

import eldanex.gui.TabOpener;
import t3.c.ToolProvider;
import t3.utils.connman.provider.AuthCredentials;
import t3.utils.connman.provider.DirectConnector;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportSettings;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.model.CollectionSelection;
import t3.utils.export.model.ExportSource;
import t3.utils.importexport.BackgroundTask;
import t3.utils.importexport.ImportExportService;
import t3.utils.jsonexport.JsonExport;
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

    /**
     * Opens the export tab over the source's collection in JSON format, as a saved export task
     * opens; the tab runs the export and shows its progress. Only a collection holds documents to
     * export, not a file or folder container.
     */
    public void startJsonExport(ExportSource source, JsonExport export, boolean showProgress) {
        if (!source.isCollection()) {
            throw new IllegalArgumentException("Only a collection can be exported to JSON: " + source.describe());
        }
        CollectionSelection collection = source.getCollection();
        List<CollectionRef> sources = List.of(new CollectionRef(collection.getConnectionId(),
                collection.getDatabaseName(), collection.getSelectionName()));
        TabOpener window = TabOpener.getCurrent();
        window.getShell().getDisplay().asyncExec(() -> window.openExportTab(sources, ExportFormat.JSON, null));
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
