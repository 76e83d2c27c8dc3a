package app.utils;

/**
 * What a value search matched in a document field: its name, its value, or both.
 */
public enum Options {
    NAME,
    VALUE,
    VALUE_NAME
}
