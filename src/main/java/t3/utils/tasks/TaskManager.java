package t3.utils.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

/**
 * Holds the background operations of the window as {@link ProgressTask}s, builds new ones and
 * tells its {@link TaskListener}s when a task is added, changes or is removed.
 */
public class TaskManager {

    private final List<ProgressTask> tasks = new CopyOnWriteArrayList<>();
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    private final Consumer<ProgressTask> canceller;

    /** @param canceller stops the work behind a task that the user cancels */
    public TaskManager(Consumer<ProgressTask> canceller) {
        this.canceller = canceller;
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    public Builder newTask() {
        return new Builder();
    }

    public Builder builder() {
        return new Builder();
    }

    /** The top-level tasks; children are reached through their parents. */
    public List<ProgressTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public void add(ProgressTask task) {
        if (task.getParent() == null && !tasks.contains(task)) {
            tasks.add(task);
        }
        for (TaskListener listener : listeners) {
            listener.onTaskAdded(task);
        }
    }

    public void remove(ProgressTask task) {
        if (tasks.remove(task)) {
            for (TaskListener listener : listeners) {
                listener.onTaskRemoved(task);
            }
        }
    }

    /** Removes every finished top-level task. */
    public void removeFinished() {
        for (ProgressTask task : tasks) {
            if (task.isFinished()) {
                remove(task);
            }
        }
    }

    public boolean hasFinished() {
        return tasks.stream().anyMatch(ProgressTask::isFinished);
    }

    public void cancel(ProgressTask task) {
        if (task.isFinished()) {
            return;
        }
        try {
            if (canceller != null) {
                canceller.accept(task);
            }
        } catch (Exception e) {
            Logger.warn(e, "Cancelling task failed");
        }
        task.cancel();
    }

    void fireChanged(ProgressTask task) {
        for (TaskListener listener : listeners) {
            listener.onTaskChanged(task);
        }
    }

    /**
     * Describes a new task; {@link #build()} makes it, {@link #start()} also adds it to the
     * manager so that it shows in the operations pane.
     */
    public class Builder {
        ProgressTask parent;
        final EnumSet<ProgressFlag> flags = EnumSet.noneOf(ProgressFlag.class);
        String name;
        String titlePrefix;
        final List<StyledString> descriptions = new ArrayList<>();
        String message;
        Function<String, Void> onSuccess;
        Consumer<Throwable> onError;
        boolean cancellable;
        boolean autoFinish;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder withDescription(String... descriptions) {
            for (String description : descriptions) {
                this.descriptions.add(new StyledString(description));
            }
            return this;
        }

        public Builder titlePrefix(String titlePrefix) {
            this.titlePrefix = titlePrefix;
            return this;
        }

        public Builder label(StyledString label) {
            this.name = label.getString();
            return this;
        }

        public Builder descriptions(StyledString... descriptions) {
            this.descriptions.addAll(Arrays.asList(descriptions));
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder flags(ProgressFlag... flags) {
            this.flags.addAll(Arrays.asList(flags));
            return this;
        }

        public Builder parent(ProgressTask parent) {
            this.parent = parent;
            return this;
        }

        public Builder onSuccess(Function<String, Void> onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        public Builder onCompleted(Function<String, Void> onCompleted) {
            return onSuccess(onCompleted);
        }

        public Builder onCompletion(Function<String, Void> onCompletion) {
            return onSuccess(onCompletion);
        }

        public Builder onError(Consumer<Throwable> onError) {
            this.onError = onError;
            return this;
        }

        /** The task ends by itself once all of its children have ended. */
        public Builder autoFinish(boolean autoFinish) {
            this.autoFinish = autoFinish;
            return this;
        }

        public Builder cancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public ProgressTask build() {
            ProgressTask task = new ProgressTask(TaskManager.this, this);
            add(task);
            return task;
        }
    }
}
