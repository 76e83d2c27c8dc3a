package t3.utils.tree;

import java.util.Set;

/**
 * A system collection of a database (system.js, system.users, ...), listed in the database's
 * system folder; the server manages some of them, so those are not copied.
 */
public class SystemCollectionNode extends CollectionNode {

    private static final String SYSTEM_JS = "system.js";
    private static final String SYSTEM_USERS = "system.users";
    private static final String SYSTEM_ROLES = "system.roles";
    private static final Set<String> NOT_COPYABLE = Set.of(SYSTEM_USERS, SYSTEM_ROLES, "system.version",
            "system.profile", "system.indexes", "system.namespaces", "system.sessions");

    public SystemCollectionNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public boolean isSystemJs() {
        return SYSTEM_JS.equals(getName());
    }

    public boolean isSystemUsers() {
        return SYSTEM_USERS.equals(getName());
    }

    public boolean isSystemRoles() {
        return SYSTEM_ROLES.equals(getName());
    }

    public boolean isCopyable() {
        return !NOT_COPYABLE.contains(getName()) && !isUnavailable();
    }
}
