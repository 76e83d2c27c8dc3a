package t3.model.sharing.tree;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

import app.sharing.MenuBuilder;
import t3.utils.gui.icons.IconFactory;

/**
 * Shows a resource node of a tree with its name and icon.
 */
public class DefaultLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
        if (cell.getElement() instanceof MenuBuilder node) {
            cell.setText(node.getName() == null ? "" : node.getName());
            cell.setImage(node.getIcon() == null ? null : IconFactory.getImage(node.getIcon()));
        } else {
            cell.setText(String.valueOf(cell.getElement()));
        }
    }
}
