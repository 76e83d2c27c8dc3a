/*
 * Highlights the results panel in selection colours while a text drag hovers over the drop
 * control, and gives it the parent's colours again when the drag leaves. Drop handling stays with
 * the base class, which receives the onDrop callback.
 */
package t3.eldanex.gui.reschema;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import app.utils.DropTargetBase;
import app.utils.gui.ColorFactory;

class DropHighlightListener extends DropTargetBase {

    final ReschemaView owner;
    final ResultsPanel panel;

    DropHighlightListener(ReschemaView owner, Control control, Consumer onDrop, ResultsPanel panel) {
        super(control, onDrop);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dragEnter(DropTargetEvent e) {
        // Only text drags highlight, and nothing is recoloured once the control is disposed.
        if (TextTransfer.getInstance().isSupportedType(e.currentDataType)
            && !control.isDisposed()) {
            panel.setBackground(ColorFactory.getSelectionBackground());
            panel.setForeground(ColorFactory.getSelectionForeground());
        }
    }

    @Override
    public void dragLeave(DropTargetEvent e) {
        if (!control.isDisposed()) {
            // Colours come from the parent rather than fixed defaults, so the panel matches its
            // surroundings after the drag.
            panel.setBackground(panel.getParent().getBackground());
            panel.setForeground(panel.getParent().getForeground());
        }
    }
}
