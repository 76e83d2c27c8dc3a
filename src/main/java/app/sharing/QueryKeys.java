/*
 * Represents one resource in the sharing tree. The resource comes either from an adapter given at
 * construction or from an id that is looked up in ResourceCache on each access. A node without an
 * adapter that finds no cache record asks its parent to reload, except during the isValid check.
 * Children are filled by reload from the nearest ContainerNode above, through matchingEntries, and
 * are handed out sorted by the TreePositioner comparator. Quick share actions apply only when the
 * given adapter is a QuickShare, and they pass it to InvitationNotifier.
 */
package app.sharing;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import t3.items.ItemKind;
import t3.model.ItemRecord;
import t3.teamsharing.QuickShare;
import t3.sharing.ResourceDescriptor;
import t3.sharing.TreePositioner;
import t3.h.cache.ResourceCache;
import app.sharing.invite.InvitationNotifier;
import app.sharing.invite.ResourceAdapter;
import app.utils.connman.ColorPreferenceStore;
import t3.utils.gui.icons.IconName;

public class QueryKeys<T> extends MenuBuilder {

    /**
     * Filled only by reload; until then it is empty, which hasChildrenLoaded reports as no
     * children.
     */
    protected final Map<ResourceAdapter, MenuBuilder> children = new LinkedHashMap<>();

    private final ResourceAdapter resource;

    private final String resourceId;

    private final String id;

    public QueryKeys(ResourceAdapter item, String resourceId, MenuBuilder parent) {
        super(parent);
        this.resource = item;
        this.resourceId = resourceId;
        // Computed once here; when only a resource id was given, this already goes through the
        // cache lookup, and a miss can make the parent reload during construction.
        this.id = Optional.ofNullable(getResource())
                .map(ResourceAdapter::getDescriptor)
                .map(ResourceDescriptor::getId)
                .orElse(null);
    }

    public String getId() {
        return id;
    }

    public ResourceAdapter getResource() {
        return resolveResource(false);
    }

    /** The id of the resource this node stands for, whether it was given or resolved. */
    public String getResourceId() {
        // Falls back to the id taken from the resource when none was given.
        return resourceId != null ? resourceId : getId();
    }

    /**
     * With force false, a cache miss asks the parent to reload; with force true it only looks up.
     * Either way the result may be null.
     */
    protected ResourceAdapter resolveResource(boolean force) {
        if (resource == null) {
            ItemRecord record = ResourceCache.INSTANCE.getResource(resourceId);
            if (record == null && !force) {
                getParent().reload();
            }
            return record;
        }
        return resource;
    }

    public CompletableFuture fetchContent() {
        ResourceAdapter adapter = getResource();
        if (adapter == null) {
            return CompletableFuture.completedFuture(null);
        }
        if (adapter.getContent() != null) {
            return CompletableFuture.completedFuture(adapter.getContent());
        }
        // Runs on the common pool; the cache call may return null, which completes the future with
        // null.
        return CompletableFuture.supplyAsync(() -> {
            ResourceAdapter cachedResource = ResourceCache.INSTANCE.ensureResourceContentIsCached(adapter);
            if (cachedResource == null) {
                return null;
            }
            return cachedResource.getContent();
        });
    }

    @Override
    public boolean isSelectable() {
        // Without an enclosing container the node counts as selectable.
        ContainerNode container = findContainer();
        return container == null || container.isSelectable();
    }

    /** A node whose resource can no longer be found stands for nothing. */
    @Override
    public boolean isValid() {
        return resolveResource(true) != null;
    }

    public boolean isQuickShare() {
        // Checks only the adapter given at construction, so a node built from a resource id alone
        // is never a quick share.
        return resource instanceof QuickShare;
    }

    public void acceptShare() {
        if (!(resource instanceof QuickShare)) {
            return;
        }
        QuickShare share = (QuickShare) resource;
        InvitationNotifier.INSTANCE.acceptQuickShare(share);
    }

    public void declineShare() {
        if (!(resource instanceof QuickShare)) {
            return;
        }
        QuickShare share = (QuickShare) resource;
        InvitationNotifier.INSTANCE.declineQuickShare(share);
    }

    public void showShareDetails() {
        if (!(resource instanceof QuickShare)) {
            return;
        }
        QuickShare share = (QuickShare) resource;
        InvitationNotifier.INSTANCE.showQuickShareDetails(share);
    }

    @Override
    public String getName() {
        ResourceAdapter adapter = getResource();
        if (adapter == null) {
            return null;
        }
        return adapter.getName();
    }

    @Override
    public boolean hasChildrenLoaded() {
        return !children.isEmpty();
    }

    @Override
    public Collection getChildren() {
        // Builds a new sorted list on each call; the map itself keeps insertion order.
        return children.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(TreePositioner.INSTANCE.getComparator()))
                .map(Map.Entry::getValue)
                .toList();
    }

    @Override
    public boolean isEditable() {
        return getDescriptor().isEditable();
    }

    public ResourceDescriptor getDescriptor() {
        ResourceAdapter item = getResource();
        if (item == null) {
            // Returns a new empty descriptor when the resource is missing, so isEditable and
            // getColors need no null check.
            return new ResourceDescriptor();
        }
        return item.getDescriptor();
    }

    public ColorPreferenceStore getColors() {
        return ColorPreferenceStore.getOrCreate(getDescriptor().getUuid());
    }

    // Walks up through nested resource nodes to the enclosing container
    private ContainerNode findContainer() {
        MenuBuilder parent = getParent();
        if (parent instanceof ContainerNode) {
            return (ContainerNode) parent;
        }
        MenuBuilder node = getParent();
        if (node instanceof QueryKeys) {
            return ((QueryKeys) node).findContainer();
        }
        // Any other kind of parent ends the walk with null.
        return null;
    }

    @Override
    public void reload() {
        // Without a container, the current children are kept untouched.
        ContainerNode root = findContainer();
        if (root == null) {
            return;
        }

        // Replaces the children wholesale and then reloads each one, so the whole subtree below is
        // rebuilt.
        children.clear();
        children.putAll(root.matchingEntries(this));
        children.values().forEach(MenuBuilder::reload);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QueryKeys that = (QueryKeys) o;
        // Equality uses only the id within the same class, so two nodes whose ids are both null
        // are equal.
        return Objects.equals(getId(), that.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getClass());
    }

    @Override
    public IconName getIcon() {
        ResourceAdapter adapter = getResource();
        return adapter == null ? null : adapter.getIcon();
    }

    public ItemKind getKind() {
        ResourceAdapter item = getResource();
        return item == null ? null : item.getKind();
    }
}
