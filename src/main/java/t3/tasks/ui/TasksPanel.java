package t3.tasks.ui;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.google.gson.GsonBuilder;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import eldanex.gui.TabOpener;
import t3.tasks.SavedTask;
import t3.tasks.TaskEntry;
import t3.tasks.TaskRunners;
import t3.tasks.TaskStore;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.tabs.Editor;

/**
 * The saved tasks and their folders as a tree, with a toolbar and a context menu to run, add,
 * edit, rename, duplicate, delete, schedule and export them.
 */
public class TasksPanel extends Composite {

    static final Image ICON_RUN = IconFactory.getImage(IconName.LargeTasksRun);
    static final Image ICON_NEW_FOLDER = IconFactory.getImage(IconName.OpenConnectionsTreeFolder);
    static final Image ICON_NEW_TASK = IconFactory.getImage(IconName.LargeTasksAdd);
    static final Image ICON_EDIT = IconFactory.getImage(IconName.LargeTasksEdit);
    static final Image ICON_RENAME = IconFactory.getImage(IconName.CollectionRename);
    static final Image ICON_DUPLICATE = IconFactory.getImage(IconName.LargeTasksClone);
    static final Image ICON_DELETE = IconFactory.getImage(IconName.LargeTasksRemove);
    static final Image ICON_SCHEDULE = IconFactory.getImage(IconName.LargeTasksSchedule);
    static final Image ICON_UNSCHEDULE = IconFactory.getImage(IconName.LargeTasksUnschedule);

    final TaskTree view;

    public TasksPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        addTool(toolBar, "Run", ICON_RUN, SelectionListener.widgetSelectedAdapter(e -> runSelected()));
        addTool(toolBar, "New Task", ICON_NEW_TASK, SelectionListener.widgetSelectedAdapter(e -> newTask()));
        addTool(toolBar, "Schedule", ICON_SCHEDULE, SelectionListener.widgetSelectedAdapter(e -> scheduleSelected()));
        addTool(toolBar, "Export", null, new ExportSelectionListener(this));
        addTool(toolBar, "Refresh", null, new RefreshSelectionListener(this));

