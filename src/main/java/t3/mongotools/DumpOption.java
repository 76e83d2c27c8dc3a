package t3.mongotools;

/**
 * The command-line options of the dump client that an export sets, with their flags.
 */
public enum DumpOption {
    DATABASE("--db"),
    COLLECTION("--collection"),
    QUERY_FILE("--queryFile"),
    OUT("--out"),
    ARCHIVE("--archive"),
    GZIP("--gzip"),
    OPLOG("--oplog"),
    DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles");

    private final String flag;

    DumpOption(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
