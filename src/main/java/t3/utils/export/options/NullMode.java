package t3.utils.export.options;

/**
 * How a document source exports a missing or null value; by default it is written as null.
 */
public enum NullMode {
    NULL
}
