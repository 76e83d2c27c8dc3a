package t3.utils.settings.export;

import app.utils.uuid.AppContext;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertyStore;
import t3.c.ToolProvider;
import t3.utils.connman.provider.AuthCredentials;
import t3.utils.connman.provider.DirectConnector;
import t3.utils.export.TargetUpdateMode;

/**
 * The export settings of a results export that the user has not configured: the defaults saved
 * from the export settings dialog ("Set as default"), direct connections and the tools of the
 * application settings.
 */
public class DefaultExportSettings implements ExportSettings {

    @Override
    public AuthCredentials getMonitor() {
        return new DirectConnector();
    }

    /** Reads the "ExportTab" section that the export settings dialog saves its defaults to. */
    @Override
    public t3.utils.export.ExportSettings getOutputSettings() {
        PropertyStore section = AppContext.getInstance().getStore("ExportTab");
        String path = section.get("defaultPath");
        String mode = section.get("targetUpdateMode");
        return new t3.utils.export.ExportSettings(
                path == null ? System.getProperty("user.home") : path,
                section.get("invalidCharReplacement") == null ? "_" : section.get("invalidCharReplacement"),
                section.getBoolean("disableCursorTimeout", false),
                section.get("defaultFilePlaceholder"),
                section.getBoolean("showIncrementalExecutionOptions", true),
                mode == null ? TargetUpdateMode.ASK_NEXT_TIME : TargetUpdateMode.valueOf(mode),
                section.getBoolean("showDataMaskingIntegration", true));
    }

    @Override
    public ToolProvider getToolsContext() {
        return AppSettings.getInstance();
    }
}
