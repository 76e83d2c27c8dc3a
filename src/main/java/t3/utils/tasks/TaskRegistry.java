/*
 * Keeps a static map from view events to the running future and its task, so a view can cancel the
 * work started for an event. Each registration starts a thread that waits for the future and then
 * drops the entry. Cancel removes the event and every other event sharing the same future and
 * task, stops the task, then cancels the future with interruption.
 */
package t3.utils.tasks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.TaskBase;

public class TaskRegistry {

    private static final Map<DocsViewEvent, Pair<Future, TaskBase>> TASKS = new ConcurrentHashMap<>();

    public static void register(DocsViewEvent viewEvent, Future future, TaskBase taskBase) {
        Logger.debug("Registering task for " + viewEvent);
        TASKS.put(viewEvent, new Pair<>(future, taskBase));

        new BackgroundTask(() -> {
            try {
                // Blocks until the future ends; failure or cancellation is only logged, and the
                // entry is removed either way.
                future.get();
            } catch (Exception e) {
                Logger.debug(e);
            }
            Logger.debug("Removing task for " + viewEvent);
            TASKS.remove(viewEvent);
        }, "Removing task thread")
        .start();
    }

    /**
     * Every event gets the same pair and its own waiting thread, and cancelling any one of them
     * cancels the work for all.
     */
    public static void registerAll(List<DocsViewEvent> viewEvents, Future future, TaskBase taskBase) {
        for (DocsViewEvent viewEvent : viewEvents) {
            register(viewEvent, future, taskBase);
        }
    }

    public static boolean cancel(DocsViewEvent viewEvent) {
        if (viewEvent == null) {
            return false;
        }

        // Returns false when no entry exists, e.g. for work that already finished and was removed
        // by its waiting thread.
        Pair<Future, TaskBase> taskPair = TASKS.remove(viewEvent);
        if (taskPair == null) {
            return false;
        }

        // The same task may have been registered for several view events
        TASKS.entrySet().removeIf(e -> e.getValue().getFirst() == taskPair.getFirst() && e.getValue().getSecond() == taskPair.getSecond());

        // The task is told to stop before its thread is interrupted, so that it cannot take the
        // interrupt for the end of its work and complete.
        if (taskPair.getSecond() != null) {
            taskPair.getSecond().stop();
        }

        if (taskPair.getFirst() != null) {
            try {
                taskPair.getFirst().cancel(true);
            } catch (Exception e) {
            }
        }

        Logger.debug("task cancelled: " + viewEvent);
        return true;
    }

    public static void cancelAll() {
        while (!TASKS.isEmpty()) {
            // Each pass removes at least the chosen key. If the map empties between the check and
            // the lookup, null makes cancel return false and the loop ends.
            cancel((DocsViewEvent) TASKS.keySet().stream().findFirst().orElse(null));
        }
    }
}
