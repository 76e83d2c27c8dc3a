package t3.utils.mongoauth.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the users read from a usersInfo or connectionStatus reply.
 */
public class DbItem {

    private final List<DbUser> users = new ArrayList<>();

    public void addUser(DbUser user) {
        users.add(user);
    }

    public List<DbUser> getUsers() {
        return users;
    }
}
