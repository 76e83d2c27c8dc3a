package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

import t3.utils.data.importexport.QueryContext;

/**
 * The settings an export runs with: where files go and how they are named, how the query cursor
 * behaves, and which options the export screen shows.
 */
public class ExportSettings extends QueryContext {

    public final boolean disableCursorTimeout;
    public final String invalidCharReplacement;
    public final boolean showIncrementalExecutionOptions;
    public final TargetUpdateMode targetUpdateMode;
    public final boolean showDataMaskingIntegration;
    private final String defaultPath;
    private final String defaultFilePlaceholder;

    /**
     * Options for the queries that read the exported documents.
     */
    public final Map queryOptions = new HashMap();
    /**
     * Options for the files that the export writes.
     */
    public final Map outputOptions = new HashMap();

    public ExportSettings(String defaultPath, String invalidCharReplacement, boolean disableCursorTimeout,
                          String defaultFilePlaceholder, boolean showIncrementalExecutionOptions,
                          TargetUpdateMode targetUpdateMode, boolean showDataMaskingIntegration) {
        this.defaultPath = defaultPath;
        this.invalidCharReplacement = invalidCharReplacement;
        this.disableCursorTimeout = disableCursorTimeout;
        this.defaultFilePlaceholder = defaultFilePlaceholder;
        this.showIncrementalExecutionOptions = showIncrementalExecutionOptions;
        this.targetUpdateMode = targetUpdateMode;
        this.showDataMaskingIntegration = showDataMaskingIntegration;

        queryOptions.put("noCursorTimeout", disableCursorTimeout);
        outputOptions.put("defaultPath", defaultPath);
        outputOptions.put("defaultFilePlaceholder", defaultFilePlaceholder);
        outputOptions.put("invalidCharReplacement", invalidCharReplacement);
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public String getDefaultFilePlaceholder() {
        return defaultFilePlaceholder;
    }
}
