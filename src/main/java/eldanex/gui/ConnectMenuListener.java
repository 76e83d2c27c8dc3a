/*
 * Handles clicks on the toolbar's connect item. A click on the drop-down arrow builds a pop-up
 * menu of recent connections just under the item, and a click on the button itself asks the Mongo
 * service to open a new connection. Both paths first hide the toolbar tooltip and log the click to
 * telemetry.
 */
package eldanex.gui;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ToolbarAction;
import app.utils.connman.MongoConnectionInfo;
import app.utils.gui.ImageLoader;
import app.utils.gui.ToggleButton;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.telemetry.Telemetry;

class ConnectMenuListener extends SelectionAdapter {

    final ToolItem toolItem;
    final ToolBar toolBar;

    ConnectMenuListener(ToolItem item, ToolBar toolBar) {
        this.toolItem = item;
        this.toolBar = toolBar;
    }

    @Override public void widgetSelected(SelectionEvent e) {

        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.CONNECT.getId());

        // SWT sets detail to ARROW only when the arrow part of a drop-down tool item was clicked;
        // any other value means the main button was pressed.
        if (e.detail == SWT.ARROW) {

            // A new menu is built on each arrow click, so it lists the service's recent
            // connections as they are at that moment.
            final Menu menu = new Menu(GlobalToolbar.appWindow.getShell(), SWT.POP_UP);

            // Null entries are dropped so the loop below can call methods on each info without
            // checking it.
            final List<MongoConnectionInfo> infos = GlobalToolbar.appWindow.getMongoService().getRecentConnections().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

            // With no recent connections, one disabled entry is shown instead of an empty menu.
            if (infos.isEmpty()) {
                final ToggleButton mi = new ToggleButton(menu, SWT.POP_UP);
                mi.setText("No recent connections");
                mi.setEnabled(false);
            } else {

                for (MongoConnectionInfo info: infos) {

                    final ToggleButton mi = new ToggleButton(menu, SWT.POP_UP);
                    mi.setText(info.getDisplayString());

                    // A 16x16 swatch of the connection's colour marks the entry, and a blank image
                    // is used when no colour is set.
                    final Color color = info.getSecrets().getColor();

                    if (color == null) {
                        mi.useBlankImage();
                    } else {
                        mi.setImage(ImageLoader.createColorImage(color, 16, 16));
                    }

                    // Only connections that have a quick-connect command get a shortcut bound to
                    // their entry.
                    final CommandId shortcut = info.getQuickConnectShortcut();

                    if (shortcut != null) {
                        ActionIdBinder.bind(mi, shortcut);
                    }

                    mi.addSelectionListener(new RecentConnectionListener(this, info));
                }
            }

            // The item's bounds are relative to the toolbar, so y is taken as the item's height
            // plus the margin (height 24 and margin 4 give y 28) before conversion to display
            // coordinates.
            final Rectangle dropDownIconBounds = toolItem.getBounds();
            Point point = new Point(dropDownIconBounds.x, dropDownIconBounds.height + GlobalToolbar.margin);
            point = toolBar.toDisplay(point);
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            // A plain click skips the menu and opens a new connection straight away.
            GlobalToolbar.appWindow.getMongoService().openNewConnection(true);
        }
    }
}
