package t3.utils.shell.process;

import t3.utils.shell.context.ShellContext;

/**
 * Where a running shell is connected, as it last reported: its comma-joined hosts (with a
 * replica set name prefix such as "rs0/"), the role of the server it talks to, and its database.
 */
public class ShellHost implements ShellContext {
    private final String hosts;
    private final String role;
    private final String database;

    public ShellHost(String hosts, String role, String database) {
        this.hosts = hosts;
        this.role = role;
        this.database = database;
    }

    public String getHosts() {
        return hosts;
    }

    public String getRole() {
        return role;
    }

    @Override
    public String getDatabase() {
        return database;
    }

    /** The hosts and database as shown in the status area, such as "localhost:27017/test". */
    public String getLabel() {
        if (database == null || database.isEmpty()) {
            return hosts == null ? "" : hosts;
        }
        return (hosts == null ? "" : hosts) + "/" + database;
    }
}
