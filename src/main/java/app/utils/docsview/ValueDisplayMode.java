/*
 * Display modes; FIELD is the one the field selection listener passes to copySelection.
 */
package app.utils.docsview;

public enum ValueDisplayMode {
    VALUE_AS_TEXT, VALUE, FIELD, FIELD_PATH
}
