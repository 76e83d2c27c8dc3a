package t3.sharing;

import java.time.Instant;
import java.util.UUID;

import t3.items.ItemKind;

/**
 * The metadata that the team sharing service keeps for a shared folder, resource, invitation or
 * quick share: its ids, kind, labels, edit right and times.
 */
public class ResourceDescriptor {

    private String id;
    private String parentId;
    private String resourceId;
    private ItemKind kind = ItemKind.UNKNOWN;
    private String primaryLabel;
    private String secondaryLabel;
    private String authMechanismName;
    private boolean editable;
    private long lastModified;
    private String lastModifiedBy;
    private int timestamp;

    public String getId() {
        return id;
    }

    public String getIdString() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The UUID of the item in the local trees, taken from its id. */
    public UUID getUuid() {
        if (id == null) {
            return null;
        }
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return UUID.nameUUIDFromBytes(id.getBytes());
        }
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public ItemKind getKind() {
        return kind != null ? kind : ItemKind.UNKNOWN;
    }

    public void setKind(ItemKind kind) {
        this.kind = kind;
    }

    public boolean isFolder() {
        return kind == ItemKind.FOLDER;
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public void setPrimaryLabel(String primaryLabel) {
        this.primaryLabel = primaryLabel;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    /** The credential summary of a connection, from which its auth mechanism is read unloaded. */
    public String getAuthMechanismName() {
        return authMechanismName;
    }

    public void setAuthMechanismName(String authMechanismName) {
        this.authMechanismName = authMechanismName;
    }

    /** The key under which the quick connect shortcut of a connection is stored: its id. */
    public String getQuickConnectShortcut() {
        return id;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Instant getLastModified() {
        return Instant.ofEpochMilli(lastModified);
    }

    public void setLastModified(Instant lastModified) {
        this.lastModified = lastModified.toEpochMilli();
    }

    /** The e-mail address of the user who last changed the item; null for a local item. */
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    /** The creation time in seconds, by which lists from the service are sorted. */
    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
