/*
 * Holds the tree view it was created for and calls copyViews on it for every selection, without
 * looking at the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the views selected in the tree view.
 */
class FrameActionListener extends SelectionAdapter {

    final ConnectionTreeView frame;

    FrameActionListener(ConnectionTreeView frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.frame.copyViews();
    }
}
