package t3.utils.export;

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
     * The option of the queries that read the exported documents: whether their cursors never
     * time out.
     */
    public final boolean queryOptions;
    /**
     * The option of the files that the export writes: the pattern that names them.
     */
    public final String outputOptions;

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

        queryOptions = disableCursorTimeout;
        outputOptions = defaultFilePlaceholder;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public String getDefaultFilePlaceholder() {
        return defaultFilePlaceholder;
    }
}
