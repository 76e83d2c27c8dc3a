package t3.utils.mongo.ops;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.ViewNode;
import t3.utils.display.DisplayUtils;
import t3.utils.tasks.ThreadPools;

/**
 * Runs operations in the background and then their UI tasks on the UI thread, with the failure of
 * the operation, if any, recorded on the task.
 */
public final class OperationRunner {

    private OperationRunner() {
    }

    /** Runs the operation on the background pool, then the task through the scene. */
    public static void runWith(AbstractOperation operation, ViewNode scene, AbstractTask task) {
        ThreadPools.BACKGROUND_POOL.submit(wrapAsync(operation, scene, task));
    }

    /** Runs the operations one after the other, stopping at the first failure, then the task. */
    public static void runAllWith(List<? extends AbstractOperation> operations, ViewNode scene, AbstractTask task) {
        ThreadPools.BACKGROUND_POOL.submit(() -> {
            try {
                for (AbstractOperation operation : operations) {
                    operation.execute();
                }
            } catch (Throwable t) {
                Logger.warn(t, "Operation failed");
                task.setFailure(t);
            }
            runTask(scene, task);
        });
    }

    public static Future<?> startAsync(ExecutorService executor, AbstractOperation operation, ViewNode scene,
            AbstractTask task) {
        return executor.submit(wrapAsync(operation, scene, task));
    }

    /** Runs the operation on the background pool; the callback gets its failure, or null. */
    public static Future<?> submitAsync(AbstractOperation operation, Consumer<Throwable> callback) {
        return ThreadPools.BACKGROUND_POOL.submit(() -> {
            Throwable failure = null;
            try {
                operation.execute();
            } catch (Throwable t) {
                Logger.warn(t, "Operation failed");
                failure = t;
            }
            callback.accept(failure);
        });
    }

    /** The operation and then its task as one runnable, for the caller to submit. */
    public static Runnable wrapAsync(AbstractOperation operation, ViewNode scene, AbstractTask task) {
        return () -> {
            try {
                operation.execute();
            } catch (Throwable t) {
                Logger.warn(t, "Operation failed");
                task.setFailure(t);
            }
            runTask(scene, task);
        };
    }

    /** Runs the task through the scene, or on the display's UI thread when there is no scene. */
    static void runTask(ViewNode scene, AbstractTask task) {
        if (task == null) {
            return;
        }
        if (scene != null) {
            scene.asyncExecOnUiThread(task);
        } else {
            DisplayUtils.runAsync(task);
        }
    }
}
