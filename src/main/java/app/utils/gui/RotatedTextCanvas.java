/*
 * Paints a single string rotated by a set angle about the canvas centre, on every paint event.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class RotatedTextCanvas extends Canvas {

    private String text;
    private float rotationAngle;

    public RotatedTextCanvas(Composite parent, String text, float rotationAngle) {
        super(parent, SWT.NONE);
        this.text = text;
        this.rotationAngle = rotationAngle;

        // Painting is done only by this listener; nothing else draws the canvas.
        addPaintListener(this::paintControl);
    }

    private void paintControl(PaintEvent e) {
        GC gc = e.gc;
        Transform transform = new Transform(e.display);

        // Only the bounds' width and height are used, so the canvas position has no effect on the
        // drawing.
        Rectangle bounds = getBounds();
        Point textExtent = gc.stringExtent(text);

        int textWidth = textExtent.x;
        int textHeight = textExtent.y;

        // Translate to the center of the canvas and rotate
        transform.translate(bounds.width / 2, bounds.height / 2);
        // Rotation is in degrees about the centre point set just before.
        transform.rotate(rotationAngle);
        gc.setTransform(transform);

        // Draw text to center it
        int x = -textWidth / 2;
        // Moves the text back by half its size so its centre sits on the rotated origin; an 80x16
        // string is drawn at (-40, -8).
        int y = -textHeight / 2;
        gc.drawString(text, x, y);

        layout(true);

        // Clean up
        transform.dispose();
    }

    /**
     * Does not repaint; call redraw to show the new text.
     */
    public void setText(String text) {
        this.text = text;
    }
}
