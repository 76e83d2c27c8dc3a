package t3.utils.mongoauth.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.utils.document.Collection2;

/**
 * A MongoDB user of a database, with its password (only when set for a create or update), custom
 * data and roles.
 */
public class DbUser {

    private String name;
    private final String databaseName;
    private String password;
    private Collection2 customData;
    private final List<DbRole> roles = new ArrayList<>();

    public DbUser(String name, String databaseName) {
        this.name = name;
        this.databaseName = databaseName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Collection2 getCustomData() {
        return customData;
    }

    public void setCustomData(Collection2 customData) {
        this.customData = customData;
    }

    public List<DbRole> getRoles() {
        return roles;
    }

    public void setRoles(List<DbRole> roles) {
        this.roles.clear();
        this.roles.addAll(roles);
    }

    public void addRole(DbRole role) {
        roles.add(role);
    }

    public void addRoles(List<DbRole> added) {
        roles.addAll(added);
    }

    /** Drops the roles that match the given ones by name and database. */
    public void removeRoles(List<DbRole> removed) {
        if (removed == null) {
            return;
        }
        roles.removeIf(r -> removed.stream().anyMatch(x -> Objects.equals(x.getName(), r.getName())
                && Objects.equals(x.getDatabase(), r.getDatabase())));
    }

    /** Takes over the other user's name, password, custom data and roles. */
    public void update(DbUser other) {
        name = other.name;
        password = other.password;
        customData = other.customData;
        roles.clear();
        roles.addAll(other.roles);
    }

    /** A copy to edit in a dialog; its role list is its own, the roles themselves are shared. */
    public DbUser copy() {
        DbUser copy = new DbUser(name, databaseName);
        copy.password = password;
        copy.customData = customData;
        copy.roles.addAll(roles);
        return copy;
    }

    @Override
    public String toString() {
        return name + "@" + databaseName;
    }
}
