package app.utils;

import java.util.concurrent.ThreadFactory;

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
}
