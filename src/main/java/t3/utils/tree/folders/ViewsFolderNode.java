package t3.utils.tree.folders;

import java.util.List;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.nodes.ViewsNode;

/**
 * The "Views" folder of a database node; the database's load fills it.
 */
public class ViewsFolderNode extends ViewsNode {

    public ViewsFolderNode(DatabaseNode database) {
        super("Views", database);
    }

    public List<ViewNode> getViews() {
        getChildren();
        return childrenOf(ViewNode.class);
    }

    public int getViewCount() {
        return getViews().size();
    }
}
