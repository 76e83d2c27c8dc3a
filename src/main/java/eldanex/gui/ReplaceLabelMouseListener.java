package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the replace action of a drag-and-drop source bar when its replace icon is pressed.
 */
class ReplaceLabelMouseListener extends MouseAdapter {

    final Runnable action;

    ReplaceLabelMouseListener(DragAndDropComposite owner, Runnable action) {
        this.action = action;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        action.run();
    }
}
