package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Clickable area of a drag-and-drop source bar that holds the replace icon and the source type
 * label.
 */
class ReplaceComposite extends Composite {


    ReplaceComposite(DragAndDropComposite owner, Composite parent, int style) {
        super(parent, style);
    }

}
