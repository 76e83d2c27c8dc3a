package t3.utils.tree.folders;

import org.pmw.tinylog.Logger;

import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.RolesNode;

/**
 * The "Roles" folder of a database node; it lists the roles defined on the database, without the
 * built-in ones.
 */
public class RolesFolderNode extends RolesNode {

    private boolean read;

    public RolesFolderNode(DatabaseNode database) {
        super("Roles", database);
    }

    @Override
    public boolean isLoaded() {
        return read;
    }

    @Override
    protected void loadItems() {
        read = true;
        try {
            for (DbRole role : new MongoRoleManager().fetchRoles(getConnection(), getDatabaseName(), false, false)) {
                if (findChild(role.getName()) == null) {
                    new RoleNode(role, this);
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the roles of {}", getDatabaseName());
        }
    }
}
