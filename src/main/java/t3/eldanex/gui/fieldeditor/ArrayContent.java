package t3.eldanex.gui.fieldeditor;

/**
 * What each element of a new array field holds, as offered in the array field panel.
 */
public enum ArrayContent {
    OBJECT_WITH_AUTO_FIELDS("Object with the fields of the row"),
    EMPTY_OBJECT("Empty object"),
    SINGLE_VALUE("Single value");

    private final String description;

    ArrayContent(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
