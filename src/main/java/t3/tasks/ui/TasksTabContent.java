package t3.tasks.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.config.ArgumentMap;
import t3.utils.tabs.TabContentBase;
import t3.utils.widgets.tabs.ComboField;

/**
 * The Tasks tab as a saved session brings it back, in the tab item and parent that the session
 * gives.
 */
public class TasksTabContent extends t3.tasks.gui.TasksTab implements TabContentBase {

    private final TasksTab state;

    public TasksTabContent(TasksTab state, ArgumentMap arguments) {
        super((Composite) arguments.get("parent"));
        this.state = state;
        ComboField tabItem = (ComboField) arguments.get("tabItem");
        if (tabItem != null) {
            tabItem.setText("Tasks");
            tabItem.setShowClose(true);
            tabItem.setControl(this);
        }
    }

    /** The saved state that the tab was restored from. */
    public TasksTab getState() {
        return state;
    }
}
