package app.utils.connman;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the context menu of a connection tree each time it opens, so that its entries fit the
 * current selection.
 */
class ContextMenuListener extends MenuAdapter {

    private final AbstractConnectionTree tree;
    private final Menu menu;

    ContextMenuListener(AbstractConnectionTree tree, Menu menu) {
        this.tree = tree;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        if (tree instanceof ConnectionTreeView view) {
            view.fireMenuShow(menu);
        }
    }
}
