/*
 * Kinds of change to a node, passed along when a document is redrawn.
 */
package app.utils.docsview;

public enum NodeUpdate {
    FIELD_REMOVED, VALUE_EDITED, FIELD_RENAMED, KEY_ADDED, NEW_VALUE_ADDED, ELEMENT_REMOVED, ELEMENT_ADDED;
}
