/*
 * Returns the last modifier's email for query nodes that are not editable and not local, and shows
 * "Me" when that email is the signed-in account's.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.common.auth.AuthManager;
import app.sharing.QueryNode;

/**
 * Label provider that shows who last modified a query node, or "Me" for the current account.
 */
class OwnerLabelProvider extends ColumnLabelProvider {

    final ActionHandler owner;

    OwnerLabelProvider(ActionHandler owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public String getText(Object element) {

        if (element instanceof QueryNode) {
            QueryNode item = (QueryNode) element;

            if (!item.isEditable()) {

                final String email = item.getDescriptor().getLastModifiedBy();

                // Local nodes and a missing email give a blank label; any other modifier is shown
                // by email as is.
                return
                    item.isLocal() ?
                        "" :
                        email != null ? (email.equals(AuthManager.getAccountEmail()) ? "Me" : email) : "";
            }
        }

        // Editable nodes and other element types also give a blank label.
        return "";
    }
}
