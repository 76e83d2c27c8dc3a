package t3.utils.tree;

/**
 * A collection node that may hold the files or chunks of a GridFS bucket.
 */
public interface BucketCollectionNode extends DatabaseChildNode {

    String getName();

    String getBucketName();
}
