package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Opens the placeholder menu below the tool item beside the default file name.
 */
class PlaceholderMenuListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;
    final ToolItem item;
    final Menu menu;

    PlaceholderMenuListener(ExportSettingsDialog dialog, ToolItem item, Menu menu) {
        this.dialog = dialog;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Rectangle bounds = item.getBounds();
        Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
