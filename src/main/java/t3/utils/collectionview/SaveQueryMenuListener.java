package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the "Save query" drop-down menu each time it is shown with the save and save-as entries.
 */
class SaveQueryMenuListener extends MenuAdapter {

    final CollectionTab tab;
    final Menu menu;

    SaveQueryMenuListener(CollectionTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem save = new MenuItem(menu, SWT.PUSH);
        save.setText("Save query");
        save.addListener(SWT.Selection, e -> tab.isSingleQueryLoaded());

        MenuItem saveAs = new MenuItem(menu, SWT.PUSH);
        saveAs.setText("Save query as...");
        saveAs.addListener(SWT.Selection, e -> tab.isReadOnlyView());
    }
}
