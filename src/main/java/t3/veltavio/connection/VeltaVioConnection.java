package t3.veltavio.connection;

/**
 * An open connection of the SQL tool to a SQL database, as the application hands it out.
 */
public interface VeltaVioConnection extends AutoCloseable {

    SqlConnectionItem getConnectionItem();

    boolean isClosed();
}
