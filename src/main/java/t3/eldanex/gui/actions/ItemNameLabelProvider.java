/*
 * Column label provider that turns a query node's last-modified time into formatted text.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.sharing.QueryNode;
import t3.utils.format.ValueFormatter;

/**
 * Label provider that shows the formatted last-modified value of a query node.
 */
class ItemNameLabelProvider extends ColumnLabelProvider {

    final ActionHandler owner;

    ItemNameLabelProvider(ActionHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {

        String s = "";

        if (element instanceof QueryNode) {
            QueryNode node = (QueryNode) element;

            // Editable nodes, and elements that are not a QueryNode, give an empty string instead
            // of a date.
            if (!node.isEditable()) {
                s = ValueFormatter.formatDate(node.getDescriptor().getLastModified());
            }
        }

        return s;
    }
}
