package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.BucketsNode;

/**
 * The "GridFS Buckets" folder of a database node; the database's load fills it.
 */
public class BucketsFolderNode extends BucketsNode {

    public BucketsFolderNode(DatabaseNode database) {
        super("GridFS Buckets", database);
    }
}
