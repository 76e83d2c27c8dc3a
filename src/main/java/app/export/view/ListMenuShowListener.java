/*
 * Rebuilds the context menu each time it opens. Old items are disposed, then Add and Remove are
 * created again, each enabled only when the item table has a selection.
 */
package app.export.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;

class ListMenuShowListener extends MenuAdapter {

    final Menu menu;
    final ExportPanel panel;

    ListMenuShowListener(ExportPanel panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Disposing first stops repeated openings from stacking duplicate entries.
        for (MenuItem item : menu.getItems())
            item.dispose();

        TableItem[] selection = panel.itemTable.getSelection();

        ToggleButton addItem = new ToggleButton(menu, SWT.NONE);
        addItem.setText("&Add");
        addItem.setEnabled(selection != null && selection.length > 0);
        addItem.addSelectionListener(new AddItemListener(this));

        ToggleButton removeItem = new ToggleButton(menu, SWT.NONE);
        removeItem.setText("R&emove");
        // Remove is also bound to the general remove command; Add gets no command binding.
        ActionIdBinder.bind(removeItem, CommandId.GENERAL_REMOVE_ITEM);
        removeItem.setEnabled(selection != null && selection.length > 0);
        removeItem.addSelectionListener(new RemoveItemListener(this));
    }

}
