package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import app.utils.ToolbarAction;
import app.utils.gui.ToggleButton;
import t3.utils.widgets.WidgetUtils;

/**
 * Opens the SQL/Mongo conversion popup below the toolbar item.
 */
class ToolbarMenuDropdownListener extends SelectionAdapter {
	final ToolItem toolItem;
	final ToolBar toolBar;

	ToolbarMenuDropdownListener(ToolItem toolItem, ToolBar toolbar) {
		this.toolItem = toolItem;
		this.toolBar = toolbar;
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		//Prevent click on disabled item
		if (!this.toolItem.getEnabled()){
			return;
		}
		
		// Initialize popup menu for dropdown
		Menu menu = new Menu(GlobalToolbar.appWindow.getShell(), SWT.POP_UP);

		ToggleButton sqlToMongoItem = new ToggleButton(menu, SWT.POP_UP);
		sqlToMongoItem.setText(ToolbarAction.SQLTOMONGO.getName());
		sqlToMongoItem.setToolTipText(ToolbarAction.SQLTOMONGO.getToolTipText());
        sqlToMongoItem.addSelectionListener(new SqlToMongoListener(this));

		ToggleButton mongoToSqlItem = new ToggleButton(menu, SWT.POP_UP);
		mongoToSqlItem.setText(ToolbarAction.MONGOTOSQL.getName());
		mongoToSqlItem.setToolTipText(ToolbarAction.MONGOTOSQL.getToolTipText());

		mongoToSqlItem.addSelectionListener(new MigrationToSqlListener2(this));

		//Check if menu will go over the global toolbar for macs
		if (Platform.isMac() && toolItem.getBounds().x + toolItem.getBounds().width
				+ WidgetUtils.scaled(25) > GlobalToolbar.appWindow.getShell().getBounds().width)
		{
			// The status label's GC measures the menu text; it must be disposed after use to free
			// the native handle.
			GC gc = new GC(GlobalToolbar.appWindow.getStatusLabel());

			Point textExtent = gc.stringExtent(ToolbarAction.SQLTOMONGO.getName());

			Rectangle rect = toolBar.getBounds();
			// Example: toolbar at x 0, width 800, text 120 wide gives x = 800 - 120 - 40 = 640.
			Point pt = new Point(rect.x + rect.width - textExtent.x //width of the main toolbar - width of the text
					- 40 //added margin
					, rect.height);//height of the main toolbar
			gc.dispose();
			
			// Menu locations are in display coordinates, so toolbar-relative points are converted
			// first.
			pt = toolBar.toDisplay(pt);
			
			//Position the menu
			menu.setLocation(pt.x, pt.y);
			menu.setVisible(true);
		} else {

			Rectangle rect = toolItem.getBounds();

			// Otherwise the menu opens under the item's left edge, one margin below its height.
			Point pt = new Point(rect.x,  // needs to be aligned with the icon
					rect.height + GlobalToolbar.margin);
			
			pt = toolBar.toDisplay(pt);
			
			menu.setLocation(pt.x, pt.y);
			menu.setVisible(true);
		}
	}
}
