package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The server column of the connection check box table: where each connection points to.
 */
class CollectionSupplier extends ColumnLabelProvider {

    final ConnectionCheckboxTable owner;

    CollectionSupplier(ConnectionCheckboxTable owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof CollectionNames connection) || connection.isFolder()) {
            return "";
        }
        return connection.getServerSummary();
    }
}
