package t3.h.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

/**
 * Timer task that hands the cache changes collected since its last run to the notifier's
 * listeners, in one batch.
 */
class RefreshTask extends TimerTask {

  private final CacheUpdateNotifier notifier;

  RefreshTask(CacheUpdateNotifier notifier) {
    this.notifier = notifier;
  }

  @Override
  public void run() {
    Map updates;
    List listeners;
    synchronized (notifier.pendingUpdates) {
      if (notifier.pendingUpdates.isEmpty()) {
        return;
      }
      updates = new LinkedHashMap(notifier.pendingUpdates);
      notifier.pendingUpdates.clear();
      listeners = new ArrayList(notifier.cacheListeners);
    }
    for (Object listener : listeners) {
      try {
        ((CacheUpdateListener) listener).cacheItemsUpdated(updates);
      } catch (RuntimeException e) {
        Logger.error(e, "Cache listener failed");
      }
    }
  }
}
