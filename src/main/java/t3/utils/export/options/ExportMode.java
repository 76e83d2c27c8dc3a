package t3.utils.export.options;

/**
 * How a document source exports a field value; a source exports the value as it stands unless it
 * overrides its default mode.
 */
public enum ExportMode {
    DEFAULT_VALUE
}
