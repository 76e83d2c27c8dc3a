package eldanex.gui;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppContext;

/**
 * Daily timer task of the main window: reloads the licences, so that one that has expired since
 * the last run no longer counts, and refreshes the licence state and notification area.
 */
class LicenseNotificationTask extends TimerTask {

    final TabOpener appWindow;

    LicenseNotificationTask(TabOpener appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void run() {
        Shell shell = appWindow.getShell();
        if (shell == null || shell.isDisposed()) {
            cancel();
            return;
        }
        // The licence listeners (the toolbar among them) touch widgets, so the reload runs on the
        // UI thread.
        shell.getDisplay().asyncExec(() -> {
            if (!shell.isDisposed()) {
                try {
                    AppContext.reloadLicenses();
                } catch (RuntimeException e) {
                    Logger.error(e, "Failed to reload the licences.");
                }
                appWindow.updateLicenseState();
                appWindow.updateNotificationArea();
            }
        });
    }
}
