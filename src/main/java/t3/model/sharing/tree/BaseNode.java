package t3.model.sharing.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.sharing.MenuBuilder;

/**
 * Content of a tree of resource nodes that starts at one root node, which is shown as the single
 * top element with its children below.
 */
public class BaseNode implements ITreeContentProvider {

    private final MenuBuilder root;

    public BaseNode(MenuBuilder root) {
        this.root = root;
    }

    /** The node the tree starts at; it is also the viewer's input. */
    public MenuBuilder getRoot() {
        return root;
    }

    @Override
    public Object[] getElements(Object input) {
        return input == null ? new Object[0] : new Object[] { input };
    }

    @Override
    public Object[] getChildren(Object element) {
        return element instanceof MenuBuilder node ? node.getChildren().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof MenuBuilder node ? node.getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
