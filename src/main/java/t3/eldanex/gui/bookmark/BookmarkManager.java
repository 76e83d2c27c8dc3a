/*
 * Keeps saved items of one kind in two places and moves, copies and deletes them between those
 * places. The first is a per-kind store reached through a supplier. The second is a shared
 * ConnectionPersister that groups items under DropPayload entries. Five static instances, one per
 * kind, are picked by managerFor and searched in turn by findAnywhere. The static folderEntries
 * map, shared by all of them, gives each DropPayload entry a folder object, so entries appear as
 * folders in the tree. Writes split each batch by the entry that an item's topmost folder resolves
 * to: items with no entry go to the kind's store, and the rest are batched per entry for the
 * shared service. Folder walks go through localManager, whose kind is AllRolesListener's feature
 * type. SWT dialog helpers create folders and locate a folder's tree node.
 */
package t3.eldanex.gui.bookmark;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.aggregation.sources.ArchiveSourcePage;
import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.editor.ExternalStore;
import t3.eldanex.gui.editor.ServerTarget;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.eldanex.gui.sqltab.SqlBookmarkStore;
import t3.resources.ConnectionPersister;
import t3.teamsharing.DropPayload;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.model.ItemRecord;
import t3.items.ItemCategory;
import t3.sharing.TreePositioner;
import t3.h.cache.ResourceCache;
import t3.h.notification.TeamSharingClient;
import app.sharing.invite.ResourceAdapter;
import app.sharing.BookmarkableItem;
import app.sharing.DataSourceNode;
import app.sharing.LocalNode;
import app.sharing.MenuBuilder;
import app.sharing.QueryNode;
import app.utils.NameUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.ValidatedInputDialog;
import t3.utils.history.gui.common.HistoryButton;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.history.gui.common.SaveResult;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.savedqueries.bookmarks.model.BookmarkEditResult;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.collectionview.CollectionViewRegistry;
import t3.utils.telemetry.Telemetry;

/**
 * For one resource kind, lists and finds the resources, places them in folders or bookmark entries,
 * and saves, updates and deletes them.
 */
public class BookmarkManager {

    /**
     * Shared by every manager: maps each folder object made for a bookmark entry to that entry.
     * getOrCreateFolder is its only writer. isKnown, findResource, hasResource and
     * resolveFolderChain match against the key's id, so a folder id found here identifies an
     * entry.
     */
    private static final HashMap<AllRolesListener, DropPayload> folderEntries = new HashMap<>();

    /**
     * The five managers differ only in store supplier and kind. managerFor returns externalManager
     * for any kind that matches none of the other four. Only the manager whose kind is
     * AllRolesListener's feature type adds the root and the entry folders to its listings.
     */
    public static final BookmarkManager localManager =
            new BookmarkManager(AlwaysShowAuthDbListener::getInstance, AllRolesListener.getFeatureType());
    public static final BookmarkManager remoteManager =
            new BookmarkManager(CollectionViewRegistry::getInstance, CollectionTarget.getFeatureType());
    public static final BookmarkManager archiveManager =
            new BookmarkManager(SqlBookmarkStore::getInstance, SqlBookmark.getFeatureType());
    public static final BookmarkManager externalManager =
            new BookmarkManager(ExternalStore::getInstance, ServerTarget.getFeatureType());
    public static final BookmarkManager networkManager =
            new BookmarkManager(ArchiveSourcePage::getInstance, AggregationHistoryItem.getFeatureType());
    /**
     * Resolved again on each getStore call rather than held as a store instance.
     */
    private final Supplier<? extends BookmarkStoreBase> storeSupplier;
    private final ItemCategory kind;
    /**
     * One instance serves all five managers. Each manager filters what it returns by its own kind.
     */
    private static final ConnectionPersister bookmarkService = new ConnectionPersister(ItemKind.BOOKMARK);
    protected final Set<Runnable> listeners = new LinkedHashSet<>();
    /**
     * Shown both by nameValidator and by the prompt loops when the trimmed name is empty.
     */
    static final String BLANK_NAME_MESSAGE = "Given folder name is blank, please enter a non-blank name.";


    public BookmarkManager(Supplier<? extends BookmarkStoreBase> storeSupplier, ItemCategory kind) {
        this.storeSupplier = storeSupplier;
        this.kind = kind;
    }

    /**
     * The root comes from AlwaysShowAuthDbListener's singleton, not from folderEntries, so the id
     * lookups below check it separately.
     */
    public static AllRolesListener getRoot() {
        return AlwaysShowAuthDbListener.getInstance().getRootFolder();
    }

    public static UUID getRootId() {
        return getRoot().getId();
    }

    /**
     * True for the root id or for the id of a folder made for a bookmark entry, and false for
     * null. Folders kept in a store are not looked up here.
     */
    public static boolean isKnown(UUID folderId) {
        if (folderId == null) {
            return false;
        }

        if (getRootId().equals(folderId)) {
            return true;
        }

        return folderEntries.keySet().stream().anyMatch(f -> f.getId().equals(folderId));
    }

    public BookmarkStoreBase getStore() {
        return (BookmarkStoreBase) storeSupplier.get();
    }

    /**
     * Builds the list in this order. First come the store's items, with the root first for the
     * folder kind. Then, for each bookmark entry in the order the service gives them, come that
     * entry's folder (folder kind only) and the entry's items of this kind, newest first. As a
     * side effect, every entry seen gets a folder registered in folderEntries.
     */
    public List<OpenTarget> listResources() {
        List<OpenTarget> ret = getStore().loadAll();
        if (kind.equals(AllRolesListener.getFeatureType())) {
            // Index zero puts the root ahead of the store's items.
            ret.add(0, getRoot());
        }

        Map<DropPayload, List<OpenTarget>> folderRecords = new LinkedHashMap<>();
        bookmarkService.getContentsByEntry().forEach(
                (key, value) -> {
                    // The service holds every kind, so only items whose kind equals this manager's
                    // kind are kept.
                    ArrayList<OpenTarget> folderAndBookmarks = new ArrayList<>(value
                            .stream()
                            .filter(item -> kind.equals(item.getKind()))
                            .map(r -> (OpenTarget) r)
                            .toList());

                    // Descending order: items modified at times 9 and 5 come out as 9, then 5.
                    folderAndBookmarks.sort((a, b) -> b.getLastModified().compareTo(a.getLastModified()));
                    DropPayload bookmarkPath = key;

                    // getOrCreateFolder receives records built from these items and points the
                    // parentless ones at the entry's folder.
                    AllRolesListener folder = getOrCreateFolder(bookmarkPath, folderAndBookmarks.stream()
                            .map(ItemMapper::toItemRecord).toList());

                    if (kind.equals(AllRolesListener.getFeatureType())) {
                        folderAndBookmarks.add(0, folder);
                    }

                    // The LinkedHashMap keeps entries in the order the service returned them,
                    // which fixes the order of the result's second part.
                    folderRecords.put(bookmarkPath, folderAndBookmarks);
                }
        );

        // The store list comes first, then each entry's block is appended in turn.
        List<OpenTarget> ret2 = new ArrayList<>(ret);
        folderRecords.values().forEach(ret2::addAll);

        return ret2;
    }

    /**
     * listFolders returns every record of this kind, including entry folders and entry items. They
     * are sorted newest first by metadata timestamp and then loaded through the cache.
     */
    public List<OpenTarget> listByRecency() {
        List<ItemRecord> resources = listFolders();
        resources.sort((a, b) -> b.getMetadata().getLastModified().compareTo(a.getMetadata().getLastModified()));
        return toResourceList(resources);
    }

