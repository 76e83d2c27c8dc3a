package t3.utils.importexport;

import t3.c.ToolProvider;
import t3.utils.connman.provider.AuthCredentials;
import t3.utils.export.ExportSettings;

/**
 * What an import or export run is started with: how its connections authenticate, the export
 * settings, and the context of the command-line tools (mongodump, mongorestore) it may run.
 */
public interface BackgroundTask {

    AuthCredentials getMonitor();

    ExportSettings getOutputSettings();

    ToolProvider getToolsContext();
}
