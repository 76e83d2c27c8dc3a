package t3.utils.tasks.viewer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskListener;
import t3.utils.tasks.TaskManager;

/**
 * Tree of the tasks of a {@link TaskManager}, with each task's title, state and progress; it
 * follows the manager's changes as a {@link TaskListener}.
 */
public class ResourceViewer extends Composite implements TaskListener {

    private final TaskManager manager;
    private final TreeViewer treeViewer;
    private final List<Runnable> refreshListeners = new CopyOnWriteArrayList<>();

    public ResourceViewer(Composite parent, TaskManager manager) {
        super(parent, SWT.NONE);
        this.manager = manager;
        setLayout(new FillLayout());

        treeViewer = new TreeViewer(this, SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        treeViewer.getTree().setHeaderVisible(true);
        treeViewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((TaskManager) input).getTasks().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                return ((ProgressTask) element).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((ProgressTask) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return !((ProgressTask) element).getChildren().isEmpty();
            }
        });

        TreeViewerColumn title = new TreeViewerColumn(treeViewer, SWT.LEFT);
        title.getColumn().setText("Operation");
        title.getColumn().setWidth(260);
        title.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ProgressTask) element).getTitle();
            }
        });
        TreeViewerColumn status = new TreeViewerColumn(treeViewer, SWT.LEFT);
        status.getColumn().setText("Status");
        status.getColumn().setWidth(260);
        status.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ProgressTask task = (ProgressTask) element;
                String description = task.getDescription();
                return description.isEmpty() ? task.getState().toString() : description;
            }

            @Override
            public String getToolTipText(Object element) {
                ProgressTask task = (ProgressTask) element;
                StringBuilder text = new StringBuilder();
                task.getDescriptions().forEach(d -> text.append(d.getString()).append('\n'));
                task.getLog().forEach(l -> text.append(l).append('\n'));
                return text.length() == 0 ? null : text.toString().trim();
            }
        });
        ColumnViewerToolTipSupport.enableFor(treeViewer);
        treeViewer.setInput(manager);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        treeViewer.addSelectionChangedListener(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
        treeViewer.getTree().addSelectionListener(listener);
    }

    /** Runs after every refresh of the tree. */
    public void onRefresh(Runnable listener) {
        refreshListeners.add(listener);
    }

    public ProgressTask getSelectedTask() {
        if (treeViewer.getTree().isDisposed()) {
            return null;
        }
        Object selected = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
        return (ProgressTask) selected;
    }

    /** The top-level task that holds the selection, which is what can be removed. */
    public ProgressTask getSecondarySelectedTask() {
        ProgressTask task = getSelectedTask();
        while (task != null && task.getParent() != null) {
            task = task.getParent();
        }
        return task;
    }

    public boolean hasFinished() {
        return manager.hasFinished();
    }

    public void addTask(ProgressTask task) {
        manager.add(task);
    }

    public void removeItem(ProgressTask task) {
        manager.remove(task);
    }

    /** Removes every finished operation. */
    public void clear() {
        manager.removeFinished();
    }

    /** Refreshes the task's row and shows its status log. */
    public void refresh(ProgressTask task) {
        runOnUi(() -> {
            treeViewer.refresh(task, true);
            treeViewer.setExpandedState(task, true);
            if (!task.getLog().isEmpty()) {
                Dialogs.showInfo(getShell(), task.getTitle(), String.join("\n", task.getLog()));
            }
        });
    }

    public void refreshItems() {
        runOnUi(() -> {
            treeViewer.refresh(true);
            refreshListeners.forEach(Runnable::run);
        });
    }

    @Override
    public void onTaskAdded(ProgressTask task) {
        runOnUi(() -> {
            treeViewer.refresh(true);
            treeViewer.expandToLevel(task, TreeViewer.ALL_LEVELS);
            refreshListeners.forEach(Runnable::run);
        });
    }

    @Override
    public void onTaskChanged(ProgressTask task) {
        runOnUi(() -> {
            treeViewer.refresh(task.getParent() != null ? task.getParent() : task, true);
            refreshListeners.forEach(Runnable::run);
        });
    }

    @Override
    public void onTaskRemoved(ProgressTask task) {
        refreshItems();
    }

    private void runOnUi(Runnable runnable) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                runnable.run();
            }
        });
    }
}
