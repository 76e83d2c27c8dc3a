package app.utils;

/**
 * How a document node is written as JSON: bare, as its value only, or as a field named by its full path.
 */
public enum JsonWriteMode {
    NONE,
    FIELD_VALUE_ONLY,
    FIELD_WITH_FULL_PATHNAME
}
