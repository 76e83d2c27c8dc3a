package t3.utils.settings.export;

/**
 * The export settings of a results export that the user has not configured: the defaults.
 */
public class DefaultExportSettings implements ExportSettings {
}
