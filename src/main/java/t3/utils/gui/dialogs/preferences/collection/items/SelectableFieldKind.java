package t3.utils.gui.dialogs.preferences.collection.items;

/**
 * The kinds of JSON element that the JSON views and editors can colour.
 */
public enum SelectableFieldKind {
    KEY("Field name"),
    STRING("String"),
    NUMBER("Number"),
    BOOLEAN("Boolean"),
    NULL("Null"),
    DATE("Date"),
    OBJECT_ID("ObjectId");

    private final String label;

    SelectableFieldKind(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