        view = new TaskTree(this);
        view.getTreeViewer().getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Menu menu = new Menu(view.getTreeViewer().getTree());
        menu.addMenuListener(new TaskContextMenu(this, menu));
        view.addMenu(menu);
        view.getTreeViewer().addDoubleClickListener(e -> editSelected());
    }

    private static void addTool(ToolBar toolBar, String text, Image image, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        if (image != null) {
            item.setImage(image);
        }
        item.addSelectionListener(listener);
    }

    public List<TaskEntry> getSelected() {
        List<TaskEntry> selected = new ArrayList<>();
        for (Object o : ((IStructuredSelection) view.getTreeViewer().getSelection()).toList()) {
            selected.add((TaskEntry) o);
        }
        return selected;
    }

    /** Tasks run only in an edition that has them. */
    public boolean isRunnable() {
        return AppInfo.hasFeature(EditionFeature.TASKS);
    }

    public void refresh() {
        view.getTreeViewer().refresh();
    }

    /** The folder that new entries go to: the selected folder, the folder of the selected task, or the root. */
    private UUID targetFolder() {
        List<TaskEntry> selected = getSelected();
        if (selected.isEmpty()) {
            return null;
        }
        TaskEntry first = selected.get(0);
        return first.isFolder() ? first.getId() : first.getFolderUuid();
    }

    void runSelected() {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.TASKS)) {
            return;
        }
        for (TaskEntry task : getSelected()) {
            if (!task.isFolder() && !task.isRunning()) {
                TaskStore.getInstance().run(task, false);
            }
        }
        refresh();
    }

    void newFolder() {
        InputDialog dialog = new InputDialog(getShell(), "New Folder", "Folder name:", "New folder", this::validateName);
        if (dialog.open() == Window.OK) {
            TaskStore.getInstance().put(new TaskEntry(dialog.getValue().trim(), ImportType.FOLDER, targetFolder()));
            refresh();
        }
    }

    /** A new task is made in the tool of its kind and saved from there. */
    void newTask() {
        TabOpener.openActionChooser(getShell());
    }

    void editSelected() {
        List<TaskEntry> selected = getSelected();
        if (selected.size() != 1 || selected.get(0).isFolder()) {
            return;
        }
        TaskEntry task = selected.get(0);
        switch (task.getTaskType()) {
            case DCS -> TabOpener.getCurrent().openComparisonTask((SavedTask) task, Editor.forShell(getShell()).getFocusedControl());
            case EXPORT -> TaskRunners.openExport(TabOpener.getCurrent(), task);
            case MIGRATION_TO_SQL -> TaskRunners.openMigrationToSql(TabOpener.getCurrent(), task);
            default -> TabOpener.getCurrent().executeActionFor(task.getTaskType(), Editor.forShell(getShell()).getFocusedControl());
        }
    }

    void renameSelected() {
        List<TaskEntry> selected = getSelected();
        if (selected.size() != 1) {
            return;
        }
        TaskEntry entry = selected.get(0);
        InputDialog dialog = new InputDialog(getShell(), "Rename", "New name:", entry.getName(), this::validateName);
        if (dialog.open() == Window.OK) {
            entry.setName(dialog.getValue().trim());
            TaskStore.getInstance().put(entry);
            refresh();
        }
    }

    void duplicateSelected() {
        for (TaskEntry task : getSelected()) {
            if (task.isFolder()) {
                continue;
            }
            TaskStore.getInstance().duplicate(task);
        }
        refresh();
    }

    void deleteSelected() {
        List<TaskEntry> selected = getSelected();
        if (selected.isEmpty() || !MessageDialog.openConfirm(getShell(), "Delete",
                "Delete " + (selected.size() == 1 ? "'" + selected.get(0).getName() + "'" : selected.size() + " items") + "?")) {
            return;
        }
        selected.forEach(TaskStore.getInstance()::remove);
        refresh();
    }

    void scheduleSelected() {
        List<TaskEntry> tasks = getSelected().stream().filter(t -> !t.isFolder()).toList();
        if (tasks.isEmpty()) {
            return;
        }
        ApplyScope dialog = new ApplyScope(getShell(), tasks.get(0).getSchedule());
        if (dialog.open() == Window.OK) {
            for (TaskEntry task : tasks) {
                task.setSchedule(dialog.getSchedule());
                TaskStore.getInstance().put(task);
            }
            refresh();
        }
    }

    void unscheduleSelected() {
        for (TaskEntry task : getSelected()) {
            task.setSchedule(null);
            TaskStore.getInstance().put(task);
        }
        refresh();
    }

    /** Writes the selected tasks, or all of them, to a JSON file that the user picks. */
    public void export() {
        List<TaskEntry> tasks = getSelected().isEmpty() ? TaskStore.getInstance().getTasks() : getSelected();
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.json"});
        dialog.setFileName("tasks.json");
        dialog.setOverwrite(true);
        String file = dialog.open();
        if (file == null) {
            return;
        }
        try (Writer writer = Files.newBufferedWriter(Path.of(file), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(tasks, writer);
        } catch (IOException e) {
            Logger.error(e, "Failed to export tasks");
            MessageDialog.openError(getShell(), "Export failed", e.getMessage());
        }
    }

    private String validateName(String value) {
        return value == null || value.isBlank() ? "Enter a name." : null;
    }

    /** The tree of tasks, with the context menu that belongs to it. */
    static class TaskTree {
        private final TreeViewer treeViewer;
        private final ITreeContentProvider contentProvider = new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return TaskStore.getInstance().getTasksIn(null).toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                TaskEntry entry = (TaskEntry) element;
                return entry.isFolder() ? TaskStore.getInstance().getTasksIn(entry.getId()).toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                UUID folder = ((TaskEntry) element).getFolderUuid();
                return folder == null ? null : TaskStore.getInstance().find(folder, null);
            }

            @Override
            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        };

        TaskTree(Composite parent) {
            treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
            treeViewer.setContentProvider(contentProvider);
            treeViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    TaskEntry entry = (TaskEntry) element;
                    String text = entry.getName();
                    if (!entry.isFolder()) {
                        text += "  [" + entry.getDescription() + "]";
                    }
                    if (entry.isScheduled()) {
                        text += "  (scheduled " + entry.getSchedule() + ")";
                    }
                    return entry.isRunning() ? text + "  - running" : text;
                }

                @Override
                public Image getImage(Object element) {
                    IconName icon = ((TaskEntry) element).getIcon();
                    return icon == null ? null : IconFactory.getImage(icon);
                }
            });
            treeViewer.setInput(TaskStore.getInstance());
        }

        TreeViewer getTreeViewer() {
            return treeViewer;
        }

        ITreeContentProvider getContentProvider() {
            return contentProvider;
        }

        TaskTree getMenuManager() {
            return this;
        }

        /** Makes the menu the tree's context menu. */
        void addMenu(Menu menu) {
            if (treeViewer.getTree().getMenu() != menu) {
                treeViewer.getTree().setMenu(menu);
            }
        }
    }
}
