package t3.utils.tree;

/**
 * The tree node of a stored JavaScript function of a database (a document of system.js).
 */
public class FunctionNode extends OpenableNode {

    public FunctionNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
