/*
 * Selection handler for an SQL tab's save tool item, holding the drop-down menu that the arrow
 * part of the item shows.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppInfo;
import app.utils.EditionFeature;

class DropdownMenuListener extends SelectionAdapter {
    final SqlTab tab;
    final Menu menu;

    DropdownMenuListener(SqlTab sqlTab, Menu saveDropdownMenu) {
        tab = sqlTab;
        menu = saveDropdownMenu;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // the arrow opens the save menu below the button, a plain click saves directly
        if (event.detail == SWT.ARROW) {
            // The menu goes at the button's lower-left corner. The bounds are relative to the
            // toolbar, so toDisplay turns them into screen coordinates for setLocation. Example:
            // bounds (40, 2, 24, 22) give the toolbar point (40, 24).
            Rectangle bounds = tab.saveButton.getBounds();
            Point location = new Point(bounds.x, bounds.y + bounds.height);
            location = tab.toolBar.toDisplay(location);
            menu.setLocation(location.x, location.y);
            menu.setVisible(true);
        } else {
            // If the edition has the saved-queries-and-history feature, the tab's
            // isSingleQueryLoaded is called; otherwise saveFile is called.
            if (AppInfo.checkFeature(tab.getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
                tab.isSingleQueryLoaded();
            } else {
                tab.saveFile();
            }
        }
    }
}
