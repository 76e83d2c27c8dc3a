package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The check box column of the connection check box table: the viewer draws the check, so the
 * cell carries no text of its own, only the connection's name as tooltip.
 */
class ImportContext extends ColumnLabelProvider {

    final ConnectionCheckboxTable owner;

    ImportContext(ConnectionCheckboxTable owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public String getToolTipText(Object element) {
        return element instanceof CollectionNames connection ? connection.getName() : null;
    }
}
