/*
 * Feeds expand and collapse events into the owner's expansion tracker before the viewer's own
 * handling. Refreshes can be held back through the owner's shared flag.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.sharing.MenuBuilder;

/**
 * Tree viewer that reports expanded and collapsed nodes to its owner and skips refreshes while they are suspended.
 */
class FolderTreeViewer extends TreeViewer {

    final ActionHandler owner;

    FolderTreeViewer(ActionHandler actionHandler, Tree tree) {
        super(tree);
        this.owner = actionHandler;
    }

    /** {@inheritDoc} */
    @Override protected void handleTreeExpand(TreeEvent event) {

        // The event item may be null or not a TreeItem, and only nodes whose data is a MenuBuilder
        // are tracked; other nodes still expand.
        Widget w = event.item;

        if (w instanceof TreeItem) {
            Object o = ((TreeItem) w).getData();

            if (o instanceof MenuBuilder) {
                owner.expansionTracker.addNode((MenuBuilder) o);
            }
        }

        // The superclass call is still needed to create and show the node's children.
        super.handleTreeExpand(event);
    }

    /** {@inheritDoc} */
    @Override protected void handleTreeCollapse(TreeEvent event) {

        Widget w = event.item;

        if (w instanceof TreeItem) {
            Object o = ((TreeItem) w).getData();

            if (o instanceof MenuBuilder) {
                // Collapsing removes the node from the tracker, so it is no longer recorded as
                // expanded.
                owner.expansionTracker.removeNode((MenuBuilder) o);
            }
        }

        super.handleTreeCollapse(event);
    }

    /**
     * Only this no-argument refresh checks the flag; the other refresh overloads still go through.
     */
    @Override
    public void refresh() {
        // Skip refreshing while the owner has refreshes suspended.
        if (!owner.refreshSuspended) {
            super.refresh();
        }
    }
}
