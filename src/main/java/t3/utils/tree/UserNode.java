package t3.utils.tree;

import t3.utils.mongoauth.model.DbUser;

/**
 * A user defined on a database, listed in the database's users folder, with the user's model as
 * the server lists it.
 */
public class UserNode extends CollectionNode2 {

    private final DbUser user;

    public UserNode(DbUser user, ConnectionNode2 parent) {
        super(user.getName(), parent);
        this.user = user;
    }

    public DbUser getUser() {
        return user;
    }

    public DbUser getModel() {
        return user;
    }

    /** Shows the user's current name after its model was updated. */
    public void updateLabel() {
        setName(user.getName());
    }
}
