package t3.utils.plan.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.plan.ui.render.Painter;

/**
 * A node of the plan diagram: a box placed relative to its parent node, with child nodes, an
 * optional note, and the render context it was created in.
 */
public abstract class NodeContentProvider implements Painter {
    private NodeContentProvider parent;
    private final List<NodeContentProvider> children = new ArrayList<>();
    private RenderContext context;
    private Note note;
    private int x;
    private int y;
    private int width;
    private int height;

    protected NodeContentProvider(NodeContentProvider parent) {
        this.parent = parent;
    }

    @Override
    public NodeContentProvider getParent() {
        return parent;
    }

    void setParent(NodeContentProvider parent) {
        this.parent = parent;
    }

    @Override
    public NodeContentProvider asNode() {
        return this;
    }

    /** The context given at creation, or else the parent's. */
    @Override
    public RenderContext getContext() {
        if (context != null)
            return context;
        return parent != null ? parent.getContext() : null;
    }

    public void setContext(RenderContext context) {
        this.context = context;
    }

    @Override
    public void addChild(NodeContentProvider node) {
        children.add(node);
    }

    public List<NodeContentProvider> getChildren() {
        return children;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(Point size) {
        this.width = size.x;
        this.height = size.y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getTop() {
        return y;
    }

    public int getBottom() {
        return y + height;
    }

    public int getRight() {
        return x + width;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** The x coordinate on the diagram, adding up the positions of the parents. */
    public int getAbsoluteX() {
        return parent != null ? parent.getAbsoluteX() + x : x;
    }

    public int getAbsoluteY() {
        return parent != null ? parent.getAbsoluteY() + y : y;
    }

    /** The area that the node covers on the diagram. */
    public Rectangle getBounds() {
        return new Rectangle(getAbsoluteX(), getAbsoluteY(), width, height);
    }

    /** Sizes the node to cover all of its children. */
    public void fitToChildren() {
        int right = 0;
        int bottom = 0;
        for (NodeContentProvider child : children) {
            right = Math.max(right, child.getRight());
            bottom = Math.max(bottom, child.getBottom());
        }
        setSize(new Point(Math.max(width, right), Math.max(height, bottom)));
    }

    /** Paints the children; nodes that draw something of their own paint it before calling this. */
    @Override
    public void paint(GC gc) {
        for (NodeContentProvider child : children)
            child.paint(gc);
    }
}
