/*
 * Rebuilds the history table's context menu each time it is shown. Old items are disposed first,
 * and nothing is added when no table row is selected, so the menu is then empty. Otherwise four
 * items are created for refresh, restore, remove and empty history, each enabled to match a viewer
 * control and given a listener built around this holder.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;

class CollectionPanelHolder extends MenuAdapter {

    final Menu menu;
    final CollectionViewer viewer;

    CollectionPanelHolder(CollectionViewer viewer, Menu menu) {
        this.viewer = viewer;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {

        // Disposing the previous items keeps entries from piling up across showings.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items) {
            item.dispose();
        }

        if (viewer.historyTable.getSelectionCount() == 0) {
            return;
        }

        ToggleButton menuItem = new ToggleButton(menu, 0);
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_VIEW_REFRESH_VIEW);
        menuItem.setText("Refresh");

        menuItem.setEnabled(viewer.refreshItem.getEnabled());

        menuItem.addSelectionListener(new ProxySelectionListener(this));

        menuItem = new ToggleButton(menu, 0);
        menuItem.setText("Restore documents");

        menuItem.setEnabled(viewer.restoreItem.getEnabled());

        menuItem.setAccelerator(13); 
        menuItem.addSelectionListener(new WorkflowSelectionListener(this));

        menuItem = new ToggleButton(menu, 0);
        menuItem.setText("Remove from history");

        // Remove follows the restore item's enabled state, so the two become available together.
        menuItem.setEnabled(viewer.restoreItem.getEnabled());
        ActionIdBinder.bind(menuItem, CommandId.GENERAL_REMOVE_ITEM);

        menuItem.addSelectionListener(new RemoveFromHistoryListener(this));

        menuItem = new ToggleButton(menu, 0);
        menuItem.setText("Empty history");

        menuItem.setEnabled(viewer.emptyItem.getEnabled());

        // Shift+Delete is shown as the shortcut for emptying the history.
        menuItem.setAccelerator(SWT.SHIFT | SWT.DEL);
        menuItem.addSelectionListener(new PreferenceContentProvider(this));

    }
}
