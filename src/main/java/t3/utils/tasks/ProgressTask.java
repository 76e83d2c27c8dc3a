package t3.utils.tasks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsViewEvent;
import t3.utils.docsview.DocsListenerBase;

/**
 * A background operation shown in the operations pane: it has a title, descriptions, progress,
 * children and a state, follows the requests attached to it and reports its outcome to its
 * callbacks and to its {@link TaskManager}.
 */
public class ProgressTask implements DocsListenerBase {

    /** The request under which the task runs; the pane cancels the task through it. */
    private final DocsViewEvent id = new DocsViewEvent();
    private final TaskManager manager;
    private final ProgressTask parent;
    private final List<ProgressTask> children = new CopyOnWriteArrayList<>();
    private final Set<DocsViewEvent> events = new CopyOnWriteArraySet<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final EnumSet<ProgressFlag> flags;
    private final String name;
    private final String titlePrefix;
    private final List<StyledString> descriptions;
    private volatile Function<String, Void> onSuccess;
    private volatile Consumer<Throwable> onError;
    private final boolean cancellable;
    private final boolean autoFinish;

    private volatile String message;
    private volatile TaskState state = TaskState.RUNNING;
    private volatile Throwable error;
    private volatile long done;
    private volatile long total = -1;
    private volatile Path path;

