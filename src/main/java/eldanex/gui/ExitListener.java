package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that exits the application after the same confirmations as closing the window.
 */
class ExitListener extends SelectionAdapter {
    final TabOpener appWindow;

    ExitListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (appWindow.confirmExit()
                && (app.utils.uuid.AppSettings.getInstance().isExitWithoutConfirmation() || t3.utils.widgets.tabs.Editor.confirmCloseAll())) {
            appWindow.beginExit();
        }
    }
}
