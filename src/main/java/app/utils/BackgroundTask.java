package app.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

public class BackgroundTask extends Thread {

  public static final String THREAD_NAME_PREFIX = "Acme::";

  /**
   * Named with THREAD_NAME_PREFIX and made a daemon, so it never blocks JVM exit.
   */
  public BackgroundTask(Runnable task, String name) {
    super(task);
    setName(THREAD_NAME_PREFIX + name);
    setDaemon(true);
  }

  public static ThreadFactory threadFactory(String name) {
    return new NamedThreadFactory(name);
  }

  /**
   * Runs the loader on a new background thread and hands its result to the callback on that
   * thread; a failure goes to the error handler, or to the log when there is none.
   */
  public static <T> BackgroundTask loadAsync(Callable<T> loader, Consumer<Throwable> errorHandler, Consumer<T> callback) {
    BackgroundTask task = new BackgroundTask(() -> {
      T result;
      try {
        result = loader.call();
      }
      catch (Exception e) {
        if (errorHandler != null) {
          errorHandler.accept(e);
        }
        else {
          Logger.warn(e, "Background load failed");
        }
        return;
      }
      callback.accept(result);
    }, "loadAsync");
    task.start();
    return task;
  }
}
