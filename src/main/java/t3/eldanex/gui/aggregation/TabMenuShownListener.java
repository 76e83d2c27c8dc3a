/*
 * Menu-shown listener for an aggregation stage tab's menu. It appends the shared items built by
 * AggregationStageTab.populateMenu for the tab's composite and type, then reloads the tab's
 * results. A separator goes first when the menu already holds items. Unlike the stage context
 * menu, existing items are not disposed, so entries are added to whatever the menu already
 * contains each time it opens.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * TabMenuShownListener.java: SWT menu shown listener
 */
class TabMenuShownListener extends MenuAdapter {
    final Menu menu;
    final AggregationStageTab tab;

    TabMenuShownListener(AggregationStageTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {

/*******************************************************************************
 * Add a separator if there are already menu items.
 ******************************************************************************/
        if (menu.getItems().length > 0)
            new MenuItem(menu, SWT.SEPARATOR);

/*******************************************************************************
 * Generate the core menu items.
 ******************************************************************************/
        AggregationStageTab.populateMenu(menu, tab.composite, tab.tabType);
        // Results are reloaded on every opening of the menu, after the items have been added.
        tab.composite.reloadResults();
    }
}
