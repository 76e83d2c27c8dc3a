/*
 * Builds the connection tree shown to the user and writes edits back to where each node lives.
 * listResources merges the store's connections, a lazily made local root and, for each share
 * reported by the persister, a synthetic group root; each share's top-level records are reparented
 * under that root. A refresh with collection also fills groupByResource, which the sync and move
 * methods read, so those methods call getAllResources first. collectSubtree assigns nodes to a
 * root by walking folder ids breadth-first, and syncAndPersist uses it to put local nodes in the
 * store and share nodes in the persister, moving nodes between them. Group root UUIDs are derived
 * from share ObjectIds and kept in a static map, so every instance reuses them.
 */
package t3.utils.connman.store;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.types.ObjectId;

import t3.resources.ConnectionPersister;
import t3.teamsharing.DropPayload;
import t3.items.ItemMapper;
import t3.model.ItemRecord;
import t3.sharing.TreePositioner;
import t3.h.cache.ResourceCache;
import t3.resources.tree.ResourceNode;
import app.sharing.BookmarkableItem;
import app.sharing.DataSourceNode;
import app.sharing.LocalNode;
import app.utils.NameUtils;
import app.utils.connman.CollectionNames;

public class ConnectionTreeManager {

    public static final String LOCAL_NAME = "Local resources";
    /**
     * Name-based UUID of the fixed label, so the local root gets the same id in every run and
     * every instance.
     */
    private static final UUID LOCAL_UUID = UUID.nameUUIDFromBytes(LOCAL_NAME.getBytes(StandardCharsets.UTF_8));
    // Once we have a value we should keep using it for any resource matching that ObjectId
    private static final Map<ObjectId, UUID> uuidsByObjectId = Collections.synchronizedMap(new HashMap<>());

    private final ConnectionStoreBase store;
    private final ConnectionPersister persister;
    /**
     * Must return a new CollectionNames on each get; it builds the local root and every share
     * group root, and the result is cast without a check.
     */
    private final Supplier resourceFactory;
    /**
     * Maps each share's synthetic group root to that share's payload; filled and refreshed only by
     * listResources(true), and the same root object is reused on later refreshes, matched by the
     * payload's ObjectId.
     */
    private final Map<CollectionNames, DropPayload> groupByResource = new HashMap<>();
    /**
     * Created lazily by ensureLocalRoot and then kept for the life of this manager.
     */
    private CollectionNames localRoot;

    public ConnectionTreeManager(ConnectionStoreBase store, ConnectionPersister persister, Supplier resourceFactory) {
        this.store = store;
        this.persister = persister;
        this.resourceFactory = resourceFactory;
    }

    /**
     * Every resource, shares included, with its content loaded through ResourceCache; records
     * whose content cannot be cached are dropped, and each content is cast to CollectionNames.
     */
    public List<CollectionNames> getCachedResources() {
        List<CollectionNames> results = new ArrayList<>();

        getAllResources().stream().map(ResourceCache.INSTANCE::ensureResourceContentIsCached).filter(Objects::nonNull).map(ResourceNode::getContent).map(o -> (CollectionNames) o).forEach(results::add);

        return results;
    }

    public List<CollectionNames> getConnectedResources() {
        List<CollectionNames> results = new ArrayList<>();

        // Same as getCachedResources but keeps only folder records before loading content.
        getAllResources().stream().filter(r -> r.getDescriptor().isFolder()).map(ResourceCache.INSTANCE::ensureResourceContentIsCached).filter(Objects::nonNull).map(ResourceNode::getContent).map(o -> (CollectionNames) o).forEach(results::add);

        return results;
    }

    public List<ItemRecord> getFolderResources() {
        // Uses listResources(false), so share records and their group roots are excluded; only the
        // local root and the store's folders remain.
        return listResources(false).stream().filter(r -> r.getDescriptor().isFolder()).collect(Collectors.toList());
    }

