/*
 * Rebuilds the save drop-down menu each time it is shown, so its items follow the current query
 * and the feature flags.
 */
package t3.eldanex.gui.sqltab;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.ContextMenuHelper;
import t3.items.ItemMapper;
import app.utils.FeatureFlags;
import t3.utils.history.gui.ReadOnlySupport;

class MenuRebuildListener extends MenuAdapter {
    final SqlTab tab;
    final Menu menu;

    MenuRebuildListener(SqlTab sqlTab, Menu saveMenu) {
        tab = sqlTab;
        menu = saveMenu;
        super();
    }

    @Override
    public void menuShown(MenuEvent event) {
        Menu saveMenu = menu;
        // The old items are disposed first, or each showing would add another set. SWT's getItems
        // returns a copy of the array, so disposing items inside this loop is allowed.
        for (MenuItem item : saveMenu.getItems()) {
            item.dispose();
        }
        tab.addSaveQueryAsItem(saveMenu);
        ContextMenuHelper.addSeparator(saveMenu);
        tab.addSaveFileItem(saveMenu);
        tab.addSaveFileAsItem(saveMenu);
        // With team sharing on, a separator and a read-only item follow. That item gets the
        // current query's sharing info, or null when there is no current query or it has no
        // sharing info.
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            new MenuItem(saveMenu, SWT.SEPARATOR);
            ReadOnlySupport.createReadOnlyMenuItem(
                saveMenu,
                Optional.ofNullable((SqlBookmark) tab.getCurrentQuery())
                        .map(ItemMapper::getSharingInfo)
                        .orElse(null),
                SqlBookmark.defaultQueryType()
            );
        }
    }
}
