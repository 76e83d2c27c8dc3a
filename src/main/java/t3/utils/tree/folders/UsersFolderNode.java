package t3.utils.tree.folders;

import org.pmw.tinylog.Logger;

import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.UserNode;

/**
 * The "Users" folder of a database node; it lists the users defined on the database.
 */
public class UsersFolderNode extends CollectionContainer {

    private boolean read;

    public UsersFolderNode(DatabaseNode database) {
        super("Users", database);
    }

    @Override
    public boolean isLoaded() {
        return read;
    }

    @Override
    protected void loadItems() {
        read = true;
        try {
            for (DbUser user : new MongoRoleManager().getUsers(getConnection(), getDatabaseName())) {
                if (findChild(user.getName()) == null) {
                    new UserNode(user, this);
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the users of {}", getDatabaseName());
        }
    }
}
