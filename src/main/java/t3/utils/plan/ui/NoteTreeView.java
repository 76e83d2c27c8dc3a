package t3.utils.plan.ui;

/**
 * A group of diagram nodes; the nodes added take it as their parent when they have none.
 */
public class NoteTreeView extends NodeContentProvider {

    public NoteTreeView() {
        super(null);
    }

    public void add(NodeContentProvider node) {
        if (node.getParent() == null)
            node.setParent(this);
        addChild(node);
    }
}
