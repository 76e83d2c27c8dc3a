/*
 * Schedules a TimerTaskAdapter for this object on a fresh Timer after a fixed delay. Each
 * reschedule cancels the previous timer first, so the countdown restarts and only the latest
 * schedule stays pending.
 */
package app.utils;

import java.util.Timer;

public class DelayedTask {

  final Runnable task;
  // delay in milliseconds before task is launched
  private final long delayMillis;
  private final String timerName;
  private Timer timer;
  final Object lock = new Object();

  public DelayedTask(Runnable task, long delayMillis, String timerName) {
    this.task = task;
    this.delayMillis = delayMillis;
    this.timerName = timerName;
  }

  public void reschedule() {
    if (timer != null) {
      timer.cancel();
    }
    TimerTaskAdapter timerTask = new TimerTaskAdapter(this);
    // A daemon timer thread, so a pending task does not keep the JVM running.
    timer = new Timer(timerName, true);
    timer.schedule(timerTask, delayMillis);
  }
}
