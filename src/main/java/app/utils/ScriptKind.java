package app.utils;

/**
 * The language of the script a tab edits.
 */
public enum ScriptKind {
    SQL
}
