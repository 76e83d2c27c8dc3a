package t3.eldanex.gui.navigator;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import eldanex.gui.ConnectionTreeView;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.panes.OperationsPane;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.viewer.ResourceViewer;
import t3.utils.widgets.SashPanel;

/**
 * The left side of the main window: the connection tree above the operations task bar, which can
 * be collapsed beside the tabs and whose task bar can be minimized.
 */
public class NavigatorPanel extends Composite {

    /** The width share of the navigator in the main sash while it is collapsed. */
    private static final int COLLAPSED_WEIGHT = 1;
    private static final int[] TASK_BAR_WEIGHTS = { 3, 1 };

    private final SashPanel mainSash;
    private final SashPanel treeSash;
    private final ConnectionTreeView treeView;
    private final OperationsPane taskBar;
    private int[] expandedWeights;
    private boolean collapsed;
    private boolean taskBarMinimized = true;

    public NavigatorPanel(SashPanel parent, TabOpener appWindow) {
        super(parent, SWT.NONE);
        this.mainSash = parent;
        setLayout(new FillLayout());
        treeSash = new SashPanel(this, SWT.VERTICAL);
        treeView = ConnectionTreeView.getInstance(treeSash, appWindow);
        taskBar = new OperationsPane(treeSash, SWT.NONE, appWindow);
        treeSash.setWeights(TASK_BAR_WEIGHTS);
        treeSash.setMaximizedControl(treeView.getTreeControl());
    }

    public ConnectionTreeView getTreeView() {
        return treeView;
    }

    public Tree getConnectionTree() {
        return treeView.getTreeControl();
    }

    public SashPanel getTreeSash() {
        return treeSash;
    }

    public List<Integer> getTreeViewWeights() {
        return Arrays.stream(treeSash.getWeights()).boxed().collect(Collectors.toList());
    }

    /** The first node selected in the connection tree, if any. */
    public Optional<Object> findSelection() {
        IStructuredSelection selection = treeView.getViewer().getStructuredSelection();
        return Optional.ofNullable(selection.getFirstElement());
    }

    public void refreshView() {
        treeView.getViewer().refresh();
    }

    /** Refreshes the tree; with updateLabels the labels of known nodes are redrawn too. */
    public void refresh(boolean updateLabels) {
        treeView.getViewer().refresh(updateLabels);
    }

    public void collapseView() {
        treeView.getViewer().collapseAll();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /** Narrows the navigator to a strip beside the tabs, keeping its width for expand. */
    public void collapse() {
        if (collapsed) {
            return;
        }
        expandedWeights = mainSash.getWeights();
        int total = Arrays.stream(expandedWeights).sum();
        collapsed = true;
        treeSash.setVisible(false);
        mainSash.setWeights(new int[] { COLLAPSED_WEIGHT, Math.max(total - COLLAPSED_WEIGHT, 1) });
    }

    public void expand() {
        if (!collapsed) {
            return;
        }
        collapsed = false;
        treeSash.setVisible(true);
        if (expandedWeights != null) {
            mainSash.setWeights(expandedWeights);
        }
    }

    public void toggle() {
        if (collapsed) {
            expand();
        } else {
            collapse();
        }
    }

    public OperationsPane getTaskBar() {
        return taskBar;
    }

    public TaskManager getTaskManager() {
        return taskBar.getController();
    }

    public TaskManager getProgressManager() {
        return taskBar.getController();
    }

    public TaskManager getCodeFacade() {
        return taskBar.getController();
    }

    public ResourceViewer getTaskView() {
        return taskBar.getViewer();
    }

    public ResourceViewer getSessionFacade() {
        return taskBar.getViewer();
    }

    public void showTaskBar() {
        taskBarMinimized = false;
        treeSash.setMaximizedControl(null);
    }

    public boolean isTaskBarMinimized() {
        return taskBarMinimized;
    }

    /** The task bar is popped out into a tab while its own viewer is gone. */
    public boolean isTaskBarPoppedOut() {
        return taskBar.getViewer() == null || taskBar.getViewer().isDisposed();
    }
}
