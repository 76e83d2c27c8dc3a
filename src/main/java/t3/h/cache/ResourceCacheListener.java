/*
 * Keeps ResourceCache in step with notifications. A disconnect empties it, and a deleted folder
 * drops the resources whose folder id matches. Resource events edit the owning folder's id list
 * and fetch, refetch or drop the resource. They are ignored when SharedFolderCache has no folder
 * for the event's folder id.
 */
package t3.h.cache;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import t3.teamsharing.DropPayload;
import t3.h.notification.DisconnectedEvent;
import t3.h.notification.FolderEvent;
import t3.h.notification.InvitationChange;
import t3.h.notification.NotificationHandler;
import t3.h.notification.ResourceEvent;

class ResourceCacheListener implements NotificationHandler {

  final ResourceCache resourceCache;

  ResourceCacheListener(ResourceCache resourceCache) {
    this.resourceCache = resourceCache;
  }

  @Override
  public void onDisconnected(DisconnectedEvent event) {

    // The map's monitor is held while its keys are copied, and the copy lets
    // removeResourceFromCache change the map during the loop.
    synchronized (resourceCache.cachedResources) {
      new HashSet<>(resourceCache.cachedResources.keySet()).forEach((id) -> resourceCache.removeResourceFromCache(id));
    }

  }

  @Override
  public void onFolderChanged(FolderEvent event) {
    if (event.getChange() == InvitationChange.DELETED) {
      synchronized (resourceCache.cachedResources) {
        // Matching ids are collected into a list before any removal, so the entry stream is never
        // read while the map changes.
        for (String resourceId : resourceCache.cachedResources.entrySet().stream()
            .filter(e -> Objects.equals(e.getValue().getFolderId(), event.getFolderId()))
            .map(Map.Entry::getKey)
            .toList()) {
          resourceCache.removeResourceFromCache(resourceId);
        }
      }
    }
  }

  @Override
  public void onResourceChanged(ResourceEvent event) {

    // If the folder cache is outdated, this lookup first reloads all folders.
    DropPayload folder = SharedFolderCache.INSTANCE.getSharedFolder(event.getFolderId());

    if (folder != null) {
      if (event.getChange() == InvitationChange.NEW) {
        folder.modifyResourceIds(
            resourceIds -> {
              // A repeated NEW event leaves the id list unchanged.
              if (!resourceIds.contains(event.getResourceId())) {
                resourceIds.add(event.getResourceId());
              }
            });
        if (resourceCache.getResource(event.getResourceId()) == null) {
          resourceCache.ensureResourceContentIsCached(event.getFolderId(), event.getResourceId());
        }
      } else if (event.getChange() == InvitationChange.CHANGED) {
        resourceCache.refreshResource(event.getFolderId(), event.getResourceId());
      } else if (event.getChange() == InvitationChange.DELETED) {
        folder.modifyResourceIds(
            resourceIds -> {
              resourceIds.remove(event.getResourceId());
            });
        resourceCache.removeResourceFromCache(event.getResourceId());
      }
    }
  }
}
