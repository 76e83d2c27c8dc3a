/*
 * Rebuilds the tasks context menu each time it is shown, from whatever TaskEntry items the owning
 * panel has selected. Old items are disposed first. Then run, folder, task, edit, rename,
 * duplicate, delete and schedule items are created, each bound to a command id and enabled
 * according to flags computed once from the selection. After the menu is registered with the
 * view's menu manager, tree expand and collapse items are appended when a selected entry is
 * expandable. Task actions go to separate listener classes that receive this object, while the
 * tree items use inline lambdas.
 */
package t3.tasks.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.ContextMenuHelper;
import app.utils.gui.ToggleButton;
import t3.tasks.TaskEntry;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.widgets.ViewerSelectionUtil;

class TaskContextMenu extends MenuAdapter {
    final TasksPanel owner;
    final Menu menu;

    TaskContextMenu(TasksPanel owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Items from the previous showing are disposed so the menu never piles up duplicates; it
        // is rebuilt from scratch every time.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items)
            item.dispose();

        List<TaskEntry> selectedTasks = owner.getSelected();

        // With an empty selection the method returns right after disposal, so the menu opens with
        // no items at all.
        if (owner.getSelected().isEmpty())
            return;

        // The flags are computed once per showing: hasFolder and hasRunning are true if any
        // selected entry matches, and validLicense comes from the panel.
        boolean hasFolder = selectedTasks.stream().anyMatch(TaskEntry::isFolder);
        boolean hasRunning = selectedTasks.stream().anyMatch(TaskEntry::isRunning);
        boolean hasMultiple = selectedTasks.size() > 1;
        boolean validLicense = owner.isRunnable();

        {
            ToggleButton menuItemRun = new ToggleButton(menu, SWT.NONE);
            menuItemRun.setText("Run");
            menuItemRun.setImage(TasksPanel.ICON_RUN);
            ActionIdBinder.bind(menuItemRun, CommandId.TASKS_RUN_TASK);

            menuItemRun.addSelectionListener(new AllRolesListener(this));
            // Run is disabled while any selected task runs or when the panel reports it is not
            // runnable.
            menuItemRun.setEnabled(!hasRunning && validLicense);
        }
        MenuItem separator0 = new MenuItem(menu, SWT.SEPARATOR);
        {
            ToggleButton menuItemNewFolder = new ToggleButton(menu, SWT.NONE);
            menuItemNewFolder.setText("New folder");
            menuItemNewFolder.setImage(TasksPanel.ICON_NEW_FOLDER);
            ActionIdBinder.bind(menuItemNewFolder, CommandId.TASKS_CREATE_FOLDER);

            menuItemNewFolder.addSelectionListener(new ManualDbListener(this));
            // Only a single selection allows a new folder; New Task, which follows, is always
            // enabled.
            menuItemNewFolder.setEnabled(!hasMultiple);
        }
        {
            ToggleButton menuItemNewTask = new ToggleButton(menu, SWT.NONE);
            menuItemNewTask.setText("New Task");
            menuItemNewTask.setImage(TasksPanel.ICON_NEW_TASK);
            ActionIdBinder.bind(menuItemNewTask, CommandId.TASKS_CREATE_TASK);

            menuItemNewTask.addSelectionListener(new StateMap(this));
        }
        {
            ToggleButton menuItemEdit = new ToggleButton(menu, SWT.NONE);
            menuItemEdit.setText("Edit...");
            menuItemEdit.setImage(TasksPanel.ICON_EDIT);
            ActionIdBinder.bind(menuItemEdit, CommandId.TASKS_EDIT_TASK);

            menuItemEdit.addSelectionListener(new PasswordRevealListener(this));
            // Edit, like Duplicate and Schedule, needs a selection with no folders and no running
            // tasks.
            menuItemEdit.setEnabled(!hasFolder && !hasRunning);
        }
        {
            ToggleButton menuItemRename = new ToggleButton(menu, SWT.NONE);
            menuItemRename.setText("Rename");
            menuItemRename.setImage(TasksPanel.ICON_RENAME);
            ActionIdBinder.bind(menuItemRename, CommandId.TASKS_RENAME_TASK);

            menuItemRename.addSelectionListener(new RenameListener(this));
            // Rename requires exactly one selected entry that is not running.
            menuItemRename.setEnabled(owner.getSelected().size() == 1 && !hasRunning);
        }
        {
            ToggleButton menuItemDuplicate = new ToggleButton(menu, SWT.NONE);
            menuItemDuplicate.setImage(TasksPanel.ICON_DUPLICATE);
            menuItemDuplicate.setText("Duplicate");

            ActionIdBinder.bind(menuItemDuplicate, CommandId.TASKS_CLONE_TASK);

            menuItemDuplicate.addSelectionListener(new PreferenceContentProvider(this));
            menuItemDuplicate.setEnabled(!hasFolder && !hasRunning);
        }
        {
            ToggleButton menuItemDelete = new ToggleButton(menu, SWT.NONE);
            menuItemDelete.setText("Delete");
            menuItemDelete.setImage(TasksPanel.ICON_DELETE);

            ActionIdBinder.bind(menuItemDelete, CommandId.GENERAL_REMOVE_ITEM);

            menuItemDelete.addSelectionListener(new BaseNode(this));
            // Delete is allowed for folders too; only running entries block it.
            menuItemDelete.setEnabled(!hasRunning);
        }
        MenuItem separatorItemBeforeSchedule = new MenuItem(menu, SWT.SEPARATOR);
        {
            ToggleButton menuItemSchedule = new ToggleButton(menu, SWT.NONE);
            menuItemSchedule.setText("Schedule");
            menuItemSchedule.setImage(TasksPanel.ICON_SCHEDULE);
            ActionIdBinder.bind(menuItemSchedule, CommandId.TASKS_SCHEDULE_TASK);

            menuItemSchedule.addSelectionListener(new NodeContentProvider(this));
            menuItemSchedule.setEnabled(!hasFolder && !hasRunning);
        }
        {
            ToggleButton menuItemUnschedule = new ToggleButton(menu, SWT.NONE);
            menuItemUnschedule.setText("Unschedule");
            menuItemUnschedule.setImage(TasksPanel.ICON_UNSCHEDULE);
            ActionIdBinder.bind(menuItemUnschedule, CommandId.TASKS_UNSCHEDULE_TASK);

            menuItemUnschedule.addSelectionListener(new UnscheduleListener(this));
            // Unschedule needs at least one selected entry with a non-null schedule, on top of the
            // no-folder, no-running rule; for two selected tasks where one has a schedule, it is
            // enabled.
            menuItemUnschedule.setEnabled(owner.getSelected().stream().anyMatch(task -> task.getSchedule() != null) && !hasFolder && !hasRunning);
        }

        // Registration happens after the task items and before the optional tree items below are
        // appended.
        this.owner.view.getMenuManager().addMenu(menu);
        {
            boolean hasCollapsedFolders = selectedTasks.stream().anyMatch(TaskEntry::isExpandable);

            // The expand and collapse items are added only when at least one selected task is
            // expandable.
            if (hasCollapsedFolders) {
                ContextMenuHelper.addSeparator(menu);
                TreeViewer treeViewer = this.owner.view.getTreeViewer();

                // The per-node toggle needs one target node, so it is offered only for a single
                // selection; selectedTasks.get(0) cannot fail here because empty selections
                // returned earlier.
                if (!hasMultiple) {
                    TaskEntry treeNode = selectedTasks.get(0);
                    // The expanded state is captured when the menu is built; labels, command ids
                    // and lambdas below all use this snapshot, which stays current because the
                    // menu is rebuilt on every showing.
                    boolean expanded = treeViewer.getExpandedState(treeNode);
                    ITreeContentProvider treeContentProvider = this.owner.view.getContentProvider();
                    // True when at least one child of the node has children of its own; only then
                    // is a recursive item offered.
                    boolean hasOnlyLeaf = Arrays.stream(treeContentProvider.getChildren(treeNode))
                            .anyMatch(treeContentProvider::hasChildren);
                    {
                        ToggleButton expandOrCollapse = new ToggleButton(menu, SWT.NONE);
                        // Selecting the item sets the node to the opposite of the captured state.
                        expandOrCollapse.setText(expanded ? "&Collapse" : "&Expand");
                        expandOrCollapse.addSelectionListener(
                                SelectionListener.widgetSelectedAdapter(event -> treeViewer.setExpandedState(treeNode, !expanded)));
                        ActionIdBinder.bind(expandOrCollapse, expanded ? CommandId.GENERAL_COLLAPSE : CommandId.GENERAL_EXPAND);
                    }
                    if (hasOnlyLeaf) {
                        ToggleButton expandOrCollapseRecursively = new ToggleButton(menu, SWT.NONE);
                        expandOrCollapseRecursively.setText(expanded ? "&Collapse recursively" : "&Expand recursively");
                        // Recursive expansion or collapse goes through ViewerSelectionUtil with
                        // the whole viewer and true rather than the selected node, following the
                        // direction of the single toggle.
                        expandOrCollapseRecursively.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
                            if (expanded)
                                ViewerSelectionUtil.collapseRecursively(treeViewer, true);
                            else
                                ViewerSelectionUtil.expandRecursively(treeViewer, true);
                        }));
                        ActionIdBinder.bind(expandOrCollapseRecursively,
                                expanded ? CommandId.GENERAL_COLLAPSE_RECURSIVELY : CommandId.GENERAL_EXPAND_RECURSIVELY);
                    }
                }

                // Expand all and collapse all act on the whole tree viewer, whichever entries are
                // selected.
                if (hasCollapsedFolders) {
                    ToggleButton expandAllItem = new ToggleButton(menu, SWT.NONE);
                    expandAllItem.setText("&Expand all folders");
                    expandAllItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> treeViewer.expandAll()));
                    ActionIdBinder.bind(expandAllItem, CommandId.GENERAL_EXPAND_ALL);

                    ToggleButton collapseAllItem = new ToggleButton(menu, SWT.NONE);
                    collapseAllItem.setText("&Collapse all folders");
                    collapseAllItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> treeViewer.collapseAll()));
                    ActionIdBinder.bind(collapseAllItem, CommandId.GENERAL_COLLAPSE_ALL);
                }
            }
        }
    }
}
