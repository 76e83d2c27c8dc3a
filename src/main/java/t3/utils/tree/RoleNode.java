package t3.utils.tree;

import t3.utils.mongoauth.model.DbRole;

/**
 * A role defined on a database, listed in the database's roles folder.
 */
public class RoleNode extends SelectableNode {

    private DbRole role;

    public RoleNode(DbRole role, ConnectionNode2 parent) {
        super(role.getName(), parent);
        this.role = role;
    }

    public DbRole getRole() {
        return role;
    }

    /** Takes the role's new definition, such as after it was edited. */
    public void setRole(DbRole role) {
        this.role = role;
        setName(role.getName());
    }
}
