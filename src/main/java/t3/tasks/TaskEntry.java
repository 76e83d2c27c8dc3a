package t3.tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import eldanex.gui.TabOpener;
import t3.tasks.ui.ImportType;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.tabs.TabArea;

/**
 * One item of the saved tasks tree: a folder, or a task of some {@link ImportType} with its
 * settings and an optional schedule, kept by the {@link TaskStore}.
 */
public class TaskEntry {

    private UUID id = UUID.randomUUID();
    private String name;
    private String type;
    private UUID folderUuid;
    private int position;
    private String schedule;
    private UUID originId;
    private Map<String, Object> settings = new HashMap<>();
    private transient volatile boolean running;

    protected TaskEntry() {
    }

    public TaskEntry(String name, ImportType type, UUID folderUuid) {
        this.name = name;
        this.type = type.getType();
        this.folderUuid = folderUuid;
    }

    public UUID getId() {
        return id;
    }

    void setId(UUID id) {
        this.id = id;
    }

    /** The key under which the tree and its drag and drop know this entry. */
    public UUID getKey() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The stored key of the kind of task. */
    public String getType() {
        return type;
    }

    /** The kind of task; an unknown stored kind reads as {@link ImportType#FAILED_TO_LOAD}. */
    public ImportType getTaskType() {
        ImportType t = ImportType.fromType(type);
        return t != null ? t : ImportType.FAILED_TO_LOAD;
    }

    public void setType(ImportType type) {
        this.type = type.getType();
    }

    public boolean isFolder() {
        return getTaskType() == ImportType.FOLDER;
    }

    public IconName getIcon() {
        return getTaskType().getIcon();
    }

    public String getDescription() {
        return getTaskType().getDescription();
    }

    public UUID getFolderUuid() {
        return folderUuid;
    }

    void setFolderUuid(UUID folderUuid) {
        this.folderUuid = folderUuid;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /** A cron expression (minute hour day-of-month month day-of-week), or null when not scheduled. */
    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public boolean isScheduled() {
        return schedule != null;
    }

    /** The task this one was duplicated from, or null. */
    public UUID getOriginId() {
        return originId;
    }

    public void setOriginId(UUID originId) {
        this.originId = originId;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }

    /** Whether the edition allows the kind of this task. */
    public boolean isAvailable() {
        return getTaskType().canBeUsedWithCurrentLicense(true);
    }

    /** Opens the tool of this task's kind in the tab area. */
    public void openIn(TabArea area) {
        TabOpener.getCurrent().executeActionFor(getTaskType(), area.getFocusedControl());
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** A folder that holds entries can be expanded in the tree. */
    public boolean isExpandable() {
        return isFolder() && !TaskStore.getInstance().getTasksIn(id).isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaskEntry other && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
