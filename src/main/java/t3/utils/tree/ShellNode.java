package t3.utils.tree;

/**
 * A tree entry that opens an IntelliShell on the server or database it lies in.
 */
public class ShellNode extends TreeNode {

    public ShellNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
