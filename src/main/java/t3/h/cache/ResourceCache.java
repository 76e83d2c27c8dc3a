/*
 * Singleton cache of item records keyed by the hex form of their object id, filled by
 * SharedFolderCache folder loads and by ResourceCacheListener. Each put is recorded with its own
 * CacheUpdateNotifier as CHANGED and each removal as DELETED. Lookups return a cached record that
 * has content and otherwise fetch it from TeamSharingClient. setupEventHandler starts the
 * notifier's timer and registers for notifications.
 */
package t3.h.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import t3.teamsharing.DropPayload;
import t3.teamsharing.FolderChange;
import t3.teamsharing.SharedFolder;
import t3.h.notification.NotificationHandler;
import t3.h.notification.NotificationService;
import t3.h.notification.TeamSharingClient;
import app.sharing.invite.ResourceAdapter;

public enum ResourceCache {
  INSTANCE;

  /**
   * Iterating this synchronized map must hold its monitor, as addCacheUpdatedListener and
   * ResourceCacheListener do.
   */
  final Map<String, t3.model.ItemRecord> cachedResources = Collections.synchronizedMap(new HashMap<>());
  private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();

  private final Map pendingGetResourceCalls = Collections.synchronizedMap(new HashMap<>());

  public void setupEventHandler() {
    cacheUpdateNotifier.startRefreshTimer();
    NotificationService.INSTANCE.addEventHandler(createNotificationHandler());
  }

  private NotificationHandler createNotificationHandler() {
    return new ResourceCacheListener(this);
  }

  /**
   * Returns null for adapters that are not ItemRecords, and returns a record with content but no
   * folder id as given. Otherwise the cached copy decides: null if it is not cached, the copy
   * itself if it has content, null if it has no folder id, and else the result of fetching it from
   * its folder.
   */
  public t3.model.ItemRecord ensureResourceContentIsCached(ResourceAdapter resourceAdapter) {
    if (!(resourceAdapter instanceof t3.model.ItemRecord)) {
      return null;
    }
    t3.model.ItemRecord inputResource = (t3.model.ItemRecord) resourceAdapter;
    if (inputResource.getFolderId() == null && inputResource.getContent() != null) {
      return inputResource;
    }

    // Concurrent calls for the same folder/resource pair share one lock object.
    Pair key =
        Pair.of(inputResource.getFolderId(), inputResource.getObjectId().toHexString());
    // A fresh lock is published only when no caller holds the key; otherwise the existing lock is
    // used, so a second caller for the same pair waits for the first and then finds its content
    // cached.
    Object lock = new Object();
    synchronized (pendingGetResourceCalls) {
      if (pendingGetResourceCalls.containsKey(key)) {
        lock = pendingGetResourceCalls.get(key);
      } else {
        pendingGetResourceCalls.put(key, lock);
      }
    }
    try {
      synchronized (lock) {
        t3.model.ItemRecord cachedResource =
            getResource(inputResource.getObjectId().toHexString());

        if (cachedResource == null) {
          return null;
        } else if (cachedResource.getContent() != null) {
          return cachedResource;
        } else if (cachedResource.getFolderId() == null) {
          return null;
        } else {
          return ensureResourceContentIsCached(
              cachedResource.getFolderId(), cachedResource.getObjectId().toHexString());
        }
      }
    } finally {
      // Whichever holder finishes first removes the key, so a later caller for the same pair
      // publishes a new lock.
      synchronized (pendingGetResourceCalls) {
        pendingGetResourceCalls.remove(key);
      }
    }
  }

  /**
   * Returns a cached record that has content. Otherwise it fetches the record, caches a non-null
   * result (recorded as CHANGED) and returns it, so null means the client returned null.
   */
  final t3.model.ItemRecord ensureResourceContentIsCached(String folderId, String resourceId) {
    t3.model.ItemRecord cachedResource = getResource(resourceId);
    if (cachedResource != null && cachedResource.getContent() != null) {
      return cachedResource;
    }
    t3.model.ItemRecord fetchedResource = TeamSharingClient.getResource(folderId, resourceId);
    if (fetchedResource != null) {
      cacheResource(fetchedResource);
    }
    return fetchedResource;
  }

  /**
   * Holding the notifier's monitor makes refreshes through this method run one at a time, each
   * removal followed by its fetch.
   */
  public t3.model.ItemRecord refreshResource(String folderId, String resourceId) {
    synchronized (cacheUpdateNotifier) {
      removeResourceFromCache(resourceId);
      return ensureResourceContentIsCached(folderId, resourceId);
    }
  }

  /**
   * Ids that are not cached pass null to the adapter overload, which returns null for them.
   */
  public void ensureResourceContentsAreCached(DropPayload folder, FolderChange change) {
    if (folder == null) {
      return;
    }
    folder
        .getResourceIds()
        .forEach(r -> ensureResourceContentIsCached(cachedResources.get(r)));
  }

  public void removeResourceFromCache(String id) {
    // When the id was not cached, the removed value is null and null is recorded as DELETED.
    cacheUpdateNotifier.recordUpdate(cachedResources.remove(id), ItemKind.DELETED);
  }

  public synchronized void cacheResourcesFromFolder(SharedFolder sharedFolder) {
    sharedFolder.resources.forEach(this::cacheResource);
  }

  public void cacheResource(t3.model.ItemRecord resource) {
    cachedResources.put(resource.getObjectId().toHexString(), resource);
    cacheUpdateNotifier.recordUpdate(resource, ItemKind.CHANGED);
  }

  public t3.model.ItemRecord getResource(String id) {
    return cachedResources.get(id);
  }

  /**
   * The snapshot is taken under the map's monitor, but the listener is called outside it.
   */
  public void addCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
    cacheUpdateNotifier.addCacheUpdatedListener(cacheUpdateListener);
    if (SharedFolderCache.INSTANCE.isCacheCurrent()) {
      Map items = new LinkedHashMap<>();
      synchronized (cachedResources) {
        for (t3.model.ItemRecord resource : cachedResources.values()) {
          items.put(resource, ItemKind.CHANGED);
        }
      }
      cacheUpdateListener.cacheItemsUpdated(items);
    }
  }

  public void removeCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
    cacheUpdateNotifier.removeCacheUpdatedListener(cacheUpdateListener);
  }
}
