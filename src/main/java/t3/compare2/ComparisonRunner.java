/*
 * Abstract base for objects that start and stop a comparison run whose output goes to an editor.
 * Subclasses implement the start and stop calls, and all of them share one static executor for
 * background work.
 */
package t3.compare2;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.BackgroundTask;
import t3.utils.widgets.tabs.Editor;

public abstract class ComparisonRunner {

  /**
   * Static, so every runner instance shares the same four worker threads, named through the app's
   * thread factory.
   */
  private static final ExecutorService executor = Executors.newFixedThreadPool(4, BackgroundTask.threadFactory("DataComp.executor"));

  public abstract void startComparison(
                                       List targetCollections,
                                       List proposedKeySet,
                                       SyncContext syncContext,
                                       Editor outputDisplay);

  /**
   * Variant that also takes whether to append to a file, some extra JSON text and a start instant.
   */
  public abstract void startComparisonWithOptions(
                                                  List targetConnections,
                                                  List proposedKeySet,
                                                  SyncContext syncContext,
                                                  Editor outputDisplay,
                                                  boolean appendToFile,
                                                  String extraJSON,
                                                  Instant start);

  public abstract void stop();

  public ExecutorService getExecutor() {
    return executor;
  }

}
