package t3.tasks.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.tasks.ui.TasksPanel;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Content of the Tasks tab of the main window: the panel of saved tasks.
 */
public class TasksTab extends Composite {

    private final TasksPanel panel;

    protected TasksTab(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        panel = new TasksPanel(this);
    }

    public static TasksTab create(FocusableControl parent) {
        return new TasksTab(parent);
    }

    public TasksPanel getPanel() {
        return panel;
    }
}
