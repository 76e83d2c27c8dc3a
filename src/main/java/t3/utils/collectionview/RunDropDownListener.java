package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Selection handler of the "Run" drop-down item: the arrow opens the run menu below the item, the
 * button itself runs the query from the first page.
 */
class RunDropDownListener extends SelectionAdapter {

    final CollectionTab tab;
    final Menu menu;

    RunDropDownListener(CollectionTab tab, Menu menu) {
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
            tab.runQueryPage(tab.currentPageSize, 0);
            tab.logBookmarkRun();
        }
    }
}
