package t3.utils.jobs.runner;

import org.pmw.tinylog.Logger;

import app.utils.docsview.ViewNode;
import t3.utils.display.DisplayUtils;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tasks.ThreadPools;

/**
 * Runs a piece of work on the background pool and then its callback on the UI thread, with the
 * failure of the work, if any, recorded on the callback.
 */
public final class JobRunner {

    private JobRunner() {
    }

    /** The scene runs the callback when given; without one the display does. */
    public static void run(Runnable work, ViewNode scene, AbstractTask callback) {
        ThreadPools.BACKGROUND_POOL.submit(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                Logger.warn(t, "Job failed");
                callback.setFailure(t);
            }
            if (scene != null) {
                scene.asyncExecOnUiThread(callback);
            } else {
                DisplayUtils.runAsync(callback);
            }
        });
    }
}
