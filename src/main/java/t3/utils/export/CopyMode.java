package t3.utils.export;

/**
 * How a copied collection or database meets a target of the same name: added to it, written as a
 * new target under another name, or replacing it.
 */
public enum CopyMode {
    APPEND("Append to the existing target"),
    CREATE_NEW_TARGET("Create a new target with another name"),
    REPLACE_TARGET("Replace the existing target");

    private final String longDescription;

    CopyMode(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }
}
