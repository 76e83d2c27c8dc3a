package app.utils;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.widgets.WidgetUtils;

/**
 * Refreshes the element of a tree item when the item is expanded or collapsed.
 */
class TreeRefreshAdapter extends TreeAdapter {

    final ArchiveSourcePage owner;

    TreeRefreshAdapter(ArchiveSourcePage owner) {
        this.owner = owner;
    }

    @Override
    public void treeCollapsed(TreeEvent e) {
        // Both handlers perform the same update; a null property list asks the viewer to refresh
        // the whole element.
        WidgetUtils.runOnItem(e.item, () -> owner.viewer.update(e.item.getData(), null));
    }

    @Override
    public void treeExpanded(TreeEvent e) {
        WidgetUtils.runOnItem(e.item, () -> owner.viewer.update(e.item.getData(), null));
    }
}