    /**
     * Returns an empty list for a non-folder parent. Children are matched by parent id as a
     * string, and children whose content cannot be cached are skipped along with their subtrees.
     * With recurse, each child's descendants are added before the direct children, which come last
     * in one block: for P with children A (holding A1) and B, the result is [A1, A, B].
     */
    public List<CollectionNames> collectChildren(CollectionNames parent, boolean recurse) {
        List<CollectionNames> results = new ArrayList<>();

        if (!parent.isFolder()) {
            return results;
        }

        // parent id can be null
        List<CollectionNames> children = getAllResources().stream().filter(r -> Objects.equals(r.getDescriptor().getParentId(), parent.getId().toString())).map(ResourceCache.INSTANCE::ensureResourceContentIsCached).filter(Objects::nonNull).map(ResourceNode::getContent).map(o -> (CollectionNames) o).toList();

        if (recurse) {
            children.forEach(c -> results.addAll(collectChildren(c, true)));
        }
        results.addAll(children);

        return results;
    }

    public List<ItemRecord> getAllResources() {
        return listResources(true);
    }

    /**
     * Store connections come first with the local root at index 0, and with doCollect each share's
     * records follow its group root; the final sort by TreePositioner's comparator decides the
     * actual order. With doCollect this also creates or renames group roots as a side effect.
     */
    public List<ItemRecord> listResources(boolean doCollect) {
        List<ItemRecord> result = new ArrayList<>(((List<CollectionNames>) store.getConnections()).stream().map(ItemMapper::toItemRecord).toList());

        ensureLocalRoot();
        result.add(0, localRoot.toItemRecord());
        if (doCollect) {
            persister.getResourcesByShare().forEach((key, value) -> {
                // Copied into a mutable list because getOrCreateResource inserts the group root at
                // its head.
                ArrayList<ItemRecord> nodes = new ArrayList<>(value);
                getOrCreateResource(key, nodes);
                result.addAll(nodes);
            });
        }

        return result.stream().sorted(TreePositioner.INSTANCE.getComparator()).collect(Collectors.toList());
    }

    /**
     * True for the local root id or any UUID recorded for a share in the static map, including ids
     * recorded by other manager instances; null gives false.
     */
    public static boolean isKnownUuid(UUID id) {
        if (id == null) {
            return false;
        }
        if (getLocalUuid() != null && getLocalUuid().equals(id)) {
            return true;
        }
        return uuidsByObjectId.values().stream().anyMatch(uuid -> uuid.equals(id));
    }

    /**
     * With a null payload keeps nodes that have no share id, which are the local ones; otherwise
     * keeps nodes whose share id equals the payload ObjectId as hex. Returns a new mutable list so
     * callers can removeAll from it.
     */
    private List<CollectionNames> filterByGroup(DropPayload desc, Collection<CollectionNames> source) {
        Stream<CollectionNames> nodes = source.stream();
        nodes = desc == null ? nodes.filter(n -> n.toItemRecord().getShareId() == null) : nodes.filter(n -> desc.getId().toHexString().equals(n.toItemRecord().getShareId()));
        return new ArrayList<>(nodes.toList());
    }

    /**
     * Returns the nodes of source that have some ancestor also in source, found by climbing parent
     * ids through getAllResources; the result is an unordered set. Node ids in source and resource
     * ids must each be unique, as Collectors.toMap throws IllegalStateException on duplicates.
     */
    public Collection<CollectionNames> filterByAncestors(Collection<CollectionNames> source) {
        Set<CollectionNames> result = new HashSet<>();
        Map<String, CollectionNames> collectionsById = source.stream().collect(Collectors.toMap(n -> n.getId().toString(), Function.identity()));
        Map<String, ItemRecord> allResources = getAllResources().stream().collect(Collectors.toMap(r -> r.getDescriptor().getId(), Function.identity()));
        for (CollectionNames collection : source) {
            UUID parentId = collection.getParentId();
            ItemRecord parentRecord = parentId != null ? (ItemRecord) allResources.get(parentId.toString()) : null;
            // The climb stops at a record whose parent id is not found, such as a top-level record
            // whose parent id is null.
            while (parentRecord != null) {
                if (collectionsById.containsKey(parentRecord.getDescriptor().getId())) {
                    result.add(collection);
                    break;
                }
                parentRecord = (ItemRecord) allResources.get(parentRecord.getDescriptor().getParentId());
            }
        }
        return result;
    }

