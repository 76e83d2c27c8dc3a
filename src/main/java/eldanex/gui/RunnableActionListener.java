/*
 * Runs the supplied Runnable every time the widget it listens to is selected; the action receives
 * none of the event's details.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableActionListener extends SelectionAdapter {

    final Runnable action;
    final DragAndDropComposite composite;

    RunnableActionListener(DragAndDropComposite composite, Runnable action) {
        this.composite = composite;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.action.run();
    }
}
