package t3.utils.settings.export;

import t3.utils.importexport.BackgroundTask;

/**
 * The settings that an export of query results runs with: how its connections authenticate, the
 * export settings and the tools context.
 */
public interface ExportSettings extends BackgroundTask {
}
