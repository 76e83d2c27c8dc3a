package t3.model;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.bson.types.ObjectId;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.sharing.ConnectionNode;
import app.sharing.DefaultingNodeFuture;
import app.sharing.MenuBuilder;
import app.sharing.QueryKeys;
import app.sharing.QueryNode;
import app.sharing.invite.ResourceAdapter;
import app.utils.XmlSerializer;
import t3.h.cache.SharedFolderCache;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.resources.tree.ResourceNode;
import t3.sharing.ResourceDescriptor;
import t3.teamsharing.DropPayload;
import t3.utils.gui.icons.IconName;
import t3.utils.json.GsonFactory;

/**
 * The record under which an item of the connection and resource trees is listed: the item itself
 * with its place and write access, and for an item of a team shared folder the resource as the
 * sharing service keeps it (its id, folder, metadata, read-only lock and the item as XML).
 */
public class ItemRecord<T extends ItemMapper> implements ResourceAdapter<T, T>, ResourceNode {

    private static final Gson gson = GsonFactory.create();

    /** The sharing service's id of the resource; null for an item that only this machine keeps. */
    private String id;
    private transient String folderId;
    private ResourceDescriptor metadata;
    private Lock lock;
    private String content;
    private transient T item;
    private transient boolean writable = true;

    /** For reading from JSON. */
    protected ItemRecord() {
    }

    /** The record of a local item. */
    public ItemRecord(T item) {
        this.item = item;
    }

    /** A new resource of the sharing service holding the item, under a fresh id. */
    public ItemRecord(T item, ResourceDescriptor metadata) {
        this.id = new ObjectId().toHexString();
        this.item = item;
        this.metadata = metadata;
        this.content = item == null ? null : item.toXmlString();
    }

    /** Reads a resource of the given folder from the service's JSON. */
    public static ItemRecord fromJson(String folderId, JsonObject json) {
        return read(json, ItemRecord.class, folderId);
    }

    protected static <R extends ItemRecord> R read(JsonObject json, Class<R> type, String folderId) {
        R record = gson.fromJson(json, type);
        ItemRecord<?> read = record;
        read.folderId = folderId;
        read.writable = true;
        if (read.metadata == null) {
            read.metadata = new ResourceDescriptor();
        }
        return record;
    }

    public JsonObject toJson() {
        return gson.toJsonTree(this).getAsJsonObject();
    }

    /**
     * The item, read from the resource's XML on first use; an item of a shared folder is marked as
     * kept in this resource. Null for a resource not fetched yet.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getContent() {
        if (item == null && content != null) {
            item = (T) XmlSerializer.newXmlStream().fromXML(content);
            if (folderId != null) {
                item.setSharingInfo(this);
            }
        }
        return item;
    }

    /** The item, with its key and the key of the folder holding it. */
    @Override
    public T getItem() {
        return getContent();
    }

    @Override
    public T getInfo() {
        return getContent();
    }

    @Override
    public T getTarget() {
        return getContent();
    }

    /** The item's id in the local trees. */
    public UUID getId() {
        return item != null ? item.getId() : getDescriptor().getUuid();
    }

    public UUID getParentId() {
        if (item != null) {
            return item.getParentId();
        }
        String parentId = getDescriptor().getParentId();
        return parentId == null ? null : UUID.fromString(parentId);
    }

    /** The sharing service's id of the resource; null for an item that only this machine keeps. */
    public ObjectId getObjectId() {
        return id == null ? null : new ObjectId(id);
    }

    @Override
    public String getName() {
        T content = getContent();
        return content != null ? content.getName() : getDescriptor().getPrimaryLabel();
    }

    public boolean isFolder() {
        return item != null ? item.isFolder() : getDescriptor().isFolder();
    }

    /**
     * The item's ids, kind, labels and folder flag: as the service keeps them for a shared
     * resource, taken from the item for a local one.
     */
    @Override
    public ResourceDescriptor getDescriptor() {
        if (metadata != null) {
            return metadata;
        }
        ResourceDescriptor descriptor = new ResourceDescriptor();
        if (item != null) {
            descriptor.setId(item.getKey());
            descriptor.setParentId(item.getParentKey());
            descriptor.setKind(item.isFolder() ? ItemKind.FOLDER : item.getFeatureKind());
            descriptor.setPrimaryLabel(item.getName());
            descriptor.setAuthMechanismName(item.getCredentialSummary());
            // The trees read the descriptor's editable flag as "a folder, which expands".
            descriptor.setEditable(item.isFolder());
            if (item instanceof OpenTarget target) {
                descriptor.setLastModified(target.getLastModified());
            }
        }
        return descriptor;
    }

