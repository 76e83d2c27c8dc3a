package t3.utils.plan.ui.render.elements;

import org.eclipse.swt.graphics.GC;

import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.base.TextNode;

/**
 * A label on the plan diagram.
 */
public class AlwaysShowAuthDbListener extends TextNode {

    public AlwaysShowAuthDbListener(NodeContentProvider parent) {
        super(parent);
    }

    /** Sizes the element to the text. */
    @Override
    public void setText(String text) {
        super.setText(text);
        applySize(painter -> painter.measureText(text));
    }

    @Override
    public void paint(GC gc) {
        setupGC(gc);
        gc.drawText(getText(), getAbsoluteX(), getAbsoluteY(), true);
        super.paint(gc);
    }
}