    /**
     * Returns the nodes of source that lie anywhere under root, in breadth-first order; a
     * non-folder root gives an empty list, and nodes not reachable from root are left out.
     */
    private List<CollectionNames> collectSubtree(CollectionNames root, Collection<CollectionNames> source, List<ItemRecord> resources) {
        if (!root.isFolder()) {
            return Collections.emptyList();
        }

        List<CollectionNames> targets = new ArrayList<>();
        List<CollectionNames> remaining = new ArrayList<>(source);
        Deque<String> remainingUuids = new LinkedList<>();
        Map<String, ItemRecord> resourcesById = new HashMap<>();

        for (ItemRecord resource : resources) {
            resourcesById.put(resource.getDescriptor().getId(), resource);
        }

        // Records of the nodes being saved replace the listed records with the same id, so folders
        // moved in this edit are walked at their new positions.
        for (CollectionNames node : source) {
            resourcesById.put(node.toItemRecord().getDescriptor().getId(), node.toItemRecord());
        }

        // Queue of folder ids still to visit: add appends at the tail while peek and pop work at
        // the head, so folders are visited level by level. Example: root R, source folder F under
        // R and node C under F; visiting R adds F and queues F, visiting F adds C, giving [F, C].
        for (remainingUuids.add(root.getId().toString()); !remainingUuids.isEmpty(); remainingUuids.pop()) {
            String item = remainingUuids.peek();
            remaining.forEach((n) -> {
                if (n.getParentId() != null && n.getParentId().toString().equals(item)) {
                    targets.add(n);
                }
            });
            resourcesById.forEach((id, resource) -> {
                // Only folders are queued, since only they are looked up as parents.
                if (resource.getDescriptor().getParentId() != null && resource.getDescriptor().getParentId().equals(item) && resource.getDescriptor().isFolder()) {
                    remainingUuids.add(resource.getDescriptor().getId());
                }

            });
        }

        return targets;
    }

    public ItemRecord findNodeByUuid(UUID uid) {
        // Linear search over a freshly built resource list; null when no record has the id.
        return getAllResources().stream().filter(n -> Objects.equals(n.getId(), uid)).findFirst().orElse(null);
    }

    /**
     * Keeps records whose content is an unlocked CollectionNames; records with null or other
     * content are dropped, as are locked ones.
     */
    private List<ItemRecord> filterUnlocked(List<ItemRecord> items) {
        List<ItemRecord> unlocked = new ArrayList<>();

        for (ItemRecord item : items) {
            ItemMapper obj = item.getContent();
            if (!(obj instanceof CollectionNames) || ((CollectionNames) obj).isLocked()) {
                continue;
            }
            unlocked.add(item);
        }

        return unlocked;
    }

