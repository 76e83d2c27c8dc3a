package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A database folder that holds collections; pasting copied collections into it copies them to
 * its database.
 */
public abstract class ContainerNode extends FolderNode {

    protected ContainerNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
