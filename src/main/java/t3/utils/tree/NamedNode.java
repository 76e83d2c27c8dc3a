package t3.utils.tree;

/**
 * A connection tree node known by a name, such as a function or a collection.
 */
public interface NamedNode {

    String getName();
}
