package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The profiler's on/off switch, drawn as a toggle; a click asks the listeners to turn profiling on
 * or off, and the switch shows the new position once the server has answered (setReadOnly).
 */
class ActionBar extends Canvas {

    private static final int WIDTH = 36;
    private static final int HEIGHT = 18;

    /** Whether the switch shows profiling as on. */
    private boolean on;
    private final List<Consumer<Boolean>> listeners = new ArrayList<>();

    ActionBar(Composite parent, int style) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addPaintListener(e -> paint(e.gc));
        addListener(SWT.MouseUp, e -> {
            if (isEnabled()) {
                for (Consumer<Boolean> listener : new ArrayList<>(listeners)) {
                    listener.accept(!on);
                }
            }
        });
    }

    /** Sets the switch position: on when the profiler is on. */
    public void setReadOnly(boolean on) {
        this.on = on;
        redraw();
    }

    public boolean isOn() {
        return on;
    }

    /** The listener gets the position that the user asked for. */
    public void addListener(Consumer<Boolean> listener) {
        listeners.add(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(WIDTH + 2, HEIGHT + 2);
    }

    private void paint(GC gc) {
        gc.setAntialias(SWT.ON);
        Color track = getDisplay().getSystemColor(on && isEnabled() ? SWT.COLOR_DARK_GREEN : SWT.COLOR_WIDGET_NORMAL_SHADOW);
        gc.setBackground(track);
        gc.fillRoundRectangle(0, 0, WIDTH, HEIGHT, HEIGHT, HEIGHT);
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        int knob = HEIGHT - 4;
        gc.fillOval(on ? WIDTH - knob - 2 : 2, 2, knob, knob);
    }
}
