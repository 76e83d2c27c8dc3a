package t3.utils.mongoauth.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A privilege of a role: the actions allowed on one resource.
 */
public class PrivilegeInfo {

    private DbResource resource;
    private List<ActionName> actions = new ArrayList<>();

    public PrivilegeInfo() {
    }

    public PrivilegeInfo(DbResource resource) {
        this.resource = resource;
    }

    public DbResource getResource() {
        return resource;
    }

    public void setResource(DbResource resource) {
        this.resource = resource;
    }

    public List<ActionName> getActions() {
        return actions;
    }

    public void setActions(List<ActionName> actions) {
        this.actions = actions;
    }
}
