package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the run and explain actions of a SQL tab at the top of its editor's context menu each time
 * the menu opens, after the editor has built the menu anew.
 */
class SqlTabHost extends MenuAdapter {
    final SqlTab tab;
    final Menu menu;

    SqlTabHost(SqlTab sqlTab, Menu scriptMenu) {
        tab = sqlTab;
        menu = scriptMenu;
        super();
    }

    @Override
    public void menuShown(MenuEvent event) {
        MenuItem runItem = new MenuItem(menu, SWT.PUSH, 0);
        runItem.setText("Run SQL Query");
        runItem.addSelectionListener(new HostRunListener(this));
        MenuItem explainItem = new MenuItem(menu, SWT.PUSH, 1);
        explainItem.setText("Explain SQL Query");
        explainItem.addSelectionListener(new HostExecuteListener(this));
        if (menu.getItemCount() > 2) {
            new MenuItem(menu, SWT.SEPARATOR, 2);
        }
    }
}
