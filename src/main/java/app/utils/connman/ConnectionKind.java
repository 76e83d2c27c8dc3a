package app.utils.connman;

/**
 * Kind of connection a connection manager panel or a new-connection dialog is opened for.
 */
public enum ConnectionKind {
    OTHER
}
