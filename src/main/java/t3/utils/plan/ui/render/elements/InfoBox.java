package t3.utils.plan.ui.render.elements;

import org.eclipse.swt.graphics.GC;

import t3.utils.plan.DetailHeader;
import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.base.InfoNode;
import t3.utils.plan.ui.render.Hoverable;

/**
 * One detail line of a stage box ("Filter: {...}"), with a separator under it unless it is the
 * stage's last; its JSON fragment opens from the context menu or a double click.
 */
public class InfoBox extends InfoNode implements Hoverable {

    public InfoBox(NodeContentProvider parent) {
        super(parent);
    }

    @Override
    public void setInfo(DetailHeader info) {
        super.setInfo(info);
        applySize(painter -> painter.measureText(getLabel()));
    }

    private String getLabel() {
        return getInfo().getTitle() + ": " + getInfo().getSource().getValue();
    }

    @Override
    public void paint(GC gc) {
        setupGC(gc);
        gc.drawText(getLabel(), getAbsoluteX(), getAbsoluteY(), true);
        if (!getInfo().getSource().isLast()) {
            int y = getAbsoluteY() + getHeight() - 1;
            gc.drawLine(getAbsoluteX(), y, getAbsoluteX() + getWidth(), y);
        }
        super.paint(gc);
    }
}
