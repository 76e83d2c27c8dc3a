package app.utils.uuid;

/**
 * The kinds of server operation, under the names that currentOp reports in its "op" field, by
 * which the task monitor filters.
 */
public enum ManualDbListener {
    OP_NONE("none"),
    OP_INSERT("insert"),
    OP_UPDATE("update"),
    OP_QUERY("query"),
    OP_GETMORE("getmore"),
    OP_REMOVE("remove"),
    OP_KILLCURSORS("killcursors");

    public final String name;

    ManualDbListener(String name) {
        this.name = name;
    }

    /** The operation with the given op name, or null when there is none. */
    public static ManualDbListener fromString(String name) {
        for (ManualDbListener op : values()) {
            if (op.name.equals(name)) {
                return op;
            }
        }
        return null;
    }
}
