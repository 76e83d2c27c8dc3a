/*
 * Abstract node holding a text label that subclasses set and read; it is null until setText is
 * first called.
 */
package t3.utils.plan.ui.base;

import t3.utils.plan.ui.NodeContentProvider;

/**
 * A node with a text label.
 */
public abstract class TextNode extends NodeContentProvider {
    private String text;

    protected TextNode(NodeContentProvider parent) {
        super(parent);
    }

    protected String getText() {
        return text;
    }

    protected void setText(String text) {
        this.text = text;
    }
}