    /**
     * Writes a whole edited tree back and returns false if any share persist failed. Nodes under
     * the local root go to the store, and untagged nodes no longer under it leave the store. For
     * each share, nodes under its root that already carry its share id are updated if unlocked,
     * nodes arriving from elsewhere are prepared and persisted, and nodes tagged with the share
     * but now outside it are removed. Synchronized with the two move methods on this manager.
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean syncAndPersist(Collection<CollectionNames> nodes) {
        // Must run first: it refreshes groupByResource and creates localRoot, which the loops
        // below and the local subtree step depend on.
        List<ItemRecord> allResources = getAllResources();
        Map<DropPayload, List<CollectionNames>> targetsByFile = new HashMap<>();
        Map<DropPayload, List<CollectionNames>> removedByFile = new HashMap<>();

        for (Map.Entry<CollectionNames, DropPayload> entry : groupByResource.entrySet()) {
            List<CollectionNames> children = collectSubtree((CollectionNames) entry.getKey(), nodes, allResources);
            targetsByFile.put(((DropPayload) entry.getValue()),  children);

            // Nodes tagged with this share but no longer under its root are removed from it below
            List<CollectionNames> parent = filterByGroup(((DropPayload) entry.getValue()), nodes);
            parent.removeAll(children);
            removedByFile.put(((DropPayload) entry.getValue()), parent);
        }

        List<CollectionNames> rootChildren = collectSubtree(localRoot, nodes, allResources);

        List<CollectionNames> parent = filterByGroup(null, nodes);
        parent.removeAll(rootChildren);

        if (!rootChildren.isEmpty()) {
            // Keyed by node id, so duplicate ids in the subtree make Collectors.toMap throw
            // IllegalStateException.
            store.putNodes(rootChildren.stream().collect(Collectors.toMap(ItemMapper::getId, Function.identity())));
        }
        // Called even when the list is empty; untagged nodes moved into a share leave the store
        // here.
        store.removeNodes(parent);

        Map<DropPayload, List<ItemRecord>> nodesByFile = new HashMap<>();
        Map<DropPayload, List<ItemRecord>> persistedByFile = new HashMap<>();
        Map<DropPayload, List<CollectionNames>> toPersistByFile = new HashMap<>();
        for (Map.Entry<DropPayload, List<CollectionNames>> entry : targetsByFile.entrySet()) {
            List<ItemRecord> allNodes = entry.getValue().stream().map(ItemMapper::toItemRecord).toList();
            // Nodes under this share's root whose share id differs, meaning they came from the
            // local tree or another share; these go to persistNodes rather than updateRecords.
            List<ItemRecord> filteredOut = allNodes.stream().filter(n -> (!((DropPayload) entry.getKey()).getId().toHexString().equals(n.getShareId()))).toList();
            List<ItemRecord> allowedNodes = allNodes.stream().filter(Predicate.not(filteredOut::contains)).toList();

            List<ItemRecord> filteredUnlockedNodes = filterUnlocked(allowedNodes);
            // peek calls prepareForSharing on each moved node before it is persisted into its new
            // share.
            List<CollectionNames> cacheNodes = filteredOut.stream().map(ResourceNode::getContent).map(o -> (CollectionNames) o).peek(CollectionNames::prepareForSharing).toList();

            var src = (DropPayload) entry.getKey();
            toPersistByFile.put(src, cacheNodes);
            nodesByFile.put(src, filteredUnlockedNodes);
            // Records tagged with this share that left its subtree; removedByFile has an entry for
            // every share key here, since both maps were filled in the same loop.
            persistedByFile.put(src, removedByFile.get(entry.getKey()).stream().map(ItemMapper::toItemRecord).toList());
        }

        // Maps each persisted node's key to whether its share accepted it; the removal step looks
        // records up in it by descriptor id.
        Map<String, Boolean> brokenDependencies = new HashMap<>();
        boolean mainSuccess = true;
        for (Map.Entry<DropPayload, List<CollectionNames>> entry : toPersistByFile.entrySet()) {
            List<CollectionNames> nodesToPersist = entry.getValue();
            boolean success = persister.persistNodes((DropPayload) entry.getKey(), nodesToPersist);
            // Every share is still attempted after a failure; the result is false if any one
            // failed, and true when there are no shares.
            mainSuccess &= success;
            nodesToPersist.forEach((n) -> brokenDependencies.put(n.getKey(), success));
        }

        for (Map.Entry<DropPayload, List<ItemRecord>> entry : nodesByFile.entrySet()) {
            persister.updateRecords((DropPayload) entry.getKey(), (List) entry.getValue());
        }

        for (Map.Entry<DropPayload, List<ItemRecord>> entry : persistedByFile.entrySet()) {
            // A removed record stays in its old share if an entry under its id shows a failed
            // persist; ids with no entry default to true and are removed. Persisting runs before
            // this so the outcomes are known, so a node moved from share A to share B whose key is
            // its id stays in A when B rejects it.
            List<ItemRecord> filtered = entry.getValue().stream().filter(resource -> (Boolean) brokenDependencies.getOrDefault(resource.getDescriptor().getId(), true)).toList();

            persister.removeRecords((DropPayload) entry.getKey(), filtered);
        }

        return mainSuccess;
    }

    /**
     * Removes the given nodes from where they sit: those under the local root from the store,
     * those under each share root from that share's records; nodes outside every root are
     * untouched. getAllResources runs first for the same reason as in syncAndPersist.
     */
    public synchronized void moveToStore(Collection<CollectionNames> nodes) {
        List<ItemRecord> allResources = getAllResources();
        Map<DropPayload, List<CollectionNames>> nodesByFile = new HashMap<>();

        for (Map.Entry<CollectionNames, DropPayload> entry : groupByResource.entrySet()) {
            List<CollectionNames> children = collectSubtree((CollectionNames) entry.getKey(), nodes, allResources);
            nodesByFile.put(((DropPayload) entry.getValue()),  children);
        }

        List<CollectionNames> rootSubtree = collectSubtree(localRoot, nodes, allResources);

        // removeNodes is skipped when nothing lies under the local root, while removeRecords below
        // runs for every share even with an empty list.
        if (!rootSubtree.isEmpty()) {
            store.removeNodes(rootSubtree);
        }

        for (Map.Entry<DropPayload, List<CollectionNames>> entry : nodesByFile.entrySet()) {
            persister.removeRecords((DropPayload) entry.getKey(), entry.getValue().stream().map(ItemMapper::toItemRecord).toList());
        }
    }

