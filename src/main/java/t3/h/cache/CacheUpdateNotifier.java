/*
 * Collects item changes in an insertion-ordered map and keeps a list of listeners.
 * startRefreshTimer runs a RefreshTask on this notifier on a daemon timer, first after 500 ms and
 * then every 500 ms; both collections are package-visible.
 */
package t3.h.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CacheUpdateNotifier {

  final Map pendingUpdates = new LinkedHashMap<>();
  final List cacheListeners = new ArrayList<>();
  private final Timer timer = new Timer(true);

  public void addCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
    cacheListeners.add(cacheUpdateListener);
  }

  public void removeCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
    cacheListeners.remove(cacheUpdateListener);
  }

  public void recordUpdate(Object resource, ItemKind change) {
    synchronized (pendingUpdates) {
      // Recording an item again replaces its earlier change kind but keeps its first position in
      // the map.
      pendingUpdates.put(resource, change);
    }
  }

  public void startRefreshTimer() {
    TimerTask refreshTask = new RefreshTask(this);
    timer.schedule(refreshTask, 500, 500);
  }
}
