package t3.utils.plan.ui.render.elements;

import org.eclipse.swt.graphics.GC;

import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.base.CountNode;
import t3.utils.plan.ui.render.Hoverable;

/**
 * The document count shown beside an arrow of the plan diagram, in short form (1.5K, 15M).
 */
public class AuthSettings extends CountNode implements Hoverable {

    public AuthSettings(NodeContentProvider parent) {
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
