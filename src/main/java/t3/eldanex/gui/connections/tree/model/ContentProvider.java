package t3.eldanex.gui.connections.tree.model;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;

/**
 * The content of a picker's connection tree: the open connections, their replica set members and
 * databases and each database's folders, read from the server as they are expanded.
 */
public class ContentProvider {

    private static final Object[] NONE = new Object[0];

    private final ITreeContentProvider treeProvider = new ITreeContentProvider() {

        @Override
        public Object[] getElements(Object input) {
            if (input instanceof Collection) {
                return ((Collection<?>) input).toArray();
            }
            return input instanceof Object[] ? (Object[]) input : getChildren(input);
        }

        @Override
        public Object[] getChildren(Object parent) {
            if (parent instanceof ConnectionNode) {
                ((ConnectionNode) parent).getDatabases();
            }
            if (parent instanceof DatabaseNode && !((DatabaseNode) parent).isLoaded()) {
                ((DatabaseNode) parent).load(database -> {
                });
            }
            return parent instanceof ConnectionNode2 ? ((ConnectionNode2) parent).getChildren().toArray() : NONE;
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof ConnectionNode2 ? ((ConnectionNode2) element).getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof ConnectionNode || element instanceof DatabaseNode
                    || element instanceof ConnectionNode2 && !((ConnectionNode2) element).getChildren().isEmpty();
        }
    };

    public ITreeContentProvider getTreeProvider() {
        return treeProvider;
    }
}
