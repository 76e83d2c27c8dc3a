package app.utils.docsview;

/**
 * The kind of view that shows a result: tree, table or JSON. The declaration order is the order
 * of the view selector's items.
 */
public enum ActiveViewKind {
    TREE("Tree View"),
    TABLE("Table View"),
    JSON("JSON View");

    private final String label;

    ActiveViewKind(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
