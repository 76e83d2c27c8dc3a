/*
 * Kinds of document operation, each with a display label kept in description.
 */
package t3.eldanex.gui.operation;

public enum OperationType {
    ADD("Add"),
    CHANGE_TYPE("Change type"),
    INSERT_RELATIONSHIP("Insert relationship"),
    EXTRACT_ARRAY("Extract array"),
    UNWIND("Unwind");

    public final String description;

    OperationType(String description) {
        this.description = description;
    }
}
