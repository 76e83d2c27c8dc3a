package app.utils;

import java.util.TimerTask;

/**
 * The timer task that runs a {@link DelayedTask}'s action when its delay has passed.
 */
class TimerTaskAdapter extends TimerTask {
  private final DelayedTask delayedTask;

  TimerTaskAdapter(DelayedTask delayedTask) {
    this.delayedTask = delayedTask;
  }

  @Override
  public void run() {
    synchronized (delayedTask.lock) {
      delayedTask.task.run();
    }
  }
}
