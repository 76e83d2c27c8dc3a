/*
 * Highlights a drag-and-drop composite while a drag hovers over it: entering paints the selection
 * background and marks the composite selected, and leaving restores the earlier background,
 * recolours the type label and clears the mark.
 */
package eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import app.utils.DropTargetBase;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;

class DragHighlightListener extends DropTargetBase {

    private Color previousBackground;
    final DragAndDropComposite composite;

    DragHighlightListener(DragAndDropComposite composite, Control control, Consumer consumer) {
        super(control, consumer);
        this.composite = composite;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Saved here so dragLeave can put it back, which relies on dragEnter having run first for
        // the same drag.
        this.previousBackground = composite.getBackground();
        composite.setBackground(ColorFactory.getSelectionBackground());
        composite.selected = true;
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        super.dragLeave(event);
        composite.setBackground(this.previousBackground);
        composite.typeLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
        composite.selected = false;
    }
}
