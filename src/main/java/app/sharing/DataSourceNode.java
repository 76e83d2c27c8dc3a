package app.sharing;

import java.util.Objects;

import t3.sharing.MemberRole;
import t3.utils.gui.icons.IconName;

/**
 * Root node for one shared folder, built from its payload.
 */
public class DataSourceNode<T, U, V> extends BookmarkableItem {

    private final t3.sharing.DropPayload payload;

    public DataSourceNode(t3.sharing.DropPayload payload, t3.sharing.ItemKind kind) {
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

    public t3.sharing.DropPayload getPayload() {
        return payload;
    }

    public boolean isAdmin() {
        return payload != null && payload.getRole() == MemberRole.ADMIN;
    }

    @Override
    public boolean equals(Object obj) {
        // hashCode uses only the payload, which stays consistent because equal nodes must have
        // equal payloads.
        return super.equals(obj) && payload.equals(((DataSourceNode) obj).payload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(payload);
    }

    @Override
    public boolean isSelectable() {
        // Read-only members, and nodes without a payload, cannot select it.
        return payload != null && payload.getRole() != MemberRole.READONLY;
    }
}