    /**
     * Inverse of moveToStore: inserts nodes under the local root into the store and persists nodes
     * under each share root into that share.
     */
    public synchronized void moveOutOfStore(List<CollectionNames> nodes) {
        List<CollectionNames> nodesLocal = new ArrayList<>(nodes);

        // Group roots and the local root are built by this manager rather than loaded, so they are
        // taken out before placing nodes; List.remove drops one occurrence of each.
        for (CollectionNames remoteRoot : groupByResource.keySet()) {
            nodesLocal.remove(remoteRoot);
        }
        nodesLocal.remove(localRoot);

        List<ItemRecord> allResources = getAllResources();
        Map<DropPayload, List<CollectionNames>> nodesByFile = new HashMap<>();

        for (Map.Entry<CollectionNames, DropPayload> entry : groupByResource.entrySet()) {
            List<CollectionNames> children = collectSubtree((CollectionNames) entry.getKey(), nodesLocal, allResources);
            nodesByFile.put(((DropPayload) entry.getValue()),  children);
        }

        List<CollectionNames> rootSubtree = collectSubtree(localRoot, nodesLocal, allResources);

        store.insertNodes(rootSubtree);

        for (Map.Entry<DropPayload, List<CollectionNames>> entry : nodesByFile.entrySet()) {
            persister.persistNodes((DropPayload) entry.getKey(), (Collection) entry.getValue());
        }
    }

    /**
     * Fills the local root on first use with the fixed name, fixed UUID and group flag; later
     * calls keep the same object.
     */
    private void ensureLocalRoot() {
        if (localRoot == null) {
            localRoot = (CollectionNames) resourceFactory.get();
            localRoot.setName(LOCAL_NAME);
            localRoot.setId(LOCAL_UUID);
            localRoot.setGroup(true);
        }
    }

    /**
     * Returns the group root for a share, matched by the payload's ObjectId, creating one when
     * none exists, and records it in groupByResource with the latest payload and name. Top-level
     * records in nodes are reparented under it, and its own record is inserted at index 0, so
     * nodes must be mutable.
     */
    @SuppressWarnings("unchecked")
    private CollectionNames getOrCreateResource(DropPayload description, List<ItemRecord> nodes) {
        Optional<CollectionNames> existing = groupByResource.entrySet().stream().filter(n -> n.getValue().getId().equals(description.getId())).map(Map.Entry::getKey).findFirst();
        CollectionNames cache;

        if (existing.isEmpty()) {
            cache = (CollectionNames) resourceFactory.get();
            // The UUID is derived from the ObjectId bytes and cached statically, so later
            // refreshes and other instances give the share the same root id.
            UUID uuid = (UUID) uuidsByObjectId.computeIfAbsent(description.getId(), id -> UUID.nameUUIDFromBytes(((ObjectId) id).toByteArray()));
            // On a clash with another group root or the local root, the factory's id is kept and
            // stored as the share's UUID instead, so that fallback id also sticks for later calls.
            if (groupByResource.keySet().stream().noneMatch(existingCache -> existingCache.getId().equals(uuid)) && (localRoot == null || !localRoot.getId().equals(uuid))) {
                cache.setId(uuid);
            } else {
                uuidsByObjectId.put(description.getId(), cache.getId());
            }
            cache.setGroup(true);
        } else {
            cache = (CollectionNames) existing.get();
        }
        groupByResource.put(cache, description);
        cache.setName(description.getName());
        // Only records without a parent are moved under the root; a record with no content gets
        // its descriptor's parent id set, otherwise its content's parent id is set.
        nodes.forEach(record -> {
            if (record.getDescriptor().getParentId() == null) {
                if (record.getContent() == null) {
                    record.getDescriptor().setParentId(cache.getId().toString());
                } else {
                    ((CollectionNames)record.getContent()).setParentId(cache.getId());
                }
            }

        });
        nodes.add(0, cache.toItemRecord());
        return cache;
    }

