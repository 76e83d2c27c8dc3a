/*
 * Switches the tree view to its results page: stops both timers, puts the results page on top of
 * the stack, activates the view and lays out the holder.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPageActionListener extends SelectionAdapter {

    final SchemaTreeView owner;

    ShowPageActionListener(SchemaTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.loadingTimer.stop();
        owner.progressTimer.stop();
        owner.pageStack.topControl = owner.resultsPage;
        owner.view.activate();
        // The stack layout shows the new topControl only after this layout pass.
        owner.pageHolder.layout();
    }
}
