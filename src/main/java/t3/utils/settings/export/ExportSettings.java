package t3.utils.settings.export;

/**
 * The settings that an export of query results runs with. No caller reads a setting of it yet.
 */
public interface ExportSettings {
}
