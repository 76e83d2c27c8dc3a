package t3.sharing.service.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.h.cache.SharedFolderCache;
import t3.h.notification.TeamSharingClient;
import t3.teamsharing.SharedFolder;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.telemetry.Telemetry;

/**
 * The add-folder flow of team sharing: asks for the name of a new shared folder, creates it at the
 * sharing service and reloads the folder cache.
 */
public class NodeContentProvider {

    /** Runs the flow; source names the screen it was started from. Returns the new folder or null. */
    public SharedFolder addFolder(String source) {
        Shell shell = Display.getDefault().getActiveShell();
        Telemetry.INSTANCE.logCreateNewSharedFolder();
        InputDialog dialog = new InputDialog(shell, "Add Shared Folder", "Name of the new shared folder:", "",
                name -> name == null || name.isBlank() ? "Please enter a name." : null);
        if (dialog.open() != Window.OK) {
            return null;
        }
        List<String> errors = new ArrayList<>();
        SharedFolder folder = TeamSharingClient.createFolder(dialog.getValue().trim(), e -> errors.add(e.getMessage()));
        boolean success = folder != null && folder.folder != null;
        Logger.info("Shared folder added from " + source + ": " + success);
        Telemetry.INSTANCE.logCreateNewSharedFolderFinished(Map.of(), 0, success, errors);
        if (success) {
            SharedFolderCache.INSTANCE.setCacheOutdated();
            SharedFolderCache.INSTANCE.getSharedFolders();
        } else {
            Dialogs.showError(shell, "Add Shared Folder", errors.isEmpty()
                    ? "The shared folder could not be created." : String.join("\n", errors));
        }
        return folder;
    }
}
