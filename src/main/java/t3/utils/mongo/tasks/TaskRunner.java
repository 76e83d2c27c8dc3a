package t3.utils.mongo.tasks;

import org.pmw.tinylog.Logger;

import app.utils.docsview.ViewNode;
import t3.utils.display.DisplayUtils;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tasks.ThreadPools;

/**
 * Runs a piece of background work and then, on the UI thread, the task that shows its outcome
 * with the failure of the work recorded on it.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static void run(Runnable work, ViewNode scene, AbstractTask task) {
        ThreadPools.BACKGROUND_POOL.submit(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                Logger.warn(t, "Task failed");
                task.setFailure(t);
            }
            if (scene != null) {
                scene.asyncExecOnUiThread(task);
            } else {
                DisplayUtils.runAsync(task);
            }
        });
    }
}