    ProgressTask(TaskManager manager, TaskManager.Builder builder) {
        this.manager = manager;
        this.parent = builder.parent;
        this.flags = builder.flags;
        this.name = builder.name;
        this.titlePrefix = builder.titlePrefix;
        this.descriptions = new ArrayList<>(builder.descriptions);
        this.message = builder.message;
        this.onSuccess = builder.onSuccess;
        this.onError = builder.onError;
        this.cancellable = builder.cancellable;
        this.autoFinish = builder.autoFinish;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public DocsViewEvent getId() {
        return id;
    }

    public ProgressTask getParent() {
        return parent;
    }

    public List<ProgressTask> getChildren() {
        return children;
    }

    public boolean hasFlag(ProgressFlag flag) {
        return flags.contains(flag);
    }

    public TaskState getState() {
        return state;
    }

    public boolean isFinished() {
        return state.isFinished();
    }

    /** Top-level tasks are the background operations of the window; children belong to them. */
    public boolean isBackground() {
        return parent == null;
    }

    public boolean isAbortable() {
        return cancellable && !isFinished();
    }

    public Throwable getError() {
        return error;
    }

    public String getTitle() {
        StringBuilder title = new StringBuilder();
        if (titlePrefix != null) {
            title.append(titlePrefix);
        }
        if (name != null) {
            title.append(name);
        } else if (!descriptions.isEmpty() && titlePrefix == null) {
            title.append(descriptions.get(0).getString());
        }
        if (hasFlag(ProgressFlag.PROGRESS_IN_TITLE) && !getProgressText().isEmpty()) {
            title.append(" (").append(getProgressText()).append(')');
        }
        return title.toString();
    }

    public List<StyledString> getDescriptions() {
        return descriptions;
    }

    /** The message of the task, with its progress at the end when the task asks for it. */
    public String getDescription() {
        String text = message != null ? message : "";
        if (state == TaskState.FAILED && error != null) {
            text = text.isEmpty() ? String.valueOf(error.getMessage()) : text + ": " + error.getMessage();
        } else if (state == TaskState.CANCELLED) {
            text = "Cancelled";
        } else if (state == TaskState.COMPLETED && !hasFlag(ProgressFlag.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
            text = text.isEmpty() ? "Done" : text + " - Done";
        } else if (hasFlag(ProgressFlag.ADD_PROGRESS_AT_END) && !getProgressText().isEmpty()) {
            text = text.isEmpty() ? getProgressText() : text + " " + getProgressText();
        }
        return text;
    }

    /** The progress as "done/total", as a percentage, or empty when it is not known. */
    public String getProgressText() {
        if (hasFlag(ProgressFlag.INDETERMINATE_PROGRESS) || total < 0) {
            return "";
        }
        if (hasFlag(ProgressFlag.SHOW_PROGRESS_PERCENTAGE_ONLY)) {
            return getPercentage() + "%";
        }
        return done + "/" + total;
    }

    public int getPercentage() {
        if (total <= 0) {
            return isFinished() ? 100 : 0;
        }
        return (int) Math.min(100, done * 100 / total);
    }

    public long getDone() {
        return done;
    }

    public long getTotal() {
        return total;
    }

    public void update(long done, long total) {
        if (isFinished()) {
            return;
        }
        this.done = done;
        this.total = total;
        changed();
    }

    public void setMessage(String message) {
        this.message = message;
        changed();
    }

    public void log(String entry) {
        log.add(entry);
    }

    public List<String> getLog() {
        return log;
    }

    /** Where the task writes its log; the operations pane reveals it. */
    public void attachLog(Path path) {
        this.path = path;
        changed();
    }

    /** The file or folder the task writes to; the operations pane reveals it. */
    public void setPath(Path path) {
        this.path = path;
        changed();
    }

    /** Replaces the descriptions with the given text. */
    public void setDescription(String description) {
        descriptions.clear();
        descriptions.add(new StyledString(description));
        changed();
    }

    public void setOnSuccess(Function<String, Void> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setOnFailure(Consumer<Throwable> onError) {
        this.onError = onError;
    }

    /** Puts a task back to running with no progress and no error, so that it can end again. */
    public void reset() {
        state = TaskState.RUNNING;
        error = null;
        done = 0;
        total = -1;
        changed();
    }

    /** What the operations pane offers to open for this task, or null. */
    public Object getAction() {
        return path;
    }

    public void complete() {
        complete(null, message);
    }

    public void complete(String title, String message) {
        if (isFinished()) {
            return;
        }
        this.message = message;
        if (message != null && !message.isEmpty()) {
            log(title == null || title.isEmpty() ? message : title + ": " + message);
        }
        done = children.stream().allMatch(c -> c.getState() == TaskState.COMPLETED) ? Math.max(done, total) : done;
        state = TaskState.COMPLETED;
        if (onSuccess != null) {
            try {
                onSuccess.apply(message);
            } catch (Exception e) {
                Logger.warn(e, "Task success callback failed");
            }
        }
        finished();
    }

    public void fail(String title, Throwable throwable) {
        if (isFinished()) {
            return;
        }
        this.error = throwable;
        log((title == null || title.isEmpty() ? "" : title + ": ") + (throwable == null ? "failed" : throwable.getMessage()));
        state = throwable instanceof CancellationException ? TaskState.CANCELLED : TaskState.FAILED;
        if (onError != null) {
            try {
                onError.accept(throwable);
            } catch (Exception e) {
                Logger.warn(e, "Task error callback failed");
            }
        }
        finished();
    }

    /**
     * Marks the task cancelled, then stops its requests and those of its children, so that a request
     * ending on the cancel cannot complete it first.
     */
    public void cancel() {
        fail("", new CancellationException("Cancelled"));
        for (ProgressTask child : children) {
            child.cancel();
        }
        for (DocsViewEvent event : events) {
            TaskRegistry.cancel(event);
        }
    }

    private void finished() {
        changed();
        if (parent != null) {
            parent.childFinished();
        }
    }

    /** A parent counting finished children ends once all of them have ended. */
    private void childFinished() {
        if (!hasFlag(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN) && !autoFinish || isFinished()) {
            changed();
            return;
        }
        long finished = children.stream().filter(ProgressTask::isFinished).count();
        update(finished, children.size());
        if (finished == children.size()) {
            long failed = children.stream().filter(c -> c.getState() != TaskState.COMPLETED).count();
            if (failed == 0) {
                complete();
            } else if (children.stream().noneMatch(c -> c.getState() == TaskState.FAILED)) {
                // children that did not complete were cancelled: the parent ends cancelled, as a cancel of its own row does
                fail("", new CancellationException("Cancelled"));
            } else {
                fail("", new Exception(failed + " of " + children.size() + " operations did not complete"));
            }
        }
    }

    private void changed() {
        if (manager != null) {
            manager.fireChanged(this);
        }
    }

    @Override
    public void attach(DocsViewEvent event) {
        if (event != null) {
            events.add(event);
        }
    }

    @Override
    public boolean isCurrent(DocsViewEvent event) {
        return event != null && events.contains(event) && !isFinished();
    }

    @Override
    public void setEvent(DocsViewEvent event) {
        attach(event);
    }

    @Override
    public void setCurrentRequest(DocsViewEvent request) {
        attach(request);
    }

    @Override
    public void showProgress(long position, long length) {
        update(position, length);
    }

    @Override
    public void onError(String title, Throwable throwable) {
        fail(title, throwable);
    }

    @Override
    public void onInfo(String title, String message) {
        complete(title, message);
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
