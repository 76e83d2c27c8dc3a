package t3.utils.tree;

/**
 * A tree node that holds the index nodes of one collection.
 */
public interface IndexContainer {

    CollectionNode getCollection();
}
