package t3.utils.export;

/**
 * What a JSON import does with a document whose _id the target collection already holds.
 */
public enum DuplicateMode {
    INSERT_WITH_NEW_ID("Insert the document with a new _id"),
    OVERWRITE_EXISTING("Overwrite the existing document"),
    SKIP("Skip the document"),
    ABORT("Abort the import");

    private final String longDescription;

    DuplicateMode(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }
}
