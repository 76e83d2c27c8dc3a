package t3.utils.export;

/**
 * What a copy to another collection does with a document whose _id the target already holds.
 */
public enum DocumentInsertionMode {
    OVERWRITE_EXISTING,
    INSERT_WITH_NEW_ID_ON_CLASH,
    ABORT
}