    @Override
    public ResourceDescriptor getMetadata() {
        return getDescriptor();
    }

    /** Whether the user may change the item: not in a read-only folder, not locked. */
    public boolean isEditable() {
        return writable && lock == null;
    }

    @Override
    public ItemKind getKind() {
        return getDescriptor().getKind();
    }

    @Override
    public IconName getIcon() {
        return switch (getKind()) {
            case FOLDER -> IconName.OpenConnectionsTreeFolder;
            case MONGODB_CONNECTION -> IconName.OpenConnectionsTreeConnection;
            case SQL_CONNECTION -> IconName.OpenConnectionsTreeSQLConnection;
            case BOOKMARK, COLLECTION_QUERY, SHELL_SCRIPT, AGGREGATION_QUERY -> IconName.Bookmark;
            default -> IconName.GlobalToolBarSQLQuery;
        };
    }

    /**
     * The node of the tree that lists the item's kind: connections and their folders, SQL
     * connections and their folders, saved queries and their folders.
     */
    @Override
    public QueryKeys createNode(MenuBuilder parent) {
        return switch (item != null ? item.getFeatureKind() : getKind()) {
            case MONGODB_CONNECTION -> new ConnectionNode(this, parent);
            case SQL_CONNECTION -> new DefaultingNodeFuture(this, parent);
            case FOLDER, BOOKMARK, COLLECTION_QUERY, SHELL_SCRIPT, AGGREGATION_QUERY, SQL_QUERY -> new QueryNode(this, parent);
            default -> new QueryKeys(this, id, parent);
        };
    }

    /** Takes the item and its name and place from the given item, keeping the resource's id. */
    public void updateFrom(T item) {
        this.item = item;
        this.content = item.toXmlString();
        if (folderId != null) {
            item.setSharingInfo(this);
        }
        ResourceDescriptor descriptor = getDescriptor();
        descriptor.setPrimaryLabel(item.getName());
        descriptor.setParentId(item.getParentKey());
        descriptor.setLastModified(Instant.now());
        this.metadata = descriptor;
    }

    /** The folder holding the item; null for an item at the top of its tree. */
    public ParentReference getParentReference() {
        return getParentId() == null ? null : new ParentReference(getParentId().toString());
    }

    public Auth getAuth() {
        return new Auth(getDescriptor().getAuthMechanismName());
    }

    /** The hex id of the shared folder holding the item; null for a local item. */
    public String getFolderId() {
        return folderId;
    }

    public String getShareId() {
        return folderId;
    }

    /** The shared folder that holds the resource. */
    public String getOwnerId() {
        return folderId;
    }

    /** Whether the item lies in a shared folder. */
    public boolean isShared() {
        return folderId != null;
    }

    /** The shared folder holding the item, as cached; null for a local item. */
    public DropPayload getSharedFolder() {
        return folderId == null ? null : SharedFolderCache.INSTANCE.getSharedFolder(folderId);
    }

    /** The UUID under which the shared folder holding the item is known in the local trees. */
    public UUID getSharedFolderId() {
        return folderId == null ? null : UUID.nameUUIDFromBytes(new ObjectId(folderId).toByteArray());
    }

    /** The read-only lock set on the shared item; null while it is unlocked. */
    public Lock getLock() {
        return lock;
    }

    /** The name of whoever set the read-only lock; null while it is unlocked. */
    public String getLockedBy() {
        return lock == null ? null : lock.getDisplayName();
    }

    /** Whether items may be added to or changed in this item (a read-only shared folder may not). */
    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /** Resources of the sharing service are equal by their service id, local records by their item's id. */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemRecord<?> other)) {
            return false;
        }
        if (id != null || other.id != null) {
            return Objects.equals(id, other.id);
        }
        return getId() != null ? getId().equals(other.getId()) : this == other;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : getId() != null ? getId().hashCode() : System.identityHashCode(this);
    }

    /**
     * How the item signs in, as the credential summary that {@code AuthMechanism.fromAuthString}
     * reads.
     */
    public static class Auth {

        private final String authString;

        public Auth(String authString) {
            this.authString = authString;
        }

        public String getAuthString() {
            return authString;
        }
    }

    /**
     * A read-only lock on a shared item: who set it.
     */
    public static class Lock {

        private final String ownerEmail;
        private final String displayName;

        public Lock(String ownerEmail, String displayName) {
            this.ownerEmail = ownerEmail;
            this.displayName = displayName;
        }

        public String getOwnerEmail() {
            return ownerEmail;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
