/*
 * Rebuilds the active view's context menu each time a menu is shown, and strips item accelerators
 * when it is hidden. It always works on the active view's menu, not on the menu carried by the
 * event.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuPopulateListener extends MenuAdapter {
    final DocsViewBase frame;

    MenuPopulateListener(final DocsViewBase frame) {
        this.frame = frame;
    }

    @Override
    public void menuShown(final MenuEvent menuevent) {
        final Menu mi = this.frame.viewContainer.getActiveView().getMenu();
        final MenuItem[] menuItems = mi.getItems();
        // All old items are disposed first, so showContextMenu fills an empty menu and no item is
        // duplicated.
        for (final MenuItem menuItem : menuItems) {
            menuItem.dispose();
        }
        this.frame.showContextMenu(mi);
    }

    @Override
    public void menuHidden(final MenuEvent e) {
        final MenuItem[] menuItems = this.frame.viewContainer.getActiveView().getMenu().getItems();
        // Each item's accelerator is reset to 0, which removes its key binding while the menu is
        // closed.
        for (final MenuItem menuItem : menuItems) {
            menuItem.setAccelerator(0);
        }
    }
}
