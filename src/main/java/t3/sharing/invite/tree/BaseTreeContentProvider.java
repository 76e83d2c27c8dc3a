package t3.sharing.invite.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.sharing.MenuBuilder;

/**
 * Base of the content providers of the invitation and quick share trees: holds the top nodes and
 * walks the nodes' own children.
 */
public abstract class BaseTreeContentProvider implements ITreeContentProvider {

    protected final List<MenuBuilder> items = new ArrayList<>();

    @Override
    public Object[] getElements(Object input) {
        return items.toArray();
    }

    @Override
    public Object[] getChildren(Object element) {
        return element instanceof MenuBuilder node ? node.getChildren().toArray() : new Object[0];
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof MenuBuilder node ? node.getParent() : null;
    }
}
