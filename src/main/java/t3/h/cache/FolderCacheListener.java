/*
 * Keeps SharedFolderCache in step with notifications. On connect it marks the cache outdated,
 * which empties it, and then reloads all folders. On disconnect it drops every cached folder. A
 * new or changed folder is fetched again, and a deleted one is dropped.
 */
package t3.h.cache;

import java.util.HashSet;

import t3.h.notification.DisconnectedEvent;
import t3.h.notification.FolderEvent;
import t3.h.notification.NotificationHandler;
import t3.h.notification.QuickShareHandle;

class FolderCacheListener implements NotificationHandler {

  final SharedFolderCache cache;

  FolderCacheListener(SharedFolderCache cache) {
    this.cache = cache;
  }

  @Override
  public void onConnected(QuickShareHandle event) {
    cache.setCacheOutdated();
    cache.getSharedFolders();
  }

  @Override
  public void onDisconnected(DisconnectedEvent event) {
    // The key set is copied first because removeFolderFromCache removes entries from cachedFolders
    // during the loop.
    new HashSet<>(cache.cachedFolders.keySet()).forEach((id) -> cache.removeFolderFromCache(id));
  }

  @Override
  public void onFolderChanged(FolderEvent event) {
    switch (event.getChange()) {
      case NEW:
      case CHANGED:
        cache.refreshFolder(event.getFolderId());
        break;
      case DELETED:
        cache.removeFolderFromCache(event.getFolderId());
        break;
    }
  }
}
