/*
 * Supplies tooltips but no cell text: local QueryNodes and non-query elements get none, other
 * nodes a read-only message when their ItemRecord resource has a lock holder and an
 * open-to-members message otherwise.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.model.ItemRecord;
import app.sharing.invite.ResourceAdapter;
import app.sharing.QueryNode;

class TooltipLabelProvider extends ColumnLabelProvider {
  @Override
  public String getText(Object element) {
    return "";
  }

  @Override
  public String getToolTipText(Object element) {
    if (element instanceof QueryNode) {
      QueryNode node = (QueryNode) element;
      if (node.isLocal()) {
        return null;
      } else {
        ResourceAdapter ri = node.getResource();
        // A resource that is not an ItemRecord gets the open-to-members message.
        if (ri instanceof ItemRecord && ((ItemRecord) ri).getLockedBy() != null) {
          return String.format("The %s is set to read-only and can only be overwritten by the query author and by the shared folder managers.",
                  node.getTypeName());
        } else {
          return String.format("The %s is ready to be opened and can be overwritten by all the shared folder members.",
                  node.getTypeName());
        }
      }
    }
    else return null;
  }
}
