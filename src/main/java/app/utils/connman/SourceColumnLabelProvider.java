package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The source column of the import dialog: where a connection was found, or "URI" for a parsed connection string.
 */
class SourceColumnLabelProvider extends ColumnLabelProvider {

    final ImportConnectionsDialog owner;

    SourceColumnLabelProvider(ImportConnectionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof CollectionNames connection)) {
            return "";
        }
        final ConnectionProvider provider = connection.getAuthType();
        if (provider == null || provider == ConnectionProvider.DEFAULT_SOURCE || owner.importedConnections.contains(connection)) {
            return "URI";
        }
        return provider.getSourceName();
    }
}
