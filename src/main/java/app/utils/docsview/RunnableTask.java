/*
 * Wraps a plain Runnable as a BackgroundTask that always reports finished and done, even before it
 * has run, and ignores cancel.
 */
package app.utils.docsview;

class RunnableTask implements BackgroundTask {
  final Runnable action;

  RunnableTask(Runnable action) {
    this.action = action;
  }

  @Override
  public void run() {
    action.run();
  }

  @Override
  public boolean isFinished() {
    return true;
  }

  @Override
  public boolean isDone() {
    return true;
  }

  @Override
  public void cancel() {
    // NOOP
  }

}
