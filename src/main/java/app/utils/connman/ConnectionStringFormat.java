package app.utils.connman;

/**
 * Format of a MongoDB connection string: a host list (mongodb://) or a DNS seedlist (mongodb+srv://).
 */
public enum ConnectionStringFormat {
    STANDARD, SRV;

    public static final ConnectionStringFormat DEFAULT = STANDARD;

    public boolean isSRV() {
        return this == SRV;
    }
}
