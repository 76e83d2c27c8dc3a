package t3.eldanex.gui.navigator;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;

import eldanex.gui.ConnectionTreeView;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.panes.OperationsPane;
import t3.eldanex.gui.panes.SidebarComposite;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.viewer.ResourceViewer;
import t3.utils.widgets.SashPanel;

/**
 * The left side of the main window, as the window names it: the sidebar with the connection tree
 * above the operations pane, under the names the window calls.
 */
public class NavigatorPanel extends SidebarComposite {

    public NavigatorPanel(SashPanel parent, TabOpener appWindow) {
        super(parent, appWindow);
    }

    /** The first node selected in the connection tree, if any. */
    public Optional<Object> findSelection() {
        IStructuredSelection selection = getResourceView().getViewer().getStructuredSelection();
        return Optional.ofNullable(selection.getFirstElement());
    }

    public void refreshView() {
        getResourceView().getViewer().refresh();
    }

    /** Refreshes the tree; with updateLabels the labels of known nodes are redrawn too. */
    public void refresh(boolean updateLabels) {
        getResourceView().getViewer().refresh(updateLabels);
    }

    public void collapseView() {
        getResourceView().getViewer().collapseAll();
    }

    /** Narrows the sidebar to its actions bar beside the tabs; the window keeps its width for expand. */
    public void collapse() {
        if (!isCollapsed()) {
            collapseSidebar();
        }
    }

    public void expand() {
        if (isCollapsed()) {
            expandSidebar();
        }
    }

    /** The operations view is popped out into a tab while its viewer sits outside the pane. */
    public boolean isTaskBarPoppedOut() {
        ResourceViewer viewer = getOperationsView();
        return viewer != null && !viewer.isDisposed() && viewer.getParent() != getOperationsPanel().getContent();
    }
}