    /**
     * Keeps input order. A record whose cache load gives null is dropped, so the result can be
     * shorter than the input.
     */
    private List<OpenTarget> toResourceList(List<ItemRecord> recordTargets) {
        return recordTargets.stream()
                .map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
                .filter(Objects::nonNull)
                .map(resourceTarget -> (OpenTarget)resourceTarget.getContent())
                .toList();
    }

    /**
     * Returns null for a null id, for an unknown id, or when the cache cannot load the record. For
     * the folder kind, the root and the entry folders are checked first. They are returned as the
     * live objects rather than reloaded.
     */
    public OpenTarget findResource(UUID id) {
        if (id == null) {
            return null;
        }

        if (AllRolesListener.getFeatureType().equals(kind)) {
            if (Objects.equals(id, getRootId())) {
                return getRoot();
            }

            for (AllRolesListener entry : folderEntries.keySet()) {
                if (Objects.equals(id, entry.getId())) {
                    return entry;
                }
            }
        }

        // listFolders rebuilds the full list of this kind on every call, so each lookup scans
        // every record of this kind.
        ItemRecord record = findFolderById(id.toString());
        if (record == null) {
            return null;
        }

        ItemRecord resourceContainer = ResourceCache.INSTANCE.ensureResourceContentIsCached(record);
        if (resourceContainer == null) {
            return null;
        }

        return (OpenTarget) resourceContainer.getContent();
    }

    /**
     * Resolves the entry through stored local folders only. Folders not yet saved cannot be on the
     * chain.
     */
    public static DropPayload findBookmarkFor(OpenTarget resourceTarget) {
        return resolveFolderChain(resourceTarget.toItemRecord(), Collections.emptyList());
    }

    /**
     * Also counts folders in allLoadedRecords. This lets a batch that holds new folders and their
     * children resolve a child's entry before anything is stored.
     */
    public static DropPayload resolveFolder(OpenTarget resourceTarget, Collection<? extends OpenTarget> allLoadedRecords) {
        return resolveFolderChain(resourceTarget.toItemRecord(), allLoadedRecords.stream().map(ItemMapper::toItemRecord).toList());
    }

    public static DropPayload resolveFolder(ItemRecord recordWithBookmarks) {
        return resolveFolderChain(recordWithBookmarks, Collections.emptyList());
    }

    /**
     * Walks up from the target's parent until it reaches a folder with no parent, then returns the
     * entry whose folder has that id. Example: an item sits in F2, F2 sits in F1, and F1 has no
     * parent and is an entry folder; the result is F1's entry. The result is null if the chain
     * stops at a folder that no entry maps to, or at a parent id the map does not hold.
     */
    public static DropPayload resolveFolderChain(ItemRecord resourceTarget, Collection<? extends ItemRecord> allLoadedRecords) {
        // A parentless target sits at top level, which means no entry owns it.
        if (resourceTarget.getMetadata().getParentId() == null) {
            return null;
        }

        // Maps id to record. Folders from allLoadedRecords are put after the stored ones and
        // replace them when ids match.
        Map<String, ItemRecord> entries = new HashMap<>();
        localManager.listFolders().forEach(r -> entries.put(r.getMetadata().getId(), r));
        allLoadedRecords.forEach(r -> {
            // Only folder records are added, since only folders can appear on a parent chain.
            if (r.getMetadata().isFolder()) {
                entries.put(r.getMetadata().getId(), r);
            }
        });

        ItemRecord current = entries.get(resourceTarget.getMetadata().getParentId());
        // After the loop, current is the topmost folder reached, the one whose parent is null.
        while (current != null && current.getMetadata().getParentId() != null) {
            current = entries.get(current.getMetadata().getParentId());
        }

        if (current == null) {
            return null;
        }

        // The entry folder's UUID is compared as a string because record metadata ids are strings.
        String bookmarkPath = current.getMetadata().getId();
        return folderEntries.entrySet().stream()
                .filter(e -> e.getKey().getId().toString().equals(bookmarkPath))
                .findFirst()
                .map(Map.Entry::getValue).orElse(null);
    }

