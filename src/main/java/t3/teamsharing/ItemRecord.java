package t3.teamsharing;

import java.time.Instant;
import java.util.UUID;

import org.bson.types.ObjectId;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.sharing.MenuBuilder;
import app.sharing.QueryKeys;
import app.sharing.invite.ResourceAdapter;
import app.utils.XmlSerializer;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.resources.tree.ResourceNode;
import t3.sharing.ResourceDescriptor;
import t3.utils.gui.icons.IconName;
import t3.utils.json.GsonFactory;

/**
 * A resource of a shared folder as the team sharing service keeps it: its id, folder, metadata,
 * read-only lock and the item (connection, folder or saved query) it holds as XML.
 */
public class ItemRecord implements ResourceAdapter, ResourceNode {

    private static final Gson gson = GsonFactory.create();

    private String id;
    private transient String folderId;
    private ResourceDescriptor metadata = new ResourceDescriptor();
    private t3.model.ItemRecord.Lock lock;
    private String content;
    private transient ItemMapper item;

    /** For reading from JSON. */
    protected ItemRecord() {
    }

    public ItemRecord(ItemMapper item, ResourceDescriptor metadata) {
        this.id = new ObjectId().toHexString();
        this.item = item;
        this.metadata = metadata;
        this.content = item == null ? null : item.toXmlString();
    }

    /** Reads a resource of the given folder from the service's JSON. */
    public static ItemRecord fromJson(String folderId, JsonObject json) {
        return read(json, ItemRecord.class, folderId);
    }

    protected static <T extends ItemRecord> T read(JsonObject json, Class<T> type, String folderId) {
        T record = gson.fromJson(json, type);
        ItemRecord read = record;
        read.folderId = folderId;
        if (read.metadata == null) {
            read.metadata = new ResourceDescriptor();
        }
        return record;
    }

    public JsonObject toJson() {
        return gson.toJsonTree(this).getAsJsonObject();
    }

    public ObjectId getId() {
        return new ObjectId(id);
    }

    public ObjectId getObjectId() {
        return getId();
    }

    public String getFolderId() {
        return folderId;
    }

    /** Whether the resource lies in a shared folder. */
    public boolean isShared() {
        return folderId != null;
    }

    /** The descriptor of the item the resource holds, by whose id its owner is known. */
    public ResourceDescriptor getOwnership() {
        return metadata;
    }

    /** The shared folder that holds the resource. */
    public String getOwnerId() {
        return folderId;
    }

    public UUID getUuid() {
        return metadata.getUuid();
    }

    /** The UUID of the folder item the resource sits in within its tree; null at the top. */
    public UUID getParentUuid() {
        return metadata.getParentId() == null ? null : UUID.fromString(metadata.getParentId());
    }

    /** Takes the item and its name and place from the given item, keeping the resource's id. */
    public void updateFrom(ItemMapper item) {
        this.item = item;
        this.content = item.toXmlString();
        metadata.setPrimaryLabel(item.getName());
        metadata.setParentId(item.getParentKey());
        metadata.setLastModified(Instant.now());
    }

    /** The read-only lock set on the resource; null while it is unlocked. */
    public t3.model.ItemRecord.Lock getLock() {
        return lock;
    }

    /** The name of whoever set the read-only lock; null while it is unlocked. */
    public String getLockedBy() {
        return lock == null ? null : lock.getDisplayName();
    }

    @Override
    public String getName() {
        ItemMapper content = getContent();
        return content != null ? content.getName() : metadata.getPrimaryLabel();
    }

    @Override
    public IconName getIcon() {
        return switch (getKind()) {
            case FOLDER -> IconName.OpenConnectionsTreeFolder;
            case MONGODB_CONNECTION -> IconName.OpenConnectionsTreeConnection;
            case SQL_CONNECTION -> IconName.OpenConnectionsTreeSQLConnection;
            case BOOKMARK -> IconName.Bookmark;
            default -> IconName.GlobalToolBarSQLQuery;
        };
    }

    @Override
    public ItemKind getKind() {
        return metadata.getKind();
    }

    @Override
    public ResourceDescriptor getDescriptor() {
        return metadata;
    }

    @Override
    public ResourceDescriptor getMetadata() {
        return metadata;
    }

    /** The item held by the resource, read from its XML on first use; null until fetched. */
    @Override
    public ItemMapper getContent() {
        if (item == null && content != null) {
            item = (ItemMapper) XmlSerializer.newXmlStream().fromXML(content);
        }
        return item;
    }

    @Override
    public ItemMapper getInfo() {
        return getContent();
    }

    @Override
    public ItemMapper getItem() {
        return getContent();
    }

    @Override
    public ItemMapper getTarget() {
        return getContent();
    }

    @Override
    public QueryKeys createNode(MenuBuilder parent) {
        return new QueryKeys(this, id, parent);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemRecord other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
