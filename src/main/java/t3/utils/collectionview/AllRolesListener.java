package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Selection handler of the "Set default query" drop-down item: the arrow opens the default query
 * menu below the item, the button itself stores the current query as the default.
 */
class AllRolesListener extends SelectionAdapter {

    final CollectionTab tab;
    final Menu menu;

    AllRolesListener(CollectionTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            ToolItem item = (ToolItem) event.widget;
            Rectangle bounds = item.getBounds();
            menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
            menu.setVisible(true);
        } else {
            tab.saveDefaultQuery();
        }
    }
}
