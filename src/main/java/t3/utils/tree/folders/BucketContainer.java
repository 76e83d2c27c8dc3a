package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A database folder that holds GridFS buckets.
 */
public abstract class BucketContainer extends FolderNode {

    protected BucketContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
