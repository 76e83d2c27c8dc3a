package t3.utils.tree;

import app.utils.connman.Connection2;

/**
 * The tree node of one GridFS bucket, the pair of collections name.files and name.chunks.
 */
public class BucketNode extends TreeNode {

    public BucketNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public boolean isSystem() {
        return Connection2.isSystemKey(getDatabaseName(), name);
    }
}
