package t3.utils.tree;

/**
 * A tree node that stands right under a database, such as one of its folders.
 */
public interface DatabaseEntryNode extends DatabaseChildNode {
}