    public CollectionNames getLocalRoot() {
        if (localRoot == null) {
            ensureLocalRoot();
        }

        return localRoot;
    }

    public static UUID getLocalUuid() {
        return LOCAL_UUID;
    }

    /**
     * Matches by payload equality first and falls back to getOrCreateResource, which matches by
     * ObjectId; the record the fallback inserts goes into a list that is then dropped.
     */
    public CollectionNames getOrCreateResourceFor(DropPayload description) {
        return (CollectionNames) groupByResource.entrySet().stream().filter(n -> n.getValue().equals(description)).map(Map.Entry::getKey).findFirst().orElseGet(() -> getOrCreateResource(description, new ArrayList<>()));
    }

    /**
     * LocalNode items map to the local root and DataSourceNode items to their share's group root;
     * anything else gives null.
     */
    public CollectionNames resourceFor(BookmarkableItem bookmarkable) {
        if (bookmarkable instanceof LocalNode) {
            return getLocalRoot();
        }
        if (bookmarkable instanceof DataSourceNode) {
            return getOrCreateResourceFor(((DataSourceNode) bookmarkable).getPayload());
        }
        return null;
    }

    /**
     * Checks, in order, the local root, the share group roots and then every resource; in the last
     * case the record's cached content is returned, or null if caching yields nothing.
     */
    public CollectionNames findResource(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        if (Objects.equals(uuid, getLocalUuid())) {
            return getLocalRoot();
        }
        for (CollectionNames cache : groupByResource.keySet()) {
            if (Objects.equals(uuid, cache.getId())) {
                return cache;
            }
        }
        ItemRecord record = findNodeByUuid(uuid);
        if (record != null) {
            ItemRecord cached = ResourceCache.INSTANCE.ensureResourceContentIsCached(record);
            if (cached != null) {
                return (CollectionNames) cached.getContent();
            }
            return null;
        }
        return null;
    }

    /**
     * Builds a name for initial that is unique among the names in existingNames and the siblings
     * under the target parent. Siblings come from the manager argument, not this instance; the
     * target parent is newActual, or initial's current parent when that is null. initial's own
     * record is left out unless includeLocal is true, and with forceUid only the record with that
     * id counts.
     */
    public String uniqueLabel(ConnectionTreeManager manager, CollectionNames initial, UUID newActual, boolean includeLocal, UUID forceUid, List<String> existingNames) {
        UUID targetActual = newActual == null ? initial.getParentId() : newActual;
        List<String> existing = manager.getAllResources().stream().filter((record) -> Objects.equals(record.getParentId(), targetActual) && (includeLocal || !Objects.equals(record, initial.toItemRecord()))).filter((record) -> forceUid == null || Objects.equals(record.getId(), forceUid)).map(ResourceNode::getName).toList();
        List<String> allExisting = new ArrayList<>(existingNames);
        allExisting.addAll(existing);
        return NameUtils.uniqueName(initial.getName(), allExisting);
    }

    public ConnectionStoreBase getStore() {
        return store;
    }

    /**
     * Counts the store's full connection list to decide emptiness.
     */
    public boolean isStoreEmpty() {
        return store.getConnections().size() == 0;
    }
}
