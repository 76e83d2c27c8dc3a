package t3.utils.plan.ui.render.elements;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.plan.ui.GridCell;
import t3.utils.plan.ui.NodeContentProvider;
import t3.utils.plan.ui.render.Hoverable;

/**
 * An arrow of the plan diagram: a line through its points, with a head at the last point. The
 * points are relative to the element, which leaves half a head of room around them.
 */
public class ArchiveSourcePage extends NodeContentProvider implements Hoverable {
    private int lineWidth = 1;
    private Color color;
    private int style = SWT.LINE_SOLID;
    private GridCell[] points = new GridCell[0];

    public ArchiveSourcePage(NodeContentProvider parent) {
        super(parent);
    }

    /** The style is an SWT line style, such as SWT.LINE_SOLID or SWT.LINE_DASH. */
    public void setLine(int width, Color color, int style) {
        this.lineWidth = width;
        this.color = color;
        this.style = style;
        updateSize();
    }

    public void setPoints(GridCell... points) {
        this.points = points;
        updateSize();
    }

    /** The size of the head, which grows with the line width. */
    public int getHeadSize() {
        return 3 * lineWidth + 5;
    }

    private void updateSize() {
        int maxX = 0;
        int maxY = 0;
        for (GridCell point : points) {
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        setSize(new Point(maxX + getHeadSize(), maxY + getHeadSize()));
    }

    @Override
    public void paint(GC gc) {
        if (points.length >= 2) {
            int offset = getHeadSize() / 2;
            int[] line = new int[points.length * 2];
            for (int i = 0; i < points.length; i++) {
                line[2 * i] = getAbsoluteX() + offset + points[i].x;
                line[2 * i + 1] = getAbsoluteY() + offset + points[i].y;
            }

            gc.setForeground(color);
            gc.setBackground(color);
            gc.setLineWidth(lineWidth);
            gc.setLineStyle(style);
            gc.drawPolyline(line);
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setLineWidth(1);

            // The head points along the last segment.
            int n = line.length;
            double dx = line[n - 2] - line[n - 4];
            double dy = line[n - 1] - line[n - 3];
            double length = Math.max(1, Math.hypot(dx, dy));
            dx /= length;
            dy /= length;
            int head = getHeadSize();
            double baseX = line[n - 2] - dx * head;
            double baseY = line[n - 1] - dy * head;
            gc.fillPolygon(new int[] {
                    line[n - 2], line[n - 1],
                    (int)Math.round(baseX - dy * head / 2), (int)Math.round(baseY + dx * head / 2),
                    (int)Math.round(baseX + dy * head / 2), (int)Math.round(baseY - dx * head / 2) });
        }
        super.paint(gc);
    }
}
