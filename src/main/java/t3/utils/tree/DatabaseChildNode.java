package t3.utils.tree;

/**
 * A tree node that lives inside one database.
 */
public interface DatabaseChildNode {

    DatabaseNode getDatabase();
}
