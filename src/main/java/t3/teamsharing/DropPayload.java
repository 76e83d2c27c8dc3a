package t3.teamsharing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.types.ObjectId;

import t3.sharing.MemberRole;
import t3.sharing.ResourceDescriptor;

/**
 * A shared folder as the team sharing service gives it: its id, name, the user's role in it,
 * whether it is active, and the ids of the resources it holds.
 */
public class DropPayload {

    private String id;
    private String name;
    private MemberRole role = MemberRole.READONLY;
    private boolean active = true;
    private final List<String> resourceIds = new ArrayList<>();
    private ResourceDescriptor metadata = new ResourceDescriptor();

    public ObjectId getId() {
        return new ObjectId(id);
    }

    public String getName() {
        return name;
    }

    public MemberRole getRole() {
        return role;
    }

    /** Whether the folder may be used; a folder whose owner left it is inactive. */
    public boolean isActive() {
        return active;
    }

    public ResourceDescriptor getMetadata() {
        return metadata;
    }

    /** A copy of the ids of the folder's resources. */
    public synchronized List<String> getResourceIds() {
        return new ArrayList<>(resourceIds);
    }

    /** Changes the list of resource ids under the folder's lock. */
    public synchronized void modifyResourceIds(Consumer<List<String>> change) {
        change.accept(resourceIds);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DropPayload other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
