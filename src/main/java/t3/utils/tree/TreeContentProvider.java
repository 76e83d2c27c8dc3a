package t3.utils.tree;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.tree.folders.IndexesNode;
import t3.utils.tree.folders.ItemContainer;

/**
 * Gives a tree viewer the connection tree's nodes: the input's connections, then each node's
 * children, reading a server's databases, a database's collections and a collection's indexes
 * when first expanded.
 */
public class TreeContentProvider implements ITreeContentProvider {

    private static final Object[] NONE = new Object[0];

    public TreeContentProvider(TreeViewer viewer) {
        // Nodes are refreshed by element, so the viewer looks them up by hash.
        viewer.setUseHashlookup(true);
    }

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof Collection) {
            return ((Collection<?>) input).toArray();
        }
        if (input instanceof Object[]) {
            return (Object[]) input;
        }
        return getChildren(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        if (parent instanceof ConnectionNode) {
            ((ConnectionNode) parent).getDatabases();
        }
        if (parent instanceof DatabaseNode) {
            DatabaseNode database = (DatabaseNode) parent;
            if (!database.isLoaded() && !database.isLoading()) {
                database.load(loaded -> {
                });
            }
        }
        if (parent instanceof IndexesNode) {
            ((IndexesNode) parent).getCollection().getIndexes();
        }
        if (parent instanceof ConnectionNode2) {
            return ((ConnectionNode2) parent).getChildren().toArray();
        }
        return NONE;
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof ConnectionNode2 ? ((ConnectionNode2) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof ConnectionNode) {
            return true;
        }
        if (element instanceof DatabaseNode && !((DatabaseNode) element).isLoaded()) {
            return !((DatabaseNode) element).isUnavailable();
        }
        if (element instanceof ItemContainer && !((ItemContainer) element).isLoaded()) {
            return true;
        }
        if (element instanceof IndexesNode && !((IndexesNode) element).getCollection().hasIndexesLoaded()) {
            return true;
        }
        return element instanceof ConnectionNode2 && !((ConnectionNode2) element).getChildren().isEmpty();
    }
}
