package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * The folder of a database's GridFS buckets.
 */
public abstract class BucketsFolder extends BucketContainer {

    protected BucketsFolder(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