    /**
     * Checks the same entry folders as findResource, then looks the id up in the shared service
     * with no kind check, then scans the whole store. The first hit gives true.
     */
    public boolean hasResource(UUID id) {

        if (AllRolesListener.getFeatureType().equals(kind)) {
            if (Objects.equals(id, getRootId())) {
                return true;
            }

            for (AllRolesListener entry : folderEntries.keySet()) {
                if (Objects.equals(id, entry.getId())) {
                    return true;
                }
            }
        }

        if (bookmarkService.findById(id.toString()) != null) {
            return true;
        }

        for (OpenTarget resourceTarget : getStore().loadAll()) {
            if (Objects.equals(id, resourceTarget.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Saves one target through resolveGroups. If anything was saved, it appends the saved item
     * after its siblings in tree order and stores the new positions, so the item lands last under
     * its parent. Returns whether the save returned any item.
     */
    public static boolean placeOnTree(OpenTarget target, boolean moveOnTree) {
        if (target == null) {
            return false;
        }

        List<OpenTarget> avaliableGroups = resolveGroups(List.of(target));
        if (!avaliableGroups.isEmpty()) {
            OpenTarget addedEntity = (OpenTarget) avaliableGroups.get(0);

            // Siblings are read after the save and sorted by the positioner's comparator before
            // the saved record is appended.
            List<ItemRecord> resources = BookmarkManager.getAllByParent(addedEntity.getParentId());
            ItemRecord resourceContainer = addedEntity.toItemRecord();

            if (resourceContainer != null) {
                // The lock is taken only when the target sits under a bookmark entry and
                // moveOnTree is set. It uses the owner and object id of the saved record.
                if (findBookmarkFor(target) != null && moveOnTree) {
                    TeamSharingClient.lockResource(resourceContainer.getOwnerId(),
                            resourceContainer.getObjectId().toHexString());
                }

                resources.add(resourceContainer);
                TreePositioner.INSTANCE.setResourcesPositionOnTree(resources);
            }
        }

        return !avaliableGroups.isEmpty();
    }

    /**
     * Groups the batch by kind. Each kind's manager saves items that have no entry into its store
     * and queues the rest in saveParams by entry; the service then saves each entry's list in one
     * call. Returns the store-saved items, then every item of each entry whose save succeeded.
     * Callers compare against this list to learn which items were saved.
     */
    public static List<OpenTarget> resolveGroups(Collection<? extends OpenTarget> addedEntries) {
        Map<DropPayload, List<OpenTarget>> saveParams = new HashMap<>();
        Map<ItemCategory, List<OpenTarget>> grouping = new HashMap<>();

        for (OpenTarget added : addedEntries) {
            // Items are grouped by their record's metadata kind, so each group goes to the manager
            // of that kind.
            grouping.putIfAbsent(added.toItemRecord().getMetadata().getKind(), new ArrayList<>());
            grouping.get(added.toItemRecord().getMetadata().getKind()).add(added);
        }

        List<OpenTarget> returnedResources = new ArrayList<>();
        for (Map.Entry<ItemCategory, List<OpenTarget>> entry : grouping.entrySet()) {
            BookmarkManager saver = BookmarkManager.managerFor(entry.getKey());
            // The whole batch is passed as allLoadedRecords, so a folder created in this batch
            // still anchors its children's entry lookup.
            returnedResources.addAll(
                    saver.placeResources(entry.getValue(), addedEntries, saveParams));
        }

        for (Map.Entry<DropPayload, List<OpenTarget>> entry : saveParams.entrySet()) {
            DropPayload folder = entry.getKey();
            List<OpenTarget> resources = entry.getValue();
            // The save succeeds or fails per entry: when it fails, none of that entry's items
            // appear in the result.
            if (bookmarkService.save(folder, resources)) {
                returnedResources.addAll(resources);
            }
        }

        return returnedResources;
    }

    // Returns the entries saved directly to the store; entries under a bookmark entry are collected in saveParams
    private List<OpenTarget> placeResources(Collection<? extends OpenTarget> addedEntries,
                                            Collection<? extends OpenTarget> allLoadedRecords,
                                            Map<DropPayload, List<OpenTarget>> saveParams) {
        List<OpenTarget> ret = new ArrayList<>();
        if (addedEntries == null || addedEntries.isEmpty()) {
            return ret;
        }

        // Split by target bookmark entry
        for (OpenTarget added : addedEntries) {
            // Resolves against the stored local folders plus any folders in the batch.
            DropPayload hashedEntry = resolveFolder(added, allLoadedRecords);
            if (hashedEntry == null) {
                // An item whose store save fails is left out of the result and not retried.
                if (getStore().save(added)) {
                    ret.add(added);
                }
            } else {
                saveParams.putIfAbsent(hashedEntry, new ArrayList<>());
                saveParams.get(hashedEntry).add(added);
            }
        }

        // Listeners run only if a store save succeeded. Entry-bound items are saved later by the
        // caller, and that save does not notify here.
        if (!ret.isEmpty()) {
            notifyListeners();
        }

        return ret;
    }

    /**
     * Chooses one of four paths by the entries that the old and new values resolve to. With no
     * entry on either side, the store updates the item in place. Moving into or out of an entry
     * saves a copy at the destination and deletes the original only if that save succeeded.
     * Between entries, the same entry means an in-place record update, while different entries
     * mean a copy saved to the new entry followed by deletion of the old record.
     */
    public SaveResult updateResource(OpenTarget originalValue, OpenTarget newValue) {
        boolean hasUpdated;
        DropPayload originalEntry = findBookmarkFor(originalValue);
        DropPayload newEntry = findBookmarkFor(newValue);
        if (originalEntry == null && newEntry == null) {
            hasUpdated = getStore().update(originalValue, newValue);

        } else if (originalEntry == null) {
            // newValue now refers to the saved copy, so the returned result is built from that
            // copy.
            newValue = (OpenTarget) newValue.copy();
            hasUpdated = bookmarkService.save(newEntry, List.of(newValue));
            if (hasUpdated) {
                getStore().delete(List.of(originalValue));
            }

        } else if (newEntry == null) {
            newValue = (OpenTarget) newValue.copy();
            hasUpdated = getStore().save(newValue);
            if (hasUpdated) {
                bookmarkService.delete(originalEntry, List.of(originalValue.toItemRecord()));
            }

        } else {
            if (originalEntry.getId().equals(newEntry.getId())) {
                ItemRecord record = originalValue.toItemRecord();
                // The original's record takes on newValue's data and is written back under the
                // same entry.
                record.updateFrom(newValue);
                bookmarkService.update(newEntry, List.of(record));
            } else {
                newValue = (OpenTarget) newValue.copy();
                if (bookmarkService.save(newEntry, List.of(newValue))) {
                    bookmarkService.delete(originalEntry, List.of(originalValue.toItemRecord()));
                }
            }

            // In the both-entries branch, the result counts as updated even if the service calls
            // failed, so listeners still run.
            hasUpdated = true;
        }

        if (hasUpdated) {
            notifyListeners();
        }

        // BOOKMARK_NOT_SAVED is returned only when the chosen path reported failure.
        return hasUpdated
                ? SaveResult.isEdited(originalValue, newValue)
                : SaveResult.BOOKMARK_NOT_SAVED;
    }

    /** Saves newValue over originalValue and tells whether the query itself changed. */
    public BookmarkEditResult update(OpenTarget originalValue, OpenTarget newValue) {
        // Maps the SaveResult to the BookmarkEditResult whose name is the same, so each SaveResult
        // name must exist in BookmarkEditResult.
        return BookmarkEditResult.valueOf(updateResource(originalValue, newValue).name());
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed id.
     */
    public static OpenTarget findResourceById(String id) {
        return findAnywhere(UUID.fromString(id));
    }

    /**
     * Searches local, remote, external, network, then archive, and returns the first hit. Returns
     * null if no manager has the id.
     */
    public static OpenTarget findAnywhere(UUID targetId) {
        OpenTarget ret = localManager.findResource(targetId);
        if (ret == null) {
            ret = remoteManager.findResource(targetId);
        }
        if (ret == null) {
            ret = externalManager.findResource(targetId);
        }
        if (ret == null) {
            ret = networkManager.findResource(targetId);
        }
        if (ret == null) {
            ret = archiveManager.findResource(targetId);
        }

        return ret;
    }

    /**
     * Same order as findAnywhere but returns the stored record, without loading content through
     * the cache.
     */
    public static ItemRecord<?> findFolderAnywhere(UUID targetId) {
        ItemRecord ret = localManager.findFolder(targetId);
        if (ret == null) {
            ret = remoteManager.findFolder(targetId);
        }
        if (ret == null) {
            ret = externalManager.findFolder(targetId);
        }
        if (ret == null) {
            ret = networkManager.findFolder(targetId);
        }
        if (ret == null) {
            ret = archiveManager.findFolder(targetId);
        }

        return ret;
    }

    /**
     * The item's own manager is used, so the call goes to the store of the item's kind.
     */
    public static void deleteResource(OpenTarget targetEntity) {
        targetEntity.getBookmarkManager().unlink(targetEntity);
    }

    /**
     * Removes the item from this kind's store only. deleteAll is the path that also removes
     * records held under a bookmark entry.
     */
    public void unlink(OpenTarget value) {
        getStore().delete(List.of(value));
        // Listeners run whatever the delete reported.
        notifyListeners();
    }

    /**
     * Goes through deleteAll, so the folder's subfolders and the items under them are removed as
     * well.
     */
    public static void deleteFolder(ItemRecord folder) {
        deleteAll(Collections.singletonList(folder));
    }

    /**
     * The order of checks does not matter because each kind belongs to one manager. Any unmatched
     * kind falls back to externalManager.
     */
    public static BookmarkManager managerFor(ItemCategory resourceType) {
        if (localManager.kind.equals(resourceType)) {
            return localManager;
        } else if (networkManager.kind.equals(resourceType)) {
            return networkManager;
        } else if (remoteManager.kind.equals(resourceType)) {
            return remoteManager;
        } else if (archiveManager.kind.equals(resourceType)) {
            return archiveManager;
        }

        return externalManager;
    }

    /**
     * Mirrors resolveGroups for deletion. Each kind's manager deletes store-held records,
     * including nested ones, and queues entry-held records in saveParams, which is shared with
     * nested calls; then one service delete runs per entry. Returns true if any single delete
     * succeeded.
     */
    public static boolean deleteAll(Collection<? extends ItemRecord> deletedEntries) {
        Map<DropPayload, List<ItemRecord>> saveParams = new HashMap<>();
        Map<ItemCategory, List<ItemRecord>> grouping = new HashMap<>();

        for (ItemRecord deleted : deletedEntries) {
            grouping.putIfAbsent(deleted.getMetadata().getKind(), new ArrayList<>());
            grouping.get(deleted.getMetadata().getKind()).add(deleted);
        }


        boolean hasDeleted = false;
        for (Map.Entry<ItemCategory, List<ItemRecord>> entry : grouping.entrySet()) {
            BookmarkManager saver = BookmarkManager.managerFor(entry.getKey());
            // The non-short-circuit |= runs every group even after an earlier success.
            hasDeleted |= saver.saveResources(entry.getValue(), saveParams);
        }

        for (Map.Entry<DropPayload, List<ItemRecord>> entry : saveParams.entrySet()) {
            DropPayload folder = entry.getKey();
            List<ItemRecord> resources = entry.getValue();

            hasDeleted |= bookmarkService.delete(folder, resources);
        }

        return hasDeleted;
    }

    /**
     * Deletes the given records of this kind and returns whether the store delete succeeded. For
     * the folder kind, it first deletes everything under those folders. Entry-held records are not
     * deleted here; they are added to saveParams for the caller.
     */
    private boolean saveResources(Collection<? extends ItemRecord> deletedEntries,
                                  Map<DropPayload, List<ItemRecord>> saveParams) {

        if (deletedEntries == null || deletedEntries.isEmpty()) {
            return false;
        }

        if (kind.equals(localManager.kind)) {
            // For each folder being deleted, gathers every local folder below it, at any depth.
            Set<ItemRecord> children = deletedEntries.stream()
                    .map(e -> localManager.listChildrenOf(
                            UUID.fromString(e.getMetadata().getId()), true))
                    .flatMap(List::stream)
                    .collect(Collectors.toSet());

            // Ids of every folder being removed. Any other kind's record whose parent is one of
            // them is deleted too. Example: deleting A, which holds subfolder B, gives {A, B}, so
            // a remote item inside B goes.
            Set<String> toDelete = children.stream()
                    .map(r -> r.getMetadata().getId())
                    .collect(Collectors.toSet());

            toDelete.addAll(deletedEntries.stream()
                    .map(r -> r.getMetadata().getId()).toList());

            networkManager.saveResources(
                    networkManager.listFolders().stream()
                            .filter(r -> toDelete.contains(r.getMetadata().getParentId()))
                            .toList(), saveParams
            );
            remoteManager.saveResources(
                    remoteManager.listFolders().stream()
                            .filter(r -> toDelete.contains(r.getMetadata().getParentId()))
                            .toList(), saveParams
            );
            archiveManager.saveResources(
                    archiveManager.listFolders().stream()
                            .filter(r -> toDelete.contains(r.getMetadata().getParentId()))
                            .toList(), saveParams
            );
            externalManager.saveResources(
                    externalManager.listFolders().stream()
                            .filter(r -> toDelete.contains(r.getMetadata().getParentId()))
                            .toList(), saveParams
            );

            // Deletes the nested folders themselves. This runs before this level's records are
            // resolved and deleted, so each nested folder is resolved while its ancestors are
            // still stored.
            localManager.saveResources(children, saveParams);
        }

        List<OpenTarget> deletedBookmarks = new ArrayList<>();

        deletedEntries.forEach(r -> {
            // Resolves through stored local folders. Ancestors are still present here, because
            // store deletion of this level comes after and entry deletion comes at the end of
            // deleteAll.
            DropPayload folder = resolveFolder(r);
            if (folder == null) {
                // The store deletes content objects, so the record's content is passed, not the
                // record.
                deletedBookmarks.add((OpenTarget) r.getContent());
            } else {
                saveParams.putIfAbsent(folder, new ArrayList<>());
                saveParams.get(folder).add(r);
            }
        });

        // A store delete that reports failure leaves the listeners untouched.
        boolean hasDeleted = getStore().delete(deletedBookmarks);

        if (hasDeleted) {
            notifyListeners();
        }

        return hasDeleted;
    }

    /**
     * Every record of every kind, root and entry folders included, rebuilt from stores and service
     * on each call.
     */
    public static List<ItemRecord> listAllFolders() {
        List<ItemRecord> ret = new ArrayList<>();
        ret.addAll(networkManager.listFolders());
        ret.addAll(remoteManager.listFolders());
        ret.addAll(archiveManager.listFolders());
        ret.addAll(externalManager.listFolders());
        ret.addAll(localManager.listFolders());
        return ret;
    }

    /**
     * A null parentId selects top-level records. The sort uses the positioner's comparator, so the
     * list follows tree order.
     */
    public static List<ItemRecord> getAllByParent(UUID parentId) {
        return listAllFolders().stream()
                .filter(r -> Objects.equals(r.getParentId(), parentId))
                .sorted(TreePositioner.INSTANCE.getComparator())
                .collect(Collectors.toList());
    }

    /**
     * Depth-first and post-order: every child's own descendants come before that level's children.
     * Example: F holds G, and G holds item x; the result is [x, G]. A non-folder gives an empty
     * list.
     */
    public static List<OpenTarget> getAllDescendants(OpenTarget entity) {
        List<OpenTarget> values = new ArrayList<>();
        if (!entity.isFolder()) {
            return values;
        }

        // Children whose content the cache cannot load are skipped, and so is everything beneath
        // them.
        List<OpenTarget> childrenIds = getAllByParent(entity.getId()).stream()
                .map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
                .filter(Objects::nonNull)
                .map(ResourceAdapter::getContent)
                .map(r -> (OpenTarget) r)
                .toList();

        childrenIds.forEach(i -> values.addAll(getAllDescendants(i)));
        values.addAll(childrenIds);
        return values;
    }

    /**
     * Direct children of this kind only, loaded through the cache.
     */
    public List<OpenTarget> listResourcesIn(UUID id) {
        List<ItemRecord> children = listChildrenOf(id, false);
        return toResourceList(children);
    }

    /**
     * Keeps an item only if it is not a folder and no folder above it, other than the topmost, is
     * one of existingLoadedEntries. Result order follows the set's iteration order.
     */
    public static List<OpenTarget> excludeRelated(Set<? extends ItemMapper> existingLoadedEntries,
                                                  Set<? extends OpenTarget> allowedResources) {
        List<OpenTarget> ret = new ArrayList<>();
        for (OpenTarget allowed : allowedResources) {
            if (allowed instanceof AllRolesListener || isAncestorIn(allowed, existingLoadedEntries)) {
                continue;
            }

            ret.add(allowed);
        }
        return ret;
    }

    /**
     * Walks up from the direct parent through stored local folders. Only folders that have a
     * parent are tested, so the topmost one is not. Example: an item sits in B, and B sits in
     * top-level A; a set holding B gives true, while a set holding only A gives false.
     */
    private static boolean isAncestorIn(OpenTarget resourceTarget, Set<? extends ItemMapper> allLoadedEntries) {
        if (resourceTarget.getParentId() == null) {
            return false;
        }
        // Ids are turned into strings to match the record metadata ids they are compared with.
        List<String> allowed = allLoadedEntries.stream().map(ItemMapper::getId)
                .map(UUID::toString).toList();
        Map<String, ItemRecord> folders = new HashMap<>();

        localManager.listFolders().forEach(r -> folders.put(r.getMetadata().getId(), r));
        // A parent that is missing from the stored folders ends the walk at once with false.
        ItemRecord current = folders.get(resourceTarget.getParentId().toString());
        while (current != null && current.getMetadata().getParentId() != null) {
            if (allowed.contains(current.getMetadata().getId())) {
                return true;
            }

            current = folders.get(current.getMetadata().getParentId());
        }

        return false;
    }

    /**
     * Removes from toAdd every folder that lies inside another folder of the set, leaving only the
     * outermost selected ones. Removals are collected first and applied after the loop, which
     * avoids changing the set while it is being iterated.
     */
    public static void pruneNested(Set<AllRolesListener> toAdd) {
        ArrayList<OpenTarget> toDelete = new ArrayList<>();
        toAdd.forEach(f -> {
            BookmarkManager.localManager.getDescendants(f.getId()).forEach(d -> {
                if (toAdd.contains(d)) {
                    toDelete.add(d);
                }
            });
        });

        toAdd.removeAll(toDelete);
    }

    /**
     * Always looks up through localManager, whichever manager it is called on, and casts the
     * result to AllRolesListener.
     */
    public AllRolesListener getFolderOf(OpenTarget target) {
        return (AllRolesListener) localManager.findResource(target.getParentId());
    }

    /**
     * Gathers this manager's kind from the folder and every folder nested inside it.
     */
    public List<OpenTarget> getDescendants(UUID value) {
        ArrayList<OpenTarget> ret = new ArrayList<>();
        collectSubtree(value, ret);
        return ret;
    }

    /**
     * Recursively collects all resources that belong to the given folder or its descendant folders and adds them
     * to {@code acc}.
     */
    public void collectSubtree(UUID folderId, List<OpenTarget> acc) {
        // A null id ends this branch, so a parentless folder adds nothing.
        if (folderId == null) {
            return;
        }

        // This manager's own kind at this level. For localManager these are the subfolders
        // themselves.
        acc.addAll(listResourcesIn(folderId));

        // Recursion always follows localManager's folders, so any kind can be gathered across the
        // whole folder subtree.
        for (OpenTarget f : localManager.listResourcesIn(folderId)) {
            collectSubtree(f.getId(), acc);
        }
    }

    /**
     * Returns every record of this kind, not only folders. Order: the root (folder kind only),
     * then the store's records, then per entry the entry's folder (folder kind only) and its
     * records. Rebuilt on each call, it also registers entry folders and sets parents as a side
     * effect.
     */
    public List<ItemRecord> listFolders() {
        List<ItemRecord> folders = new ArrayList<>();
        if (AllRolesListener.getFeatureType().equals(kind)) {
            folders.add(getRoot().toItemRecord());
        }

        // Only records whose metadata kind equals this manager's kind are kept.
        getStore().loadAll()
                .stream()
                .map(ItemMapper::toItemRecord)
                .filter(r -> kind.equals(r.getMetadata().getKind()))
                .forEach(folders::add);

        bookmarkService.getRecordsByEntry().forEach(
                (key, value) -> {
                    List<ItemRecord> folderAndBookmarks = value
                            .stream()
                            .filter(item -> kind.equals(item.getMetadata().getKind()))
                            .toList();

                    DropPayload bookmarkPath = key;
                    // Assigns each parentless record in this entry to the entry's folder before
                    // the records are added.
                    AllRolesListener folder = getOrCreateFolder(bookmarkPath, folderAndBookmarks);

                    if (AllRolesListener.getFeatureType().equals(kind)) {
                        folders.add(folder.toItemRecord());
                    }
                    folders.addAll(folderAndBookmarks);
                }
        );

        return folders;
    }

    public ItemRecord findFolder(UUID id) {
        return findFolderById(id.toString());
    }

    /**
     * Linear scan over a fresh listFolders result. The first record with a matching id wins; null
     * if none matches.
     */
    public ItemRecord findFolderById(String id) {
        return listFolders().stream().filter(r -> r.getMetadata().getId().equals(id)).findFirst().orElse(null);
    }

    // Handles null ids as well, so can't use equals
    private static boolean sameId(UUID id, String value) {
        // A null id matches records whose parent is null, so a null id selects top-level records.
        if (id == null) {
            return value == null;
        }
        return Objects.equals(id.toString(), value);
    }

    /**
     * Returns direct children of this kind. With includeRecursive, it also adds every local folder
     * under id, and through recursion this kind's records inside each of them. For localManager,
     * direct child folders are therefore added both by the first pass and by the recursive pass.
     */
    public List<ItemRecord> listChildrenOf(UUID id, boolean includeRecursive) {
        List<ItemRecord> records = listFolders();

        ArrayList<ItemRecord> ret = new ArrayList<>();
        records.stream().filter(r -> sameId(id, r.getMetadata().getParentId())).forEach(ret::add);
        if (includeRecursive) {
            // Also add the local folders under this parent and everything below them
            localManager.listFolders().stream()
                    .filter(r -> sameId(id, r.getMetadata().getParentId()))
                    .forEach(f -> {
                        ret.add(f);
                        ret.addAll(listChildrenOf(UUID.fromString(f.getMetadata().getId()), true));
                    });
        }
        return ret;
    }

    /**
     * With markLocal set, builds unsaved copies in a map from each original to its copy: the
     * folder, the other kinds' direct children reparented to it, and each subfolder recursively.
     * Saving is left to the caller. Otherwise the copy takes the source's id and is saved at once
     * through updateResource, which keeps children attached, and the returned map stays empty.
     */
    public static Map<OpenTarget, OpenTarget> copyFolder(
            AllRolesListener source, UUID targetFolder, boolean markLocal,
            List<String> subTreeFolderNames, BiConsumer updateTooltip,
            AtomicBoolean bookmarksSaved
    ) {
        Map<OpenTarget, OpenTarget> copiedResources = new LinkedHashMap<>();
        AllRolesListener copy = source.duplicate();

        if (targetFolder != null) {
            copy.setParentId(targetFolder);
        }

        // subTreeFolderNames holds names already given in this batch, so copies placed side by
        // side do not clash even before any of them is saved.
        String name = uniqueName(BookmarkManager.localManager, copy, targetFolder, false, subTreeFolderNames, null);
        copy.setName(name);
        subTreeFolderNames.add(copy.getName());

        if (markLocal) {
            List<OpenTarget> children = collectChildren(source);
            List<OpenTarget> localChildren = localManager.listResourcesIn(source.getId());

            copiedResources.put(source, copy);
            // An empty replacement map and copy mode: every child becomes a new copy under the new
            // folder.
            copiedResources.putAll(copyResourceList(children, copy.getId(), new HashMap<>(), true, bookmarksSaved));
            // Each level starts a fresh name list, because subfolders only compete with their
            // siblings in the copy.
            ArrayList<String> subtreeFolderNames = new ArrayList<>();
            localChildren.forEach(c -> {
                copiedResources.putAll(copyFolder((AllRolesListener) c, copy.getId(), true, subtreeFolderNames,
                        updateTooltip, bookmarksSaved));
            });
        } else {
            copy.setId(source.getId());
            SaveResult saveResult = localManager.updateResource(source, copy);
            // bookmarksSaved can only go from true to false, so one failed save leaves it false
            // for the rest of the transfer.
            bookmarksSaved.set(bookmarksSaved.get() && saveResult.isSaved());
            // The callback receives the source paired with false and the moved copy paired with
            // its save result.
            updateTooltip.accept(new Pair(source, false),
                    new Pair(copy, saveResult.isSaved()));
        }

        return copiedResources;
    }

    /**
     * Like copyFolder in copy mode, but returns a flat list: the folder copy, then its other-kind
     * children, then each subfolder's subtree. Nothing is saved.
     */
    private static List<OpenTarget> copyTree(AllRolesListener source, UUID targetFolder, List<String> folderNames) {
        List<OpenTarget> ret = new ArrayList<>();
        AllRolesListener copy = source.duplicate();

        if (targetFolder != null) {
            copy.setParentId(targetFolder);
        }

        // Passing true for differentLocation means the copy's own id is not excluded from the
        // sibling names.
        String name = uniqueName(BookmarkManager.localManager, copy, targetFolder, true, folderNames, null);
        copy.setName(name);
        folderNames.add(copy.getName());
        ret.add(copy);
        ret.addAll(copyResources(collectChildren(source), copy.getId()));

        List<OpenTarget> localChildren = localManager.listResourcesIn(source.getId());

        ArrayList<String> subtreeFolderNames = new ArrayList<>();
        localChildren.forEach(c -> {
            ret.addAll(copyTree((AllRolesListener) c, copy.getId(), subtreeFolderNames));
        });

        return ret;
    }

    /**
     * Direct children of the four non-folder kinds. Local subfolders are left out; callers walk
     * them separately.
     */
    public static List<OpenTarget> collectChildren(AllRolesListener source) {
        List<OpenTarget> children = new ArrayList<>();

        children.addAll(BookmarkManager.remoteManager.listResourcesIn(source.getId()));
        children.addAll(BookmarkManager.networkManager.listResourcesIn(source.getId()));
        children.addAll(BookmarkManager.archiveManager.listResourcesIn(source.getId()));
        children.addAll(BookmarkManager.externalManager.listResourcesIn(source.getId()));

        return children;
    }

    /**
     * Copies each selected folder tree and each loose item without giving them a new parent.
     * Folder names are shared across the selection so the folder copies do not clash. Everything
     * is then saved in one resolveGroups call, and the items actually saved are returned.
     */
    public static List<OpenTarget> collectBookmarks(Collection<AllRolesListener> targets,
                                                    Collection<? extends OpenTarget> childrenBookmarks) {


        List<OpenTarget> copiedResources = new ArrayList<>();
        ArrayList<String> subTreeFolderNames = new ArrayList<>();

        targets.forEach(t -> {
            copiedResources.addAll(copyTree(t,
                    null, subTreeFolderNames));
        });

        // The null target keeps each copy's own parent, so copies land beside their originals.
        copiedResources.addAll(copyResources(childrenBookmarks, (UUID) null));

        Telemetry.INSTANCE.logBookmarkAdded(SavedQueriesTab.BOOKMARK_MANAGER, HistoryButton.DUPLICATE_QUERY_BUTTON);

        // The batch holds the new folders, so their copied children resolve their entry through
        // folders that are not stored yet.
        return BookmarkManager.resolveGroups(copiedResources);
    }

    /**
     * Name checks are tracked per kind and parent pair. Two copies of the same kind into the same
     * folder get distinct names, while different kinds may share a name.
     */
    private static List<OpenTarget> copyResources(Collection<? extends OpenTarget> resources, UUID targetFolder) {
        ArrayList<OpenTarget> ret = new ArrayList<>();
        HashMap<Pair<ItemCategory, UUID>, List<String>> subTreeFolderNames = new HashMap<>();

        resources.forEach(resource -> {
            OpenTarget copy = (OpenTarget) resource.copy();

            if (targetFolder != null) {
                copy.setParentId(targetFolder);
            }

            Pair<ItemCategory, UUID> currKeys = Pair.create(copy.getKind(), copy.getParentId());
            String name = uniqueName(copy.getBookmarkManager(), copy, targetFolder,
                    true, subTreeFolderNames.computeIfAbsent(currKeys, (k) -> new ArrayList<>()),
                    null);
            copy.setName(name);

            // Records the name just given so the next copy under the same kind and parent avoids
            // it.
            subTreeFolderNames.get(currKeys).add(copy.getName());
            ret.add(copy);
        });

        return ret;
    }

    /**
     * Compares two entries by id and treats null as a value: both null counts as the same, exactly
     * one null counts as different.
     */
    private static boolean entriesDiffer(DropPayload entry1, DropPayload entry2) {
        if (entry1 == null && entry2 == null) {
            return false;
        } else if (entry1 != null && entry2 == null) {
            return true;
        } else if (entry1 == null) {
            return true;
        }

        return !entry1.getId().equals(entry2.getId());
    }


    /**
     * Moves or copies dropped folders and bookmarks, each paired with its target parent id. An
     * item is copied when its entry differs from sourceEntry, when sameParent is set, or when it
     * is not editable; otherwise it is moved at once under its same id. Copies are saved together
     * at the end.
     */
    public static void transferItems(List<Pair<AllRolesListener, UUID>> folders,
                                     List<Pair<OpenTarget, UUID>> bookmarks,
                                     DropPayload sourceEntry,
                                     BiConsumer updateTooltip,
                                     Map<UUID, UUID> bookmarkCopies, boolean sameParent,
                                     AtomicBoolean bookmarksSaved) {
        /* transfers copied folder+bookmarks to destination */
        Map<OpenTarget, OpenTarget> newSourceFolderResourcesData = new LinkedHashMap<>();

        // Contains the names of all the copied folders
        ArrayList<String> subTreeFolderNames = new ArrayList<>();
        // One name list for all top-level folder copies, so folders dropped together get distinct
        // names.
        folders.forEach(p -> {
            boolean differentEntry = entriesDiffer(BookmarkManager.findBookmarkFor(
                    (OpenTarget) p.getFirst()), sourceEntry);
            /*
             * Copy instead of moving when the target is under a different bookmark entry, when copying was
             * requested, or when the source cannot be moved
             */

            boolean copyFolder = differentEntry || sameParent || !p.getFirst().isEditable();
            // copyFolder's flag selects copy mode when true; in move mode it saves immediately and
            // returns nothing to save later.
            Map<OpenTarget, OpenTarget> copied = BookmarkManager.copyFolder(p.getFirst(),
                    p.getSecond(), copyFolder, subTreeFolderNames, updateTooltip,
                    bookmarksSaved);

            newSourceFolderResourcesData.putAll(copied);
        });

        bookmarks.forEach(p -> {
            boolean differentEntry = entriesDiffer(BookmarkManager.findBookmarkFor(
                    (OpenTarget) p.getFirst()), sourceEntry);
            boolean copyResource = differentEntry || sameParent || !p.getFirst().isEditable();
            // Moved bookmarks are saved inside copyResourceList and are not returned. Only copies
            // are returned for the batched save.
            Map<OpenTarget, OpenTarget> copiedResources = copyResourceList(List.of((OpenTarget) p.getFirst()),
                    (UUID) p.getSecond(), bookmarkCopies, copyResource, bookmarksSaved);
            newSourceFolderResourcesData.putAll(copiedResources);
        });

        // A single save for all copies across kinds and entries, returning the ones that were
        // saved.
        List<OpenTarget> successOps = BookmarkManager.resolveGroups(newSourceFolderResourcesData.values());

        newSourceFolderResourcesData.forEach((oldTarget, newTarget) -> {
            // A copy counts as saved only if resolveGroups returned it.
            boolean saveSuccessOp = successOps.contains(newTarget);
            bookmarksSaved.set(bookmarksSaved.get() && saveSuccessOp);
            // The source side is reported true only for a saved copy that was not a same-parent
            // copy and whose source is editable.
            updateTooltip.accept(
                    new Pair(oldTarget, saveSuccessOp && !sameParent && oldTarget.isEditable()),
                    new Pair(newTarget, saveSuccessOp));
        });
    }

    /**
     * In copy mode, each resource gets a new copy that is returned unsaved. Otherwise copySameId
     * keeps the id and the owning manager saves it at once, and nothing is returned for it.
     * replacedIds maps a resource id to an id whose record is ignored in the name check. Example:
     * A maps to B, and B already holds the name Q under the target; that name is not counted as
     * taken for A's copy.
     */
    private static Map<OpenTarget, OpenTarget> copyResourceList(List<? extends OpenTarget> resources, UUID targetFolder,
                                                                Map<UUID, UUID> replacedIds, boolean copyResource,
                                                                AtomicBoolean bookmarksSaved) {
        LinkedHashMap<OpenTarget, OpenTarget> ret = new LinkedHashMap<>();
        HashMap<Pair<ItemCategory, UUID>, List<String>> subTreeFolderNames = new HashMap<>();

        resources.forEach(resource -> {
            // copy mode uses copy(); move mode uses copySameId() so the moved item keeps its
            // identity.
            OpenTarget copy = copyResource ? (OpenTarget) resource.copy() :
                    (OpenTarget) resource.copySameId();

            if (targetFolder != null) {
                copy.setParentId(targetFolder);
            }

            Pair<ItemCategory, UUID> currKeys = Pair.create(copy.getKind(), copy.getParentId());
            UUID replaceKey = null;
            if (replacedIds.containsKey(resource.getId())) {
                replaceKey = replacedIds.get(resource.getId());
            }

            // The copy flag doubles as differentLocation: a moved item does not clash with its own
            // record.
            String name = uniqueName(copy.getBookmarkManager(), copy, targetFolder, copyResource,
                    subTreeFolderNames.computeIfAbsent(currKeys, (k) -> new ArrayList<>()), replaceKey);
            copy.setName(name);
            subTreeFolderNames.get(currKeys).add(copy.getName());

            if (copyResource) {
                ret.put(resource, copy);
            } else {
                SaveResult saveResult = resource.getBookmarkManager().updateResource(resource, copy);
                // bookmarksSaved is cleared on the first failed in-place save and stays false.
                bookmarksSaved.set(bookmarksSaved.get() && saveResult.isSaved());
            }
        });

        return ret;
    }

    /**
     * Collects the names of this manager's records under the target parent, or under the entity's
     * own parent when none is given. The entity's own record is excluded unless differentLocation
     * is set, and toReplace's record is always excluded. Names already given in the current batch
     * are added, and NameUtils.uniqueName derives the result from the entity's current name.
     */
    public static String uniqueName(BookmarkManager sourceManager,
                                    OpenTarget targetEntity,
                                    UUID targetParentId, boolean differentLocation,
                                    List<String> currSubTreeFolderNames, UUID toReplace) {
        UUID parentId = targetParentId == null ? targetEntity.getParentId() : targetParentId;
        String parentIdString = parentId == null ? null : parentId.toString();

        // listFolders holds every record of this kind, so siblings of the same kind count as taken
        // names, not only folders.
        List<String> names = sourceManager.listFolders().stream().filter(r ->
                Objects.equals(r.getMetadata().getParentId(),
                                parentIdString) && (differentLocation || !Objects.equals(r.getMetadata().getId(),
                                targetEntity.getId().toString())
                        )).filter(r -> toReplace == null || !Objects.equals(r.getMetadata().getId(), toReplace.toString()))
                .map(ResourceAdapter::getName)
                .collect(Collectors.toList());

        names.addAll(currSubTreeFolderNames);

        return NameUtils.uniqueName(targetEntity.getName(), names);
    }

    /**
     * Allow objects to get notified when the {@link BookmarkManager}
     * contained records are changed or updated.
     *
     */
    public void addListener(Runnable listener) {
        // The LinkedHashSet holds each listener once and runs them in the order they were
        // registered.
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        // Runs on the calling thread. An exception from one listener stops the listeners after it.
        listeners.forEach(Runnable::run);
    }

    /**
     * Case-insensitive, first match in listResourcesIn order. Only children the cache can load are
     * seen.
     */
    public OpenTarget findResourceByName(String name, UUID folderId) {
        return listResourcesIn(folderId)
                .stream()
                .filter((r -> r.getName().equalsIgnoreCase(name)))
                .findFirst()
                .orElse(null);
    }

    /**
     * Like findResourceByName but on raw direct-child records, without loading them through the
     * cache.
     */
    public ItemRecord findFolderByName(String name, UUID folderId) {
        return listChildrenOf(folderId, false)
                .stream()
                .filter((r -> r.getName().equalsIgnoreCase(name)))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the folder whose entry has the same id as bkmrkPath, creating one if none exists. A
     * new folder's id is a name-based UUID built from the entry id's bytes, so one entry id always
     * maps to the same folder id. The constructor's id is kept if another entry folder or the root
     * already has the derived id. The stored entry and the folder name are refreshed on every
     * call.
     */
    private static AllRolesListener getOrCreateFolder(DropPayload bkmrkPath,
                                                      List<? extends ItemRecord> childRecords) {
        Optional<AllRolesListener> folderEntry = folderEntries.entrySet().stream()
                .filter(e -> e.getValue().getId().equals(bkmrkPath.getId()))
                .map(Map.Entry::getKey).findFirst();

        AllRolesListener folder;
        if (folderEntry.isEmpty()) {
            folder = new AllRolesListener(bkmrkPath.getName(), Instant.now());
            UUID id = UUID.nameUUIDFromBytes(bkmrkPath.getId().toByteArray());
            // Prevents two folders from sharing an id, and an entry folder from taking the root's
            // id.
            if (folderEntries.keySet().stream().noneMatch(f -> f.getId().equals(id))
                    && !getRootId().equals(id)) {
                folder.setId(id);
            }
        } else {
            folder = folderEntry.get();
        }

        // Putting an existing key replaces its value, so the map holds the latest payload for the
        // folder.
        folderEntries.put(folder, bkmrkPath);
        folder.setName(bkmrkPath.getName());

        childRecords.forEach(r -> {
            if (r.getMetadata().getParentId() == null) {
                // Sets the parent on the loaded content when there is any, otherwise on the
                // record's metadata.
                if (r.getContent() == null) {
                    // No loaded content: set the parent on the record's metadata
                    r.getMetadata().setParentId(folder.getId().toString());
                } else {
                    ((OpenTarget) r.getContent()).setParentId(folder.getId());
                }
            }
        });

        return folder;
    }

    /**
     * Matches by DropPayload equality first. If that fails, getOrCreateFolder matches by entry id,
     * so an equal id still reuses the existing folder.
     */
    public static AllRolesListener folderForEntry(DropPayload entry) {
        return folderEntries.entrySet().stream().filter(f -> f.getValue().equals(entry))
                .map(Map.Entry::getKey).findFirst().orElseGet(
                        () -> getOrCreateFolder(entry, new ArrayList<>()));
    }

    /**
     * Any other menu item type is ignored, and the listener is not called.
     */
    public static void addFromItem(MenuBuilder menuItem, Shell page, BiConsumer<Boolean, AllRolesListener> addListener) {
        if (menuItem instanceof BookmarkableItem bookmarkable) {
            promptNewFolder(bookmarkable, page, addListener);
        } else if (menuItem instanceof QueryNode node) {
            promptNewFolderIn(node, page, addListener);
        }
    }

    /**
     * The new folder's parent follows the node: the root for a LocalNode, the entry's folder for a
     * DataSourceNode, and no parent for any other node.
     */
    public static void promptNewFolder(BookmarkableItem parent,
                                       Shell page,
                                       BiConsumer<Boolean, AllRolesListener> addListener) {
        ValidatedInputDialog dialog = new ValidatedInputDialog(page, "Add Query folder",
                "Please enter your query folder name", "New Folder",
                nameValidator(), true);

        // Starts empty so the loop condition is defined even before the first answer.
        String name = "";
        AtomicBoolean alreadyExists = new AtomicBoolean(false);
        AtomicReference folder = new AtomicReference();
        // Asks again after a blank name or a duplicate. Cancelling reports failure once and returns
        // without reaching the final accept.
        do {
            alreadyExists.set(false);
            if (dialog.open() != Window.OK) {
                addListener.accept(false, null);
                return;
            }

            // nullToEmpty handles a null dialog value. strip removes Unicode whitespace, while the
            // validator uses trim.
            name = Strings.nullToEmpty(dialog.getValue()).strip();

            if (name.isEmpty()) {
                Dialogs.showWarning(page, "Blank Query folder name", BLANK_NAME_MESSAGE);
                // In a do-while, continue jumps to the condition, which repeats the prompt because
                // name is empty.
                continue;
            }

            UUID folderId = null;
            if (parent instanceof LocalNode) {
                folderId = BookmarkManager.getRootId();
            } else if (parent instanceof DataSourceNode) {
                DropPayload par = ((DataSourceNode) parent).getEntry();
                folderId = BookmarkManager.folderForEntry(par).getId();
            }

            createFolder(folderId, name, page, (succes, f) -> {
                // A null folder means createFolder found a duplicate name, which makes the loop
                // ask again.
                alreadyExists.set(f == null);
                folder.set(f);
            });
        } while (name.isEmpty() || alreadyExists.get());

        // Reached only after a non-blank name produced a folder object.
        addListener.accept(!alreadyExists.get(), (AllRolesListener) folder.get());
    }

    /**
     * Returns null for a BookmarkableItem that is neither a LocalNode nor a DataSourceNode.
     */
    public static AllRolesListener folderOf(BookmarkableItem item) {
        AllRolesListener folder = null;
        if (item instanceof LocalNode) {
            folder = BookmarkManager.getRoot();
        } else if (item instanceof DataSourceNode) {
            folder = folderForEntry(((DataSourceNode) item).getEntry());
        }

        return folder;
    }

    /**
     * Returning null marks the input as valid for JFace. Names are trimmed and limited to 125
     * characters, so a 126-character name is rejected.
     */
    public static IInputValidator nameValidator() {
        return value -> {
            String name = value.trim();
            if (name.isEmpty()) {
                return BLANK_NAME_MESSAGE;
            } else if(name.length() > 125) {
                return ReadOnlySupport.nameLengthMessage("folder");
            }

            return null;
        };
    }

    /**
     * Same prompt loop as promptNewFolder, with the parent taken from a query node. An editable
     * node receives the folder itself; any other node places it beside itself, under its parent.
     */
    public static void promptNewFolderIn(QueryNode mdlCopy,
                                         Shell page,
                                         BiConsumer<Boolean, AllRolesListener> addListener) {
        ValidatedInputDialog dialog = new ValidatedInputDialog(page, "Add Query folder",
                "Please enter your query folder name", "New Folder",
                nameValidator(), true);

        String name = "";
        AtomicBoolean alreadyExists = new AtomicBoolean(false);
        AtomicReference folder = new AtomicReference();
        do {
            alreadyExists.set(false);
            if (dialog.open() != Window.OK) {
                addListener.accept(false, null);
                return;
            }

            name = Strings.nullToEmpty(dialog.getValue()).strip();

            if (name.isEmpty()) {
                Dialogs.showWarning(page, "Blank Query folder name", BLANK_NAME_MESSAGE);
                continue;
            }

            UUID folderId = null;
            ResourceAdapter entry = mdlCopy.getResource();
            // With no backing resource nothing is created, and failure is reported.
            if (entry == null) {
                addListener.accept(false, null);
                return;
            }
            if (mdlCopy.isEditable()) {
                // The node's own id becomes the parent, so the new folder goes inside it.
                folderId = UUID.fromString(entry.getMetadata().getId());
            } else {
                folderId = UUID.fromString(entry.getMetadata().getParentId());
            }

            createFolder(folderId, name, page,
                    (succes, f) -> {
                        alreadyExists.set(f == null);
                        folder.set(f);
                    });
        } while (name.isEmpty() || alreadyExists.get());

        addListener.accept(!alreadyExists.get(), (AllRolesListener) folder.get());
    }

    public static void createFolder(UUID parent, String name, Shell page,
                                    BiConsumer<Boolean, AllRolesListener> addListener) {
        // Direct local children of parent are compared by display name, ignoring case. Every child
        // is cast to AllRolesListener.
        boolean folderIsDuplicate = localManager.listResourcesIn(parent).stream()
                .anyMatch(f -> ((AllRolesListener) f).getDisplayName().equalsIgnoreCase(name));
        if (folderIsDuplicate) {
            Dialogs.showWarning(page, "Duplicate folder name",
                    "Given folder name already exists, " +
                            "please enter a different name for the folder.");
            // On a duplicate, the callback receives false and no folder, which callers read as a
            // failure.
            addListener.accept(false, null);
        } else {
            AllRolesListener newFolder = new AllRolesListener(name, Instant.now());
            newFolder.setParentId(parent);
            // placeOnTree saves the folder and appends it after its siblings. The callback gets
            // the save result and the folder object even when the save failed.
            addListener.accept(BookmarkManager.placeOnTree(newFolder, false),
                    newFolder);
        }
    }

    /**
     * Searches the SWT tree with an explicit stack for the node showing the given folder and
     * returns its model, or null. For a top-level folder it matches only BookmarkableItem nodes: a
     * LocalNode stands for the root and a DataSourceNode for its entry's folder. Otherwise it
     * matches QueryNode nodes that have a resource, by their id.
     */
    public static MenuBuilder findTreeItem(UUID targetParentId, Tree tree) {
        if (targetParentId == null) {
            return null;
        }

        AllRolesListener targetFolder = (AllRolesListener) BookmarkManager.localManager.findResource(targetParentId);
        // A stack pops the last item pushed, so later siblings are visited before earlier ones.
        Stack<TreeItem> toVisit = new Stack<>();
        toVisit.addAll(List.of(tree.getItems()));

        MenuBuilder ret = null;
        while (!toVisit.isEmpty()) {
            TreeItem item = toVisit.pop();
            UUID currentId = null;
            MenuBuilder encapsulatedModel = null;

            if (targetFolder.isTopLevel()) {
                Object currItemData = item.getData();
                if (currItemData instanceof BookmarkableItem) {
                    BookmarkableItem dataMdl = ((BookmarkableItem) currItemData);
                    if (dataMdl instanceof LocalNode) {
                        currentId = AlwaysShowAuthDbListener.getInstance().getRootFolder().getId();
                    } else if (dataMdl instanceof DataSourceNode) {
                        // folderForEntry can create and register an entry folder when the entry
                        // has none yet.
                        currentId = BookmarkManager.folderForEntry(
                                        ((DataSourceNode) dataMdl).getEntry()).getId();
                    }
                    encapsulatedModel = dataMdl;
                }
            } else {
                Object currItemData = item.getData();
                if (currItemData instanceof QueryNode) {
                    QueryNode dataMdl = ((QueryNode) currItemData);
                    if (dataMdl.getResource() != null) {
                        currentId = UUID.fromString(dataMdl.getId());
                        encapsulatedModel = dataMdl;
                    }
                }
            }

            // The first match stops the search, so the node returned is the first one visited.
            if (currentId != null && Objects.equals(targetFolder.getId(), currentId)) {
                ret = encapsulatedModel;
                break;
            }

            if (item.getItems().length != 0) {
                // Children are queued only after their parent was checked and did not match.
                toVisit.addAll(List.of(item.getItems()));
            }
        }

        return ret;
    }
}
