package t3.utils.shell.session;

import app.utils.connman.ReadPreference2;

/**
 * The state a shell reported after a statement: whether it is healthy, the host and database it
 * is connected to, the signed-in users, its prompt and its read preference.
 */
public class ShellStatus {
    private final int shellId;
    private final boolean statusOk;
    private final String host;
    private final String database;
    private final String users;
    private final String prompt;
    private final ReadPreference2 readPreference;
    private final String readPrefTagSets;

    public ShellStatus(int shellId, boolean statusOk, String host, String database, String users, String prompt,
            ReadPreference2 readPreference, String readPrefTagSets) {
        this.shellId = shellId;
        this.statusOk = statusOk;
        this.host = host;
        this.database = database;
        this.users = users;
        this.prompt = prompt;
        this.readPreference = readPreference;
        this.readPrefTagSets = readPrefTagSets;
    }

    public String getHost() {
        return host;
    }

    public String getUsers() {
        return users;
    }

    public String getDatabase() {
        return database;
    }

    public ReadPreference2 getReadPreference() {
        return readPreference;
    }

    @Override
    public String toString() {
        return "ShellStatus[shell=" + shellId + ", ok=" + statusOk + ", host=" + host + ", db=" + database
                + ", users=" + users + ", prompt=" + prompt + ", readPref=" + readPreference + " "
                + readPrefTagSets + "]";
    }
}
