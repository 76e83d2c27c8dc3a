package t3.utils.tree;

/**
 * A named group of tree nodes, such as a folder of saved connections or a database's saved
 * aggregations.
 */
public class GroupNode extends ConnectionNode2 {

    public GroupNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
