package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ToggleButton;
import t3.utils.widgets.WidgetUtils;

/**
 * Updates the File menu's connection-dependent items each time the menu opens: they are enabled
 * only while the window is ready and a connection session is active.
 */
class ConnectionTab extends MenuAdapter {

    final MainMenuBuilder parentWindow;
    final MainMenuBuilder builder;
    final ToggleButton addDatabaseItem;
    final ToggleButton manageSqlConnectionsItem;

    ConnectionTab(MainMenuBuilder parentWindow, ToggleButton addDatabaseItem, Menu fileMenu, ToggleButton manageSqlConnectionsItem) {
        this.parentWindow = parentWindow;
        this.builder = parentWindow;
        this.addDatabaseItem = addDatabaseItem;
        this.manageSqlConnectionsItem = manageSqlConnectionsItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        boolean ready = parentWindow.isShellReady();
        boolean active = ready && parentWindow.appWindow.getViewTree().isSessionActive();
        // Items that are null (feature absent) are skipped by WidgetUtils.setEnabled.
        WidgetUtils.setEnabled(addDatabaseItem, active);
        WidgetUtils.setEnabled(manageSqlConnectionsItem, ready);
        WidgetUtils.setEnabled(parentWindow.serverStatusItem, active);
        WidgetUtils.setEnabled(parentWindow.serverStatusChartsItem, active);
        WidgetUtils.setEnabled(parentWindow.serverBuildInfoItem, active);
    }
}
