package t3.utils.history.gui;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * Fills the context menu of a history or saved-queries table each time it opens: the full menu
 * for one selected entry, only remove and clear for several.
 */
class KerberosLinkListener extends MenuAdapter {

    final HistoryMenuBuilder builder;
    final List<OpenTarget> entries;
    final Menu menu;

    KerberosLinkListener(HistoryMenuBuilder builder, List<OpenTarget> entries, Menu menu) {
        this.builder = builder;
        this.entries = entries;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        if (entries.size() == 1) {
            builder.addMenuItems(menu, builder.tab);
        } else {
            builder.addLiteMenuItems(menu);
        }
    }
}
