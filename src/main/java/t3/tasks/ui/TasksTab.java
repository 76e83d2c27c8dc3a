/*
 * Document node for the tasks tab, reporting type "TasksTab" and version 1; opening it builds a
 * TasksTabContent from this node and the given arguments.
 */
package t3.tasks.ui;

import java.util.Map;

import t3.utils.config.ArgumentMap;
import t3.utils.tabs.DocumentNode;
import t3.utils.tabs.TabContentBase;

public class TasksTab extends DocumentNode {
    public TasksTab() {
    }

    /**
     * Passes the map unchanged to the DocumentNode constructor.
     */
    public TasksTab(Map s) {
        super(s);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "TasksTab";
    }

    public TasksTabContent createTabContent(ArgumentMap map) {
        return new TasksTabContent(this, map);
    }

    @Override
    public TabContentBase openTab(ArgumentMap arguments) {
        return createTabContent(arguments);
    }
}
