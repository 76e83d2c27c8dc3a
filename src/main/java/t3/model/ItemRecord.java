package t3.model;

import java.util.UUID;

import t3.items.ItemMapper;
import t3.resources.tree.ResourceNode;
import t3.sharing.ResourceDescriptor;

/**
 * The record under which an item of the connection and resource trees is listed: the item itself
 * with its place, its write access, and for shared items the shared folder and the read-only lock.
 */
public class ItemRecord implements ResourceNode {

    private final ItemMapper content;
    private UUID sharedFolderId;
    private Lock lock;
    private boolean writable = true;
    private String shareId;

    public ItemRecord(ItemMapper content) {
        this.content = content;
    }

    public ItemMapper getContent() {
        return content;
    }

    /** The item, with its key and the key of the folder holding it. */
    public ItemMapper getItem() {
        return content;
    }

    public UUID getId() {
        return content.getId();
    }

    public String getName() {
        return content.getName();
    }

    public UUID getParentId() {
        return content.getParentId();
    }

    public UUID getUuid() {
        return getId();
    }

    public UUID getParentUuid() {
        return getParentId();
    }

    public boolean isFolder() {
        return content.isFolder();
    }

    /** The item's ids, kind, labels and edit right as the resource trees read them. */
    public ResourceDescriptor getDescriptor() {
        ResourceDescriptor descriptor = new ResourceDescriptor();
        descriptor.setId(content.getKey());
        descriptor.setParentId(content.getParentKey());
        descriptor.setKind(content.getItemKind());
        descriptor.setPrimaryLabel(content.getName());
        descriptor.setEditable(writable && lock == null);
        return descriptor;
    }

    /** The folder holding the item; null for an item at the top of its tree. */
    public ParentReference getParentReference() {
        return content.getParentId() == null ? null : new ParentReference(content.getParentKey());
    }

    public Auth getAuth() {
        return new Auth(content.getCredentialSummary());
    }

    public UUID getSharedFolderId() {
        return sharedFolderId;
    }

    public void setSharedFolderId(UUID sharedFolderId) {
        this.sharedFolderId = sharedFolderId;
    }

    /** The hex id of the shared folder holding the item; null for a local item. */
    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /** The read-only lock set on the shared item; null while it is unlocked. */
    public Lock getLock() {
        return lock;
    }

    public void setLock(Lock lock) {
        this.lock = lock;
    }

    /** Whether items may be added to or changed in this item (a read-only shared folder may not). */
    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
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
