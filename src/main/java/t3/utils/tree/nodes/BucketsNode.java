package t3.utils.tree.nodes;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.groups.BucketGroup;

/**
 * The buckets folder as the tree's context menu offers it.
 */
public abstract class BucketsNode extends BucketGroup {

    protected BucketsNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
