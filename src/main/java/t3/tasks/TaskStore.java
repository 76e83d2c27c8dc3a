package t3.tasks;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.utils.AppPaths;
import t3.tasks.ui.ImportType;
import t3.utils.telemetry.Telemetry;

/**
 * The saved tasks and their folders, kept in the tasks file of the roaming directory; it also
 * finds the scheduled tasks that are due and hands them to its runners.
 */
public class TaskStore {

    private static final TaskStore INSTANCE = new TaskStore();

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final List<TaskEntry> tasks = new CopyOnWriteArrayList<>();
    private final Map<ImportType, Consumer<TaskEntry>> runners = new ConcurrentHashMap<>();
    private volatile boolean scheduling;

    private TaskStore() {
    }

    public static TaskStore getInstance() {
        return INSTANCE;
    }

    private Path getPath() {
        return AppPaths.getRoamingFile("tasks.json");
    }

    /** Reads the tasks file; a missing file means no tasks. */
    public synchronized void load() {
        tasks.clear();
        Path path = getPath();
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // Read as saved tasks, so that the tabs that reopen a task can take it as one.
            List<SavedTask> loaded = gson.fromJson(reader, new TypeToken<List<SavedTask>>() {}.getType());
            if (loaded != null) {
                loaded.stream().filter(Objects::nonNull).forEach(tasks::add);
            }
        } catch (Exception e) {
            Logger.error(e, "Failed to load tasks from " + path);
        }
    }

    public synchronized void save() {
        Path path = getPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                gson.toJson(new ArrayList<>(tasks), writer);
            }
        } catch (IOException e) {
            Logger.error(e, "Failed to save tasks to " + path);
        }
    }

    public List<TaskEntry> getTasks() {
        return new ArrayList<>(tasks);
    }

    /** The entries directly in the folder (null for the root), in their order. */
    public List<TaskEntry> getTasksIn(UUID folder) {
        return tasks.stream()
                .filter(t -> Objects.equals(t.getFolderUuid(), folder))
                .sorted(Comparator.comparingInt(TaskEntry::getPosition))
                .toList();
    }

    /** The entry with the id, or else the first task of that name; null when there is neither. */
    public TaskEntry find(UUID id, String name) {
        if (id != null) {
            for (TaskEntry t : tasks) {
                if (id.equals(t.getId())) {
                    return t;
                }
            }
        }
        if (name != null) {
            for (TaskEntry t : tasks) {
                if (!t.isFolder() && name.equals(t.getName())) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Adds the entry at the end of its folder, or replaces the stored entry with its id. */
    public synchronized void put(TaskEntry entry) {
        int index = tasks.indexOf(entry);
        if (index >= 0) {
            tasks.set(index, entry);
        } else {
            entry.setPosition(getTasksIn(entry.getFolderUuid()).size());
            tasks.add(entry);
        }
        save();
    }

    /**
     * Stores the entry in place of the existing one, keeping its id, folder, position and
     * schedule; without an existing one the entry is added.
     */
    public synchronized void replace(TaskEntry existing, TaskEntry entry) {
        if (existing != null) {
            entry.setId(existing.getId());
            entry.setFolderUuid(existing.getFolderUuid());
            entry.setPosition(existing.getPosition());
            entry.setSchedule(existing.getSchedule());
            tasks.remove(existing);
            tasks.add(entry);
            save();
        } else {
            put(entry);
        }
    }

    /** Stores a copy of the task, with its settings, in the same folder. */
    public synchronized TaskEntry duplicate(TaskEntry task) {
        SavedTask copy = new SavedTask("Copy of " + task.getName(), null);
        copy.setType(task.getTaskType());
        copy.setFolderUuid(task.getFolderUuid());
        copy.setSettings(new HashMap<>(task.getSettings()));
        copy.setOriginId(task.getId());
        put(copy);
        return copy;
    }

    /** Removes the entry, and with a folder everything in it. */
    public synchronized void remove(TaskEntry entry) {
        if (entry.isFolder()) {
            for (TaskEntry child : getTasksIn(entry.getId())) {
                remove(child);
            }
        }
        tasks.remove(entry);
        save();
    }

    public synchronized void setPosition(TaskEntry entry, int position) {
        entry.setPosition(position);
        save();
    }

    public synchronized void moveTo(UUID folder, TaskEntry entry, int position) {
        entry.setFolderUuid(folder);
        entry.setPosition(position);
        save();
    }

    /** Runs the tasks of the kind that the user or the schedule starts. */
    public void addRunner(ImportType type, Consumer<TaskEntry> runner) {
        runners.put(type, runner);
    }

    public void startScheduling() {
        scheduling = true;
    }

    public void stopScheduling() {
        scheduling = false;
    }

    /** Hands the tasks whose schedule matches the minute to the runners. */
    void runDue(LocalDateTime minute) {
        if (!scheduling) {
            return;
        }
        for (TaskEntry task : tasks) {
            if (task.isScheduled() && !task.isFolder() && !task.isRunning()
                    && matches(task.getSchedule(), minute)) {
                Logger.info("Scheduled task due: " + task.getName());
                run(task, true);
            }
        }
    }

    /** Hands the task to the runner of its kind; scheduled tells whether the schedule started it. */
    public void run(TaskEntry task, boolean scheduled) {
        Consumer<TaskEntry> runner = runners.get(task.getTaskType());
        if (runner == null) {
            Logger.warn("No runner for task " + task.getName());
            return;
        }
        Telemetry.INSTANCE.logTaskExecuted(task, scheduled);
        try {
            runner.accept(task);
        } catch (Exception e) {
            Logger.error(e, "Task failed: " + task.getName());
        }
    }

    /** Whether a five-field cron expression (numbers, lists, ranges, "*" and "/step") matches the minute. */
    static boolean matches(String cron, LocalDateTime t) {
        String[] f = cron.trim().split("\\s+");
        if (f.length != 5) {
            return false;
        }
        int[] values = {t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), t.getDayOfWeek().getValue() % 7};
        for (int i = 0; i < 5; i++) {
            if (!fieldMatches(f[i], values[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean fieldMatches(String field, int value) {
        for (String part : field.split(",")) {
            int step = 1;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                step = Integer.parseInt(part.substring(slash + 1));
                part = part.substring(0, slash);
            }
            int from;
            int to;
            if (part.equals("*")) {
                from = 0;
                to = Integer.MAX_VALUE;
            } else if (part.contains("-")) {
                from = Integer.parseInt(part.substring(0, part.indexOf('-')));
                to = Integer.parseInt(part.substring(part.indexOf('-') + 1));
            } else {
                from = Integer.parseInt(part);
                to = slash >= 0 ? Integer.MAX_VALUE : from;
            }
            if (value >= from && value <= to && (value - from) % step == 0) {
                return true;
            }
        }
        return false;
    }
}
