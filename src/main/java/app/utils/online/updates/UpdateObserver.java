/*
 * Turns each UpdateEvent from UpdateManager into UI work on the main window's display thread. It
 * opens update dialogs built with the manager and its changelog, asks whether to install a
 * finished download, or shows status dialogs and a tab. Every case runs through syncExec, so the
 * notifying thread blocks until the UI work is done. Its choices feed back into UpdateManager
 * through update() and scheduleUpdate().
 */
package app.utils.online.updates;

import java.util.Observable;
import java.util.Observer;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.onboarding.RuleFactory;
import app.utils.AppComponent;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.a.d.ArchiveSourcePage;
import t3.utils.gui.a.d.BaseNode;
import t3.utils.gui.a.d.LicenseExpiredDialog;
import t3.utils.gui.a.d.NodeContentProvider;
import t3.utils.gui.a.d.OptionsPage;
import t3.utils.gui.a.d.PasswordRevealListener;
import t3.utils.gui.a.d.ScheduledUpdateDialog;
import t3.utils.gui.a.d.UpdateReadyDialog;

public class UpdateObserver implements Observer, AppComponent {

    private TabOpener appWindow;

    public UpdateObserver(TabOpener appWindow) {
        this.appWindow = appWindow;
    }

    /**
     * Assumes the Observable is an UpdateManager and the argument is an UpdateEvent; a different
     * type fails the cast.
     */
    @Override
    public void update(Observable o, Object arg) {
        UpdateManager observable = (UpdateManager) o;
        UpdateEvent event = (UpdateEvent) arg;

        switch (event) {
            case UPDATE_SCHEDULED_COMM:
                // The changelog is fetched inside the syncExec lambda, so its network read runs on
                // the UI thread before the dialog opens.
                appWindow.getShell().getDisplay().syncExec(() -> openUpdateDialog(
                        new ScheduledUpdateDialog((UpdateManager) o,
                                observable.downloadChangelog())));
                break;
            // The NON_COMM variants open different dialog types with the same manager and
            // changelog.
            case UPDATE_SCHEDULED_NON_COMM:
                appWindow.getShell().getDisplay().syncExec(() -> openUpdateDialog(
                        new OptionsPage((UpdateManager) o,
                                observable.downloadChangelog())));
                break;
            case UPDATE_READY_COMM:
                appWindow.getShell().getDisplay().syncExec(() -> openUpdateDialog(
                        new UpdateReadyDialog((UpdateManager) o,
                                observable.downloadChangelog(),
                                appWindow.getTabManager())));
                break;
            case UPDATE_READY_NON_COMM:
                appWindow.getShell().getDisplay().syncExec(() -> openUpdateDialog(
                        new PasswordRevealListener((UpdateManager) o,
                                observable.downloadChangelog(),
                                appWindow.getTabManager())));
                break;
            case UPDATE_DOWNLOADED:
                appWindow.getShell().getDisplay().syncExec(() -> {
                    // The yes/no answer picks between installing now and installing at the next
                    // start.
                    boolean updateNow = Dialogs.askYesNo(appWindow.getShell(), "Update ready",
                            "The update has been successfully downloaded.\n\nWould you like to install it now? This will cause " + AppInfo.getName() + " to restart.\n\n" +
                                    "(If you select \"No\", the update will automatically be installed when you next start " + AppInfo.getName() + ".)");

                    if (updateNow) {
                        observable.update();
                    } else {
                        // Sets the next-startup flag that makes the next automatic check download
                        // and install silently.
                        observable.scheduleUpdate();
                    }
                });
                break;
            case UPDATE_FAILED:
                // Failure and server errors open their own dialogs on the main shell, with no data
                // from the manager.
                appWindow.getShell().getDisplay().syncExec(() -> new NodeContentProvider(appWindow.getShell()).open());
                break;
            case ALREADY_UP_TO_DATE:
                appWindow.getShell().getDisplay().syncExec(() ->
                        Dialogs.showInfo(appWindow.getShell(), "Already up to date", AppInfo.getName() + " is already up to date."));
                break;
            case FAILED_TO_REACH_UPDATE_SERVER:
                appWindow.getShell().getDisplay().syncExec(() -> new ArchiveSourcePage(appWindow.getShell()).open());
                break;
            case LICENSE_EXPIRED:
                // Passes the version from the last check, which is "" if no entry was cached.
                appWindow.getShell().getDisplay().syncExec(() -> new LicenseExpiredDialog(appWindow.getShell(), observable.getAvailableVersion()).open());
                break;
            case ALREADY_DOWNLOADING_UPDATE:
                // A second update request during a download opens a tab built by
                // RuleFactory.create.
                appWindow.getShell().getDisplay().syncExec(() -> appWindow.getTabManager().openTab(RuleFactory.create()));
                break;
            default:
                break;
        }
    }

    /**
     * Each update dialog is a BaseNode, so this one method opens all four variants.
     */
    private void openUpdateDialog(BaseNode dialog) {
        dialog.open();
    }
}
