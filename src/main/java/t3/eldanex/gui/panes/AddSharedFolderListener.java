/*
 * Toolbar selection handler that starts the add-shared-folder flow on a fresh NodeContentProvider,
 * tagged with a fixed source label.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sharing.service.dialogs.NodeContentProvider;

class AddSharedFolderListener extends SelectionAdapter {

    final MyResourcesPane pane;

    AddSharedFolderListener(MyResourcesPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new NodeContentProvider().addFolder("Resource pane");
    }

}
