package eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import app.utils.uuid.AppSettings;
import t3.utils.widgets.tabs.Editor;

/**
 * Listens to the main window's shell: closing it asks the same questions as the Exit item and
 * exits the application only when the user agrees.
 */
class AppShellListener extends ShellAdapter {

    final TabOpener appWindow;

    AppShellListener(TabOpener appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        e.doit = appWindow.confirmExit()
                && (AppSettings.getInstance().isExitWithoutConfirmation() || Editor.confirmCloseAll());
        if (e.doit) {
            appWindow.beginExit();
        }
    }
}
