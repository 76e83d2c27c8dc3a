/*
 * Singleton cache of shared folders keyed by hex id. A second map goes from a name-based UUID of
 * each id's bytes back to that id. Reads and changes hold the notifier's monitor. Once the cache
 * is marked outdated, the next read reloads every folder from TeamSharingClient, which also caches
 * each folder's resources in ResourceCache. Every put and removal is recorded with the notifier.
 */
package t3.h.cache;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import t3.teamsharing.DropPayload;
import t3.teamsharing.SharedFolder;
import t3.h.notification.NotificationHandler;
import t3.h.notification.NotificationService;
import t3.h.notification.TeamSharingClient;
import app.utils.FeatureFlags;

public enum SharedFolderCache {
  INSTANCE;

  final Map<String, DropPayload> cachedFolders = new LinkedHashMap<>();
  private final Map<UUID, String> folderUUIDs = new LinkedHashMap<>();
  /**
   * Starts true, so before any connect the empty cache counts as current.
   */
  private boolean cacheIsCurrent = true;
  private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();

  public void setupEventHandler() {
    cacheUpdateNotifier.startRefreshTimer();
    NotificationService.INSTANCE.addEventHandler(createNotificationHandler());
  }

  private NotificationHandler createNotificationHandler() {
    return new FolderCacheListener(this);
  }

  public boolean isCacheCurrent() {
    return cacheIsCurrent;
  }

  public void setCacheOutdated() {
    cacheIsCurrent = false;
    synchronized (cacheUpdateNotifier) {
      // Each removal records a DELETED update for its folder.
      new HashSet<>(cachedFolders.keySet()).forEach(this::removeFolderFromCache);
    }
  }

  final void refreshFolder(String id) {
    synchronized (cacheUpdateNotifier) {
      removeFolderFromCache(id);
      fetchFolder(id);
    }
  }

  final void removeFolderFromCache(String id) {
    // The UUID key is rebuilt from the id's bytes just as putFolderIntoCache builds it; an id that
    // is not a valid ObjectId hex string throws here.
    folderUUIDs.remove(UUID.nameUUIDFromBytes(new ObjectId(id).toByteArray()));
    cacheUpdateNotifier.recordUpdate(cachedFolders.remove(id), ItemKind.DELETED);
  }

  public DropPayload getSharedFolder(UUID uuid) {
    synchronized (cacheUpdateNotifier) {
      // An unknown UUID gives a null id, and the string overload then returns null.
      return getSharedFolder(folderUUIDs.get(uuid));
    }
  }

  public DropPayload getSharedFolder(String id) {
    synchronized (cacheUpdateNotifier) {
      if (!cacheIsCurrent) {
        getSharedFolders();
      }
      return cachedFolders.get(id);
    }
  }

  private DropPayload fetchFolder(String id) {
    SharedFolder sharedFolder = TeamSharingClient.getSharedFolder(id);
    if (sharedFolder == null) {
      return null;
    }
    putFolderIntoCache(sharedFolder);
    return sharedFolder.folder;
  }

  public List<DropPayload> getSharedFolders() {
    synchronized (cacheUpdateNotifier) {
      // With team sharing disabled the flag stays false, so every call tries again and returns
      // only the folders still cached.
      if (!cacheIsCurrent && FeatureFlags.TEAM_SHARING.isEnabled()) {
        cachedFolders.clear();
        folderUUIDs.clear();
        TeamSharingClient.getSharedFolders().forEach(this::putFolderIntoCache);
        cacheIsCurrent = true;
      }
      // Returns a new list sorted by folder id, not in the map's insertion order.
      return cachedFolders.values().stream()
          .sorted(Comparator.comparing(DropPayload::getId))
          .collect(Collectors.toList());
    }
  }

  private void putFolderIntoCache(SharedFolder sharedFolder) {
    if (sharedFolder.folder != null) {
      ObjectId folderId = sharedFolder.folder.getId();
      folderUUIDs.put(UUID.nameUUIDFromBytes(folderId.toByteArray()), folderId.toHexString());
      cachedFolders.put(folderId.toHexString(), sharedFolder.folder);
      ResourceCache.INSTANCE.cacheResourcesFromFolder(sharedFolder);
      cacheUpdateNotifier.recordUpdate(sharedFolder.folder, ItemKind.CHANGED);
    }
  }

  public void addCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
    cacheUpdateNotifier.addCacheUpdatedListener(cacheUpdateListener);
    if (cacheIsCurrent) {
      Map items = new LinkedHashMap<>();
      for (DropPayload folder : getSharedFolders()) {
        items.put(folder, ItemKind.CHANGED);
      }
      cacheUpdateListener.cacheItemsUpdated(items);
    }
  }

  public void removeCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
    cacheUpdateNotifier.removeCacheUpdatedListener(cacheUpdateListener);
  }
}
