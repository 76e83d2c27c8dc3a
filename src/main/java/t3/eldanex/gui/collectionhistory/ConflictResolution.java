/*
 * Lists the ways a restore can treat documents whose _id already exists, each paired with a
 * user-facing text.
 */
package t3.eldanex.gui.collectionhistory;

public enum ConflictResolution {

    OVERWRITE_EXISTING_DOCUMENTS("Overwrite existing documents"),
    SKIP_CONFLICTED_DOCUMENTS("Discard documents from Collection History"),
    ALWAYS_INSERT_AS_NEW_DOCUMENTS("Insert as new documents"),
    ABORT("Abort if _id already exists");

    private final String longDescription;

    private ConflictResolution(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }

    /**
     * Overriding toString makes string conversion of a constant yield its description instead of
     * its constant name.
     */
    @Override
    public String toString() {
        return toLongDescription();
    }
}
