package t3.utils.tree.groups;

import java.util.List;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.folders.CollectionsFolder;

/**
 * The collections of one database as a group that can be copied to another database at once.
 */
public abstract class CollectionGroup extends CollectionsFolder {

    protected CollectionGroup(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public List<CollectionNode> getCollectionList() {
        getChildren();
        return childrenOf(CollectionNode.class);
    }
}
