package t3.utils.tree.nodes;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.TreeNode;
import t3.utils.tree.folders.FolderNode;

/**
 * A group of collections inside a collections folder; aliases must stay unique across all groups
 * of that folder, so checks look through its container.
 */
public class CollectionHandler extends TreeNode {

    public CollectionHandler(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** The folder holding this group and its sibling groups. */
    public ConnectionNode2 getContainer() {
        FolderNode folder = ancestor(FolderNode.class);
        return folder != null ? folder : getParent();
    }
}
