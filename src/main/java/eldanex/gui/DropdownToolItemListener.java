/*
 * Handles clicks on the load-query drop-down tool item: the arrow opens the item's drop-down menu
 * under it, while a click on the button body runs the saved-queries action when that mode is
 * enabled and set, otherwise the default action if one is set.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

class DropdownToolItemListener extends SelectionAdapter {

    final ToolBar toolBar;
    final Runnable savedQueriesAction;
    final Runnable defaultAction;
    final QueryLoadToolItem item;

    DropdownToolItemListener(QueryLoadToolItem item, ToolBar toolBar, Runnable savedQueriesAction, Runnable defaultAction) {
        this.item = item;
        this.toolBar = toolBar;
        this.savedQueriesAction = savedQueriesAction;
        this.defaultAction = defaultAction;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The arrow part of the drop-down item was clicked
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = item.toolItem.getBounds();
            // Bottom-left corner of the item in tool-bar coordinates, converted to screen
            // coordinates so the menu opens just below the item; for example bounds (40,0,24,30)
            // give (40,30) before conversion.
            Point location = new Point(bounds.x, bounds.y + bounds.height);
            location = this.toolBar.toDisplay(location);
            item.dropdownMenu.setLocation(location.x, location.y);
            item.dropdownMenu.setVisible(true);
        } else if (item.savedQueriesEnabled && this.savedQueriesAction != null) {
            this.savedQueriesAction.run();
        } else if (this.defaultAction != null) {
            this.defaultAction.run();
        }

    }
}
