package t3.utils.gui.osx;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

/**
 * Connects the macOS application menu (About, Preferences, Quit) to the application's own actions.
 */
public class CocoaUIEnhancer {
    private final String appName;

    public CocoaUIEnhancer(String appName) {
        this.appName = appName;
    }

    /**
     * Quit goes through the quit listener, which may veto it by clearing the event's doit flag;
     * About and Preferences run the given actions.
     */
    public void hookApplicationMenu(Display display, Listener quitListener, IAction preferencesAction, IAction aboutAction) {
        display.addListener(SWT.Close, quitListener);
        Menu systemMenu = display.getSystemMenu();
        if (systemMenu == null) {
            Logger.warn("No application menu to hook into");
            return;
        }
        for (MenuItem item : systemMenu.getItems()) {
            switch (item.getID()) {
                case SWT.ID_ABOUT -> {
                    item.setText("About " + appName);
                    item.addListener(SWT.Selection, e -> aboutAction.run());
                }
                case SWT.ID_PREFERENCES -> item.addListener(SWT.Selection, e -> preferencesAction.run());
                case SWT.ID_QUIT -> item.setText("Quit " + appName);
                default -> {
                }
            }
        }
    }
}
