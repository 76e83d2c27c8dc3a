/*
 * Tree content provider that reports back to its ActionHandler after the tree is filled or
 * refreshed. Both steps run only while the viewer is alive.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.widgets.WidgetUtils;

class BookmarkTreeViewer2 extends BookmarkTreeContentProvider {
    final ActionHandler owner;

    BookmarkTreeViewer2(ActionHandler owner, TreeViewer tree, boolean enableDND, boolean monitorTeamsUpdate) {
        this.owner = owner;
        super(tree, enableDND, monitorTeamsUpdate);
    }

    @Override
    public void updateElements(List elements) {
        WidgetUtils.runIfAlive(this.viewer, () -> {
            // Redraw is off while populating and reloading, so the tree repaints once, after the
            // owner has been told the elements changed.
            this.viewer.getTree().setRedraw(false);
            populate(elements, this.viewer);
            reloadView();
            owner.onElementsUpdated();
            this.viewer.getTree().setRedraw(true);
        });
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        WidgetUtils.runIfAlive(this.viewer, () -> {
            this.viewer.getControl().redraw();
            owner.fireSelection();
        });
    }
}
