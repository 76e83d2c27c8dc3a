package app.utils;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * The timer task that runs a {@link DelayedTask}'s action on the UI thread when its delay has
 * passed, since the actions read and update widgets.
 */
class TimerTaskAdapter extends TimerTask {
  private final DelayedTask delayedTask;

  TimerTaskAdapter(DelayedTask delayedTask) {
    this.delayedTask = delayedTask;
  }

  @Override
  public void run() {
    Display.getDefault().asyncExec(() -> {
      synchronized (delayedTask.lock) {
        delayedTask.task.run();
      }
    });
  }
}
