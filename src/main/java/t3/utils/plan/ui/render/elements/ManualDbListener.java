package t3.utils.plan.ui.render.elements;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.plan.DetailHeader;
import t3.utils.plan.PlanStage;
import t3.utils.plan.StageEntry;
import t3.utils.plan.ui.GridCell;
import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.base.PlanRef;

/**
 * The line of stages that starts at one stage: a box with the stage's name, details and time,
 * and to its right the lines of its input stages one under the other, each joined to the box by
 * an arrow carrying its document count.
 */
public class ManualDbListener extends PlanRef {
    private PlanStage stage;
    private int boxWidth;
    private int boxHeight;

    public ManualDbListener(NodeContentProvider parent) {
        super(parent);
    }

    public PlanStage getStage() {
        return stage;
    }

    public void setStage(PlanStage stage) {
        this.stage = stage;
        int charWidth = getCharWidth();
        int lineHeight = getCharHeight();

        // The stage box.
        StateMap title = addTitle(stage.getName());
        title.setPosition(charWidth, lineHeight / 2);
        int y = title.getBottom();
        int right = title.getRight();
        for (Object item : stage.getStages()) {
            StageEntry entry = (StageEntry)item;
            InfoBox info = addInfoBox(new DetailHeader(entry.getLabel(), entry));
            info.setPosition(charWidth, y);
            y = info.getBottom();
            right = Math.max(right, info.getRight());
        }
        long millis = stage.getTimeMillis();
        if (millis >= 0) {
            DurationCell time = addDuration(millis);
            time.setPosition(charWidth, y);
            y = time.getBottom();
            right = Math.max(right, time.getRight());
        }
        boxWidth = right + charWidth;
        boxHeight = y + lineHeight / 2;

        // The input stages.
        int childY = 0;
        for (Object item : stage.getChildren()) {
            PlanStage child = (PlanStage)item;
            long count = child.getNReturned();
            ArchiveSourcePage arrow = addCountArrow(count,
                    new GridCell(charWidth * 10, 0),
                    new GridCell(0, 0));
            arrow.setX(boxWidth);
            arrow.setY(childY + lineHeight - arrow.getHeight() / 2);
            if (count >= 0) {
                AuthSettings label = addCount(count);
                label.setX(arrow.getRight() - label.getWidth() - charWidth);
                label.setY(arrow.getBottom());
            }
            ManualDbListener line = addLine(child);
            line.setPosition(arrow.getRight(), childY);
            childY = line.getBottom() + lineHeight;
        }

        setSize(new Point(boxWidth, boxHeight));
        fitToChildren();
    }

    @Override
    public void paint(GC gc) {
        setupGC(gc);
        gc.drawRoundRectangle(getAbsoluteX(), getAbsoluteY(), boxWidth - 1, boxHeight - 1, 8, 8);
        super.paint(gc);
    }
}
