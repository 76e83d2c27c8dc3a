package app.sharing;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform;
import eldanex.gui.TabOpener;
import t3.utils.widgets.WidgetFactory;

/**
 * The My Resources tree: the user's local items and the shared folders, with the selected shared
 * folder's details on demand.
 */
public class TeamSharingPanel extends SharingPanelBase {

    public TeamSharingPanel(TabOpener appWindow, Composite parent, Runnable selectionAction) {
        super(appWindow, parent, Platform.isWindows() ? WidgetFactory.TREE_STYLE_WINDOWS : WidgetFactory.TREE_STYLE_DEFAULT);
        treeViewer.addSelectionChangedListener(e -> selectionAction.run());
    }

    public TreeModel getRootNode() {
        return contentProvider;
    }

    /** The shared folder holding the first selected item, or null when it is not in one. */
    public DataSourceNode getSelectedFolder() {
        Object selected = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
        for (MenuBuilder node = selected instanceof MenuBuilder m ? m : null; node != null; node = node.getParent()) {
            if (node instanceof DataSourceNode folder) {
                return folder;
            }
        }
        return null;
    }

    /** Reloads the user's local items, as when team sharing is off. */
    public void refreshLocal() {
        contentProvider.refreshNode(contentProvider.localNode);
    }

    public void showFolderDetails(DataSourceNode folder) {
        if (folder == null) {
            return;
        }
        String text = String.format("Name: %s%nYour role: %s%nItems: %d",
                folder.getName(), folder.getPayload().getRole(), folder.getChildren().size());
        MessageDialog.openInformation(getShell(), "Shared Folder Details", text);
    }
}
