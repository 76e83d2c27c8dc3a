/*
 * Manage-access button handler: asks the pane's TeamSharingPanel for its selected folder and opens
 * that folder's details; it does nothing while the pane has no tree yet.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.DataSourceNode;

class ManageAccessListener extends SelectionAdapter {

    final MyResourcesPane  pane;

    ManageAccessListener(MyResourcesPane  pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        if (pane.tree != null) {
            DataSourceNode folder = pane.tree.getSelectedFolder();
            pane.tree.showFolderDetails(folder);
        }
    }
}
