/*
 * Handles toggling of the history-enable checkbox on a CollectionHistoryPage, copying its state
 * into the page's enableHistory flag. Enabling makes sure the history directory exists. Disabling,
 * while collection history restore dialogs are open, shows a notice that those tabs will close
 * after the preferences are saved.
 */
package t3.utils.gui.collection;

import t3.utils.gui.preferences.pages.history.CollectionHistoryPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.utils.gui.dialogs.Dialogs;

public class PreferenceContentProvider extends SelectionAdapter {
    final CollectionHistoryPage owner;

    public PreferenceContentProvider(CollectionHistoryPage p) {
        this.owner = p;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.enableHistory = owner.enableHistoryButton.getSelection();
        if (owner.enableHistory) {
            owner.ensureHistoryDirectory();
            return;
        }
        var restorePaths = CollectionHistoryHelper.findOpenRestoreDialogs();
        // No notice is needed when no restore dialogs are open.
        if (restorePaths.isEmpty()) {
            return;
        }
        Display display = Display.getCurrent();
        Shell shell = display.getActiveShell();
        Dialogs.showInfo(shell, "Disable Collection History", "After saving the Preferences all opened Collection History tabs will be closed.");
    }
}
