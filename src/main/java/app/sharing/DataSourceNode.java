/*
 * Wraps a shared-folder payload as a tree root: its name comes from the payload, and the selection
 * and admin checks read the payload's member role.
 */
package app.sharing;

import java.util.Objects;

import t3.sharing.MemberRole;
import t3.utils.gui.icons.IconName;

public class DataSourceNode<T, U, V> extends BookmarkableItem {

    private final t3.teamsharing.DropPayload payload;

    public DataSourceNode(t3.teamsharing.DropPayload payload, t3.items.ItemKind kind) {
        // The payload must be non-null here, since its name is read before it is stored.
        super(payload.getName(), kind);
        this.payload = payload;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public IconName getIcon() {
        return IconName.TeamSharingFolder;
    }

    public t3.teamsharing.DropPayload getPayload() {
        return payload;
    }

    /** The shared folder this node stands for, as the bookmark and expansion code names it. */
    public t3.teamsharing.DropPayload getEntry() {
        return payload;
    }

    /**
     * Returns the same payload as getPayload and getEntry.
     */
    public t3.teamsharing.DropPayload getConnection() {
        return payload;
    }

    public boolean isAdmin() {
        return payload != null && payload.getRole() == MemberRole.ADMIN;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the superclass agrees and the payloads match; hashCode uses the payload
        // alone, which stays consistent because equal nodes have equal payloads.
        return super.equals(obj) && payload.equals(((DataSourceNode) obj).payload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(payload);
    }

    @Override
    public boolean isSelectable() {
        // Every role except READONLY may be selected.
        return payload != null && payload.getRole() != MemberRole.READONLY;
    }
}
