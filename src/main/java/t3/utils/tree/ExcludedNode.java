package t3.utils.tree;

/**
 * A tree node that stands for no server object (a placeholder or message line); actions on the
 * selection leave it out.
 */
public class ExcludedNode extends ConnectionNode2 {

    public ExcludedNode(String text, ConnectionNode2 parent) {
        super(text, parent);
    }
}
