package t3.items;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.thoughtworks.xstream.XStream;

import t3.model.ItemRecord;

/**
 * Base of an item kept in the connection and saved query trees (a connection, a folder or a saved
 * query): its id, its parent folder, the id its properties are stored under and its sharing info.
 */
public abstract class ItemMapper implements ItemEntry, Cloneable {

    private UUID id;
    private UUID parentId;
    private UUID propertiesId;
    private transient ItemRecord sharingInfo;
    private boolean hidden;
    private String sessionId;
    private Instant lastAccessedTime;

    public abstract String getName();

    public abstract void setName(String name);

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /** The id as text, under which credentials and preferences of the item are stored. */
    @Override
    public String getKey() {
        return getId() == null ? null : getId().toString();
    }

    public UUID getParentId() {
        return parentId;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public String getParentKey() {
        return getParentId() == null ? null : getParentId().toString();
    }

    @Override
    public String getGroupId() {
        return getParentKey();
    }

    /** The id the item's properties and secrets are stored under; its own id unless set apart. */
    public UUID getProperties() {
        return propertiesId != null ? propertiesId : getId();
    }

    public void setProperties(UUID propertiesId) {
        this.propertiesId = propertiesId;
    }

    public boolean isFolder() {
        return false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public ItemKind getItemKind() {
        return isFolder() ? ItemKind.FOLDER : ItemKind.UNKNOWN;
    }

    /** The item's kind as its subclass names it: an {@link ItemKind} or a type name. */
    public Object getKind() {
        return getItemKind();
    }

    /** The kind of tab the item opens in. */
    public ItemKind getFeatureKind() {
        return getKind() instanceof ItemKind kind ? kind : getItemKind();
    }

    /** The words the item is found by in filters. */
    public Collection getKeywords() {
        List keywords = new ArrayList();
        if (getName() != null) {
            keywords.addAll(Arrays.asList(getName().split("\\s+")));
        }
        return keywords;
    }

    /** A short text of the credential the item signs in with; empty for items without one. */
    public String getCredentialSummary() {
        return "";
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Instant getLastAccessedTime() {
        return lastAccessedTime;
    }

    public void setLastAccessedTime(Instant lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
    }

    /**
     * The record of the shared resource this item is kept as; for a local item, its local record,
     * which lies in no shared folder.
     */
    public ItemRecord getSharingInfo() {
        return toItemRecord();
    }

    public void setSharingInfo(ItemRecord sharingInfo) {
        this.sharingInfo = sharingInfo;
    }

    /** The record under which this item is listed in folder choosers and trees. */
    public ItemRecord toItemRecord() {
        return sharingInfo != null ? sharingInfo : new ItemRecord(this);
    }

    public String toXmlString() {
        return new XStream().toXML(this);
    }

    /** A copy of this item under a new id. */
    public ItemMapper duplicate() {
        try {
            ItemMapper copy = (ItemMapper) clone();
            copy.setId(UUID.randomUUID());
            copy.sharingInfo = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public ItemMapper duplicateItem() {
        return duplicate();
    }
}
