package t3.utils.tree.groups;

import java.util.List;

import t3.utils.tree.BucketNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.folders.BucketsFolder;

/**
 * The GridFS buckets of one database as a group that can be copied to another database at once.
 */
public abstract class BucketGroup extends BucketsFolder {

    protected BucketGroup(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public List<BucketNode> getBucketList() {
        getChildren();
        return childrenOf(BucketNode.class);
    }
}
