package t3.utils.mongo.operators;

import java.util.LinkedList;
import java.util.List;

/**
 * One component of the expression at the caret, such as "orders" in db.orders.fi: its name and
 * position in the script, the component before it, and the component that proposals replace from.
 */
public abstract class NodeContentProvider {
    private final String name;
    private final int start;
    private final NodeContentProvider parent;
    private final NodeContentProvider receiver;

    /**
     * @param receiver the component from whose start an accepted proposal replaces the text; null
     *            for this component itself
     */
    protected NodeContentProvider(String name, int start, NodeContentProvider parent, NodeContentProvider receiver) {
        this.name = name == null ? "" : name;
        this.start = start;
        this.parent = parent;
        this.receiver = receiver;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public NodeContentProvider getParent() {
        return parent;
    }

    public NodeContentProvider getReceiver() {
        return receiver != null ? receiver : this;
    }

    /** The components from the start of the expression up to and including this one. */
    public List<NodeContentProvider> getPath() {
        LinkedList<NodeContentProvider> path = new LinkedList<>();
        for (NodeContentProvider node = this; node != null; node = node.parent) {
            path.addFirst(node);
        }
        return path;
    }

    /** The part of the name that stands before the given script offset. */
    public String getPrefixUntil(int offset) {
        int end = Math.max(0, Math.min(name.length(), offset - start));
        return name.substring(0, end);
    }

    /**
     * Whether the component starts the expression, as db does in db.orders: there the shell
     * helpers, built-in functions and operators are offered, and not after a dot.
     */
    public boolean isMemberAccess() {
        return parent == null;
    }

    /** Whether proposals can be offered for this component; subclasses that cannot say so. */
    public boolean isCompletable() {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
