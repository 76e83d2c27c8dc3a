package app.utils.connman;

/**
 * An open connection to a database server, as opened from its saved settings.
 */
public interface DbConnection extends AutoCloseable {

    @Override
    void close();
}
