/*
 * Tracks whether one control should be drawn highlighted and attaches a HighlightPainter, built
 * with this overlay, as a paint listener on the control's parent. Callers switch the flag with
 * setHighlighted; the painter can read the package-visible control and highlighted fields.
 */
package t3.utils.gui.highlight;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PaintOverlay {
    final Control control;
    private final Composite parentComposite;
    boolean highlighted = false;
    private PaintListener paintListener = new HighlightPainter(this);
    
    private Rectangle getAbsoluteBounds() {
        Rectangle bounds = control.getBounds();
        
        int x = bounds.x;
        int y = bounds.y;
        int width = bounds.width;
        int height = bounds.height;
        
        Composite parent = (Composite) control.getParent();
        Rectangle parentBounds = parent.getBounds();
        
        int absoluteX = x +  parentBounds.x;
        int absoluteY = y +  parentBounds.y;
        
        return new Rectangle(absoluteX, absoluteY, width, height);
    }
    
    /**
     * The painter is registered on the control's parent, once for each overlay created.
     */
    public PaintOverlay(Control control, Composite parentComposite) {
        this.control = control;
        this.parentComposite = parentComposite;
        
        Control parent = control.getParent();
        parent.addPaintListener(paintListener);
    }
    
    /**
     * Only stores the flag; nothing here triggers a repaint, so the change shows on the parent's
     * next paint.
     */
    public void setHighlighted(boolean value) { this.highlighted = value; }
    
    public boolean getHighlighted() { return this.highlighted; }
    
    public Control getControl() { return control; }
    
}
