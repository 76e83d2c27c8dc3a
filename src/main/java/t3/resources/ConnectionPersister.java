package t3.resources;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.h.cache.ResourceCache;
import t3.h.cache.SharedFolderCache;
import t3.h.notification.TeamSharingClient;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.model.ItemRecord;
import t3.sharing.MemberRole;
import t3.sharing.ResourceDescriptor;
import t3.teamsharing.DropPayload;

/**
 * Keeps the items of one kind (connections, SQL connections or bookmarks) that lie in team shared
 * folders: lists them by folder from the caches and saves, updates and deletes them at the sharing
 * service.
 */
public class ConnectionPersister {

    /** The kinds of the saved queries and their folders, which the bookmark tree lists together. */
    private static final Set<ItemKind> BOOKMARK_KINDS = EnumSet.of(ItemKind.FOLDER, ItemKind.COLLECTION_QUERY,
            ItemKind.SHELL_SCRIPT, ItemKind.AGGREGATION_QUERY, ItemKind.SQL_QUERY);

    private final ItemKind kind;

    public ConnectionPersister(ItemKind kind) {
        this.kind = kind;
    }

    /**
     * The cached resources of this kind by shared folder: connections with their folders, which
     * are of the connection's kind, or saved queries of every kind with their folders.
     */
    public Map<DropPayload, List<ItemRecord>> getRecordsByEntry() {
        Map<DropPayload, List<ItemRecord>> byFolder = new LinkedHashMap<>();
        for (DropPayload folder : SharedFolderCache.INSTANCE.getSharedFolders()) {
            List<ItemRecord> records = new ArrayList<>();
            for (String id : folder.getResourceIds()) {
                ItemRecord record = ResourceCache.INSTANCE.getResource(id);
                if (record != null && (record.getKind() == kind
                        || kind == ItemKind.BOOKMARK && BOOKMARK_KINDS.contains(record.getKind()))) {
                    records.add(record);
                }
            }
            byFolder.put(folder, records);
        }
        return byFolder;
    }

    /** The items that the cached resources hold, by shared folder; resources not loaded yet are left out. */
    public Map<DropPayload, List<ItemMapper>> getContentsByEntry() {
        Map<DropPayload, List<ItemMapper>> byFolder = new LinkedHashMap<>();
        getRecordsByEntry().forEach((folder, records) -> byFolder.put(folder,
                records.stream().map(ItemRecord::getContent).filter(Objects::nonNull).toList()));
        return byFolder;
    }

    /**
     * The records of the shared items that are loaded, by shared folder: each is marked with
     * whether the user may change it.
     */
    public Map<DropPayload, List<ItemRecord>> getResourcesByShare() {
        Map<DropPayload, List<ItemRecord>> byFolder = new LinkedHashMap<>();
        getRecordsByEntry().forEach((folder, records) -> {
            List<ItemRecord> treeRecords = new ArrayList<>();
            for (ItemRecord record : records) {
                if (record.getContent() == null) {
                    continue;
                }
                record.setWritable(folder.getRole() != MemberRole.READONLY);
                treeRecords.add(record);
            }
            byFolder.put(folder, treeRecords);
        });
        return byFolder;
    }

    /** The cached resource of this kind for the item with the given id; null when none is shared. */
    public ItemRecord findById(String id) {
        for (List<ItemRecord> records : getRecordsByEntry().values()) {
            for (ItemRecord record : records) {
                if (Objects.equals(id, record.getMetadata().getId())) {
                    return record;
                }
            }
        }
        return null;
    }

    /** Adds the items to the shared folder; true when the service took them all. */
    public boolean save(DropPayload folder, List<? extends ItemMapper> items) {
        String folderId = folder.getId().toHexString();
        List<ItemRecord> records = items.stream().map(this::newRecord).toList();
        try {
            List<ItemRecord> created = TeamSharingClient.createResources(folderId, records);
            if (created == null) {
                return false;
            }
            created.forEach(record -> {
                ResourceCache.INSTANCE.cacheResource(record);
                folder.modifyResourceIds(ids -> ids.add(record.getObjectId().toHexString()));
            });
            return created.size() == records.size();
        } catch (Exception e) {
            Logger.error(e, "Could not save to shared folder " + folder.getName());
            return false;
        }
    }

    /** Adds the tree items to the shared folder, as {@link #save} does. */
    public boolean persistNodes(DropPayload folder, Collection<? extends ItemMapper> nodes) {
        return save(folder, new ArrayList<>(nodes));
    }

    /** Sends the changed resources to the service; true when all were taken. */
    public boolean update(DropPayload folder, List<ItemRecord> records) {
        String folderId = folder.getId().toHexString();
        boolean success = true;
        for (ItemRecord record : records) {
            ItemRecord updated = TeamSharingClient.updateResource(folderId, record);
            if (updated == null) {
                success = false;
            } else {
                ResourceCache.INSTANCE.cacheResource(updated);
            }
        }
        return success;
    }

    /** Sends the changed tree records of the folder's items to the service. */
    public boolean updateRecords(DropPayload folder, List<ItemRecord> treeRecords) {
        List<ItemRecord> records = new ArrayList<>();
        for (ItemRecord treeRecord : treeRecords) {
            ItemRecord record = findById(treeRecord.getContent().getKey());
            if (record != null) {
                record.updateFrom(treeRecord.getContent());
                records.add(record);
            }
        }
        return update(folder, records);
    }

    /** Deletes the resources from the shared folder; true when the service deleted them. */
    public boolean delete(DropPayload folder, List<ItemRecord> records) {
        List<String> ids = records.stream().map(record -> record.getObjectId().toHexString()).toList();
        if (ids.isEmpty()) {
            return true;
        }
        boolean deleted = TeamSharingClient.deleteResources(folder.getId().toHexString(), ids);
        if (deleted) {
            folder.modifyResourceIds(resourceIds -> resourceIds.removeAll(ids));
            ids.forEach(ResourceCache.INSTANCE::removeResourceFromCache);
        }
        return deleted;
    }

    /** Deletes the folder's resources that hold the items of these tree records. */
    public boolean removeRecords(DropPayload folder, List<ItemRecord> treeRecords) {
        return delete(folder, treeRecords.stream()
                .map(treeRecord -> findById(treeRecord.getContent().getKey()))
                .filter(Objects::nonNull)
                .toList());
    }

    private ItemRecord newRecord(ItemMapper item) {
        ResourceDescriptor descriptor = new ResourceDescriptor();
        descriptor.setId(item.getKey());
        descriptor.setParentId(item.getParentKey());
        descriptor.setKind(item.getKind() instanceof ItemKind itemKind ? itemKind : kind);
        descriptor.setPrimaryLabel(item.getName());
        descriptor.setAuthMechanismName(item.getCredentialSummary());
        descriptor.setEditable(item.isFolder());
        Instant now = Instant.now();
        descriptor.setLastModified(now);
        descriptor.setTimestamp((int) now.getEpochSecond());
        return new ItemRecord(item, descriptor);
    }
}
