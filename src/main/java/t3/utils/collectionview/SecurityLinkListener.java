package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Selection handler of the "Save query" drop-down item: the arrow opens the save menu below the
 * item, the button itself saves the current query.
 */
class SecurityLinkListener extends SelectionAdapter {

    final CollectionTab tab;
    final Menu menu;

    SecurityLinkListener(CollectionTab tab, Menu menu) {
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
            tab.isSingleQueryLoaded();
        }
    }
}
