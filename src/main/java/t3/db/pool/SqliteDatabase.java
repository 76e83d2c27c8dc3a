package t3.db.pool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

import app.utils.AppInfo;
import app.utils.AppPaths;

public class SqliteDatabase implements DataSource, ConnectionProvider {

    /**
     * The constant historyDir.
     */
    public static final Path historyDir = Path.of(AppPaths.getRoamingDirectory().toString(), File.separator, "history");
    /**
     * The Application data source.
     */
    private final SQLiteDataSource dataSource;
    /**
     * The Pool.
     */
    private final ConnectionPool pool;

    /**
     * Instantiates a new Sqlite database.
     *
     * @param url the url
     */
    SqliteDatabase(String url) throws SQLException {
        this.ensureDirectory(historyDir);

        SQLiteConfig config = new SQLiteConfig();
        // The longest busy timeout there is, so a locked SQLite file makes callers wait instead of
        // failing with a busy error.
        config.setBusyTimeout(Integer.MAX_VALUE);
        this.dataSource = new SQLiteDataSource();
        this.dataSource.setUrl(url);
        this.dataSource.setConfig(config);

        // Creates the single connection the pool will hold, so a url that cannot be opened fails
        // here, in the constructor.
        Connection initConnection = this.dataSource.getConnection();
        enableAutoVacuum(initConnection);
        this.pool = new ConnectionPool(initConnection);
        // Closes the pool when the application shuts down, even if the registry never closes this
        // database.
        AppInfo.addShutdownHook(this::close);
    }


    /**
     * Obtains a connection from the pool. In the case none is available, waits for one to become available.
     *
     * @return the connection
     */
    @Override
    public Connection getConnection() {
        try {
            Connection connection = this.pool.getConnection();
            return connection;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets connection.
     *
     * @param username the username
     * @param password the password
     * @return the connection
     * @throws SQLException the sql exception
     */
    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Skips the pool and opens a fresh connection straight from the data source.
        return this.dataSource.getConnection(username, password);
    }

    /**
     * Gets log writer.
     *
     * @return the log writer
     * @throws SQLException the sql exception
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.dataSource.getLogWriter();
    }

    /**
     * Sets log writer.
     *
     * @param out the out
     * @throws SQLException the sql exception
     */
    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.dataSource.setLogWriter(out);
    }

    /**
     * Sets login timeout.
     *
     * @param seconds the seconds
     * @throws SQLException the sql exception
     */
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.dataSource.setLoginTimeout(seconds);
    }

    /**
     * Gets login timeout.
     *
     * @return the login timeout
     * @throws SQLException the sql exception
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return this.dataSource.getLoginTimeout();
    }

    /**
     * Gets parent logger.
     *
     * @return the parent logger
     * @throws SQLFeatureNotSupportedException the sql feature not supported exception
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return this.dataSource.getParentLogger();
    }

    /**
     * Unwrap.
     *
     * @param iface the iface
     * @return the object
     * @throws SQLException the sql exception
     */
    @Override
    public Object unwrap(Class iface) throws SQLException {
        return this.dataSource.unwrap(iface);
    }

    /**
     * Is wrapper for boolean.
     *
     * @param iface the iface
     * @return the boolean
     * @throws SQLException the sql exception
     */
    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        return this.dataSource.isWrapperFor(iface);
    }

    private void ensureDirectory(Path path) {
        try {
            if (!path.toFile().exists())
                Files.createDirectories(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void close() {
        this.pool.close();
    }

    /**
     * Enables full auto-vacuum on the database.
     *
     * @param connection the connection
     * @throws SQLException the sql exception
     */
    private void enableAutoVacuum(Connection connection) throws SQLException {
        // Leaves auto-commit off, so the pooled connection starts out in manual-commit mode for
        // every borrower.
        connection.setAutoCommit(false);
        connection.createStatement()
                .execute("PRAGMA auto_vacuum=FULL;");
        connection.commit();
    }
}
