package t3.utils.tasks;

/**
 * Told by a {@link TaskManager} when one of its tasks is added, changes or is removed.
 */
public interface TaskListener {

    void onTaskAdded(ProgressTask task);

    void onTaskChanged(ProgressTask task);

    void onTaskRemoved(ProgressTask task);
}
