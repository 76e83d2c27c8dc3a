package t3.utils.tree;

import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;

/**
 * A view of a database in the connection tree; its definition (source and pipeline) is read from
 * the server.
 */
public class ViewNode extends TableDataSource {

    private IndexSpec view;

    public ViewNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /**
     * The view's definition as the server lists it, read once; null while the server is not
     * connected.
     */
    public IndexSpec getView() {
        Connection2 connection = getConnection();
        if (view == null && connection != null && !isUnavailable()) {
            view = connection.getIndexSpec(getDatabaseName(), getName());
        }
        return view;
    }

    /** The collection node the view is defined on, when the database shows it. */
    public CollectionNode getCollectionNode() {
        IndexSpec view = getView();
        DatabaseNode database = getDatabaseNode();
        if (view == null || view.viewOn == null || database == null) {
            return null;
        }
        return database.findCollection(view.viewOn);
    }

    /** A view can be copied to another database while its definition can be read. */
    public boolean isCopyable() {
        return getView() != null;
    }
}
