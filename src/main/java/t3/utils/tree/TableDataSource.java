package t3.utils.tree;

/**
 * A data source shown in a database's views folder: a view defined on a collection.
 */
public abstract class TableDataSource extends NamedDataSource {

    private static final String SYSTEM_PREFIX = "system.";

    protected TableDataSource(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** The name the server knows the view by, which tabs open it under. */
    public String getViewName() {
        return getName();
    }

    public boolean isSystem() {
        return getName() != null && getName().startsWith(SYSTEM_PREFIX);
    }
}
