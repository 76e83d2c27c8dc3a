package app.utils.connman;

/**
 * Kind of SQL connection a new-connection dialog starts with.
 */
public enum ConnectionKind {
    OTHER
}
