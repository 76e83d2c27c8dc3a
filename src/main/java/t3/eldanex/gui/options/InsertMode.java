package t3.eldanex.gui.options;

/**
 * How documents written back to a collection treat an _id that already exists there.
 */
public enum InsertMode {
    OVERWRITE_EXISTING_DOCUMENTS,
    ALWAYS_INSERT_AS_NEW_DOCUMENTS
}
