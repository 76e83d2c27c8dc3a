package t3.utils.tree;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;

/**
 * A data source shown in a database's views folder: a view defined on a collection.
 */
public abstract class TableDataSource extends NamedDataSource {

    private static final String SYSTEM_PREFIX = "system.";

    protected TableDataSource(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public StyledString getStyledName() {
        return new StyledString(getName());
    }

    /** The view's definition (source and pipeline) as the server lists it; null while it cannot be read. */
    public IndexSpec getViewInfo() {
        Connection2 connection = getConnection();
        return connection == null || isUnavailable() ? null : connection.getIndexSpec(getDatabaseName(), getName());
    }

    public boolean isSystem() {
        return getName() != null && getName().startsWith(SYSTEM_PREFIX);
    }
}
