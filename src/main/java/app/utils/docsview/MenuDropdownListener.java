/*
 * Handles a selection by reloading the view and then opening the given menu just below the view's
 * customize toolbar. The menu is kept from construction, so the same menu is shown on each
 * selection.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

public class MenuDropdownListener extends SelectionAdapter {
    final DocsViewBase documentsViewBase;
    final Menu menu;
    public MenuDropdownListener(DocsViewBase documentsViewBase, Menu columnMenu) {
        this.documentsViewBase = documentsViewBase;
        this.menu = columnMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.documentsViewBase.reload();
        Rectangle bounds = this.documentsViewBase.customizeToolBar.getBounds();
        // The point under the bottom-left corner of the toolbar's bounds is mapped to screen
        // coordinates through pagingComposite. For example, bounds y 4 and height 24 give y 28
        // before the mapping.
        Point location = new Point(bounds.x, bounds.y + bounds.height);
        location = this.documentsViewBase.pagingComposite.toDisplay(location);
        this.menu.setLocation(location.x, location.y);
        menu.setVisible(true);
    }
}
