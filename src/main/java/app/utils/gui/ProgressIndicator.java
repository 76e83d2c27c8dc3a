package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A square busy indicator that draws a rotating arc while started.
 */
public class ProgressIndicator extends Canvas {
    private static final int FRAME_MS = 80;
    private final int size;
    private int angle = 0;
    private boolean running = false;

    public ProgressIndicator(Composite parent, int style, int size) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        this.size = size;
        addPaintListener(e -> {
            if (!running) {
                return;
            }
            e.gc.setAntialias(SWT.ON);
            e.gc.setLineWidth(Math.max(2, size / 8));
            e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
            int inset = size / 8;
            e.gc.drawArc(inset, inset, size - 2 * inset, size - 2 * inset, -angle, 270);
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(size, size);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        getDisplay().timerExec(FRAME_MS, this::tick);
    }

    private void tick() {
        if (!running || isDisposed()) {
            return;
        }
        angle = (angle + 30) % 360;
        redraw();
        getDisplay().timerExec(FRAME_MS, this::tick);
    }

    public void stop() {
        running = false;
        if (!isDisposed()) {
            redraw();
        }
    }
}
