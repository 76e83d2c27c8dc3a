package t3.utils.plan.ui.render.elements;

import org.eclipse.swt.graphics.GC;

import t3.utils.plan.SecurityLinkListener;
import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.base.ContentNode;

/**
 * A block of text on the plan diagram: the content's title with its lines under it.
 */
public class ContentElement extends ContentNode {

    public ContentElement(NodeContentProvider parent) {
        super(parent);
    }

    @Override
    public void setContent(SecurityLinkListener content) {
        super.setContent(content);
        applySize(painter -> painter.measureText(getLabel()));
    }

    private String getLabel() {
        StringBuilder text = new StringBuilder(getContent().getTitle());
        for (String line : getContent().getLines())
            text.append('\n').append(line);
        return text.toString();
    }

    @Override
    public void paint(GC gc) {
        if (getContent() != null) {
            setupGC(gc);
            gc.drawText(getLabel(), getAbsoluteX(), getAbsoluteY(), true);
        }
        super.paint(gc);
    }
}
