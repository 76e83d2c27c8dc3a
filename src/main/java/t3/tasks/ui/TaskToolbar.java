package t3.tasks.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The toolbar of a task tab: a Run button for the tab's task, with its items kept by key.
 */
public class TaskToolbar {

    final TaskFormProvider task;
    private final ToolBar toolBar;
    private final ToolItemRegistry items = new ToolItemRegistry(this);

    public TaskToolbar(Composite parent, TaskFormProvider task, String taskName) {
        this.task = task;
        toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        ToolItem run = new ToolItem(toolBar, SWT.PUSH);
        run.setText("Run");
        run.setImage(TasksPanel.ICON_RUN);
        run.addSelectionListener(new RunTaskSelectionListener(this, taskName));
        items.put("run", run);
    }

    public ToolBar getControl() {
        return toolBar;
    }

    public ToolItemRegistry getItems() {
        return items;
    }
}
