/*
 * Supplies a JFace tree of action categories and commands from the KeymapPage model. The roots are
 * categories whose parent is null. A category's children are its subcategories followed by its
 * commands, both matched by reference identity. Anything that is not an ActionCategory is a leaf.
 */
package t3.utils.gui.collection;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.actions.ActionCategory;
import t3.utils.actions.CommandId;

public class ActionTreeContentProvider implements ITreeContentProvider {

    final KeymapPage model;

    public ActionTreeContentProvider(KeymapPage model) {
        this.model = model;
    }

    @Override
    public Object[] getChildren(Object o) {
        if (o instanceof ActionCategory) {
            // addAll joins the arrays in argument order, so subcategories come before commands.
            // The == test means only the very same category object counts as a parent.
            return ArrayUtils.addAll(
                model.getCategories().stream().filter(category -> category.getParent() == o).toArray(),
                model
                    .getCommands()
                    .stream()
                    .filter(command -> command.getCategory() == o)
                    .toArray()
            );
        }
        return new Object[0];
    }

    public Object getParent(Object o) {
        if (o instanceof CommandId) {
            return ((CommandId) o).getCategory();
        }
        else if (o instanceof ActionCategory) {
            return ((ActionCategory) o).getParent();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object o) {
        // Returns true for any category, even one with no subcategories or commands, without
        // scanning the model.
        return o instanceof ActionCategory;
    }

    public Object[] getElements(Object o) {
        return model.getCategories().stream().filter(category -> category.getParent() == null).toArray(ActionCategory[]::new);
    }

}
