package t3.utils.mongoauth.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A MongoDB role of a database, with its own and inherited privileges and roles as the server
 * reports them.
 */
public class DbRole {

    private String name;
    private String database;
    private RoleType type = RoleType.USER;
    private final List<PrivilegeInfo> privileges = new ArrayList<>();
    private final List<PrivilegeInfo> inheritedPrivileges = new ArrayList<>();
    private final List<DbRole> roles = new ArrayList<>();
    private final List<DbRole> inheritedRoles = new ArrayList<>();

    public DbRole() {
    }

    public DbRole(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public RoleType getType() {
        return type;
    }

    public void setType(RoleType type) {
        this.type = type;
    }

    public List<PrivilegeInfo> getPrivileges() {
        return privileges;
    }

    public List<PrivilegeInfo> getInheritedPrivileges() {
        return inheritedPrivileges;
    }

    public void addInheritedPrivileges(List<PrivilegeInfo> privileges) {
        inheritedPrivileges.addAll(privileges);
    }

    public List<DbRole> getRoles() {
        return roles;
    }

    public List<DbRole> getInheritedRoles() {
        return inheritedRoles;
    }

    @Override
    public String toString() {
        return name + "@" + database;
    }
}
