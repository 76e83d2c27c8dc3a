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

    public ConnectionTreeView getTreeView() {
        return getResourceView();
    }

    /** The split between the connection tree and the operations pane. */
    public SashPanel getTreeSash() {
        return getSplitter();
    }

    public List<Integer> getTreeViewWeights() {
        return getSplitWeights();
    }

    /** The first node selected in the connection tree, if any. */
    public Optional<Object> findSelection() {
        IStructuredSelection selection = getTreeView().getViewer().getStructuredSelection();
        return Optional.ofNullable(selection.getFirstElement());
    }

    public void refreshView() {
        getTreeView().getViewer().refresh();
    }

    /** Refreshes the tree; with updateLabels the labels of known nodes are redrawn too. */
    public void refresh(boolean updateLabels) {
        getTreeView().getViewer().refresh(updateLabels);
    }

    public void collapseView() {
        getTreeView().getViewer().collapseAll();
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

    public void toggle() {
        toggleCollapsed();
    }

    public OperationsPane getTaskBar() {
        return getOperationsPanel();
    }

    public TaskManager getTaskManager() {
        return getOperationsState();
    }

    public TaskManager getProgressManager() {
        return getOperationsState();
    }

    public TaskManager getCodeFacade() {
        return getOperationsState();
    }

    public ResourceViewer getTaskView() {
        return getOperationsView();
    }

    public ResourceViewer getSessionFacade() {
        return getOperationsView();
    }

    public void showTaskBar() {
        revealOperations();
    }

    public boolean isTaskBarMinimized() {
        return isOperationsHidden();
    }

    /** The operations view is popped out into a tab while its viewer sits outside the pane. */
    public boolean isTaskBarPoppedOut() {
        ResourceViewer viewer = getOperationsView();
        return viewer != null && !viewer.isDisposed() && viewer.getParent() != getOperationsPanel().getContent();
    }
}
