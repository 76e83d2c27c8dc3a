package t3.veltavio.dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.veltavio.DatabaseException;
import t3.veltavio.SqlExpression;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.connection.VeltaVioConnection;
import t3.veltavio.statement.NodeContentProvider;

/**
 * An open JDBC connection to a SQL database, with the statement builder of its dialect; runs
 * statements and lists databases and schemas.
 */
public class SqlSession implements VeltaVioConnection {

    private final SqlConnectionItem connectionItem;
    private final Connection connection;
    private final Supplier statementBuilder;
    private final InstantConverter instantConverter;
    private final List<AutoCloseable> closeHooks = new CopyOnWriteArrayList<>();

    public SqlSession(SqlConnectionItem connectionItem, Connection connection, Supplier statementBuilder, InstantConverter instantConverter) {
        this.connectionItem = connectionItem;
        this.connection = connection;
        this.statementBuilder = statementBuilder;
        this.instantConverter = instantConverter;
    }

    @Override
    public SqlConnectionItem getConnectionItem() {
        return connectionItem;
    }

    public Connection getConnection() {
        return connection;
    }

    public NodeContentProvider createStatementBuilder() {
        return (NodeContentProvider) statementBuilder.get();
    }

    public InstantConverter getInstantConverter() {
        return instantConverter;
    }

    /**
     * Adds something to close after the connection, such as the tunnel it runs through.
     */
    public SqlSession onClose(AutoCloseable hook) {
        closeHooks.add(hook);
        return this;
    }

    public void execute(Supplier<String> sql) throws DatabaseException {
        String text = sql.get();
        try (Statement statement = connection.createStatement()) {
            statement.execute(text);
        } catch (SQLException ex) {
            throw new DatabaseException("Statement failed: " + text + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs the statements in order and stops at the first that fails.
     */
    public void execute(List<?> statements) throws DatabaseException {
        for (Object statement : statements) {
            String sql = statement instanceof SqlExpression ? ((SqlExpression) statement).toSqlString() : String.valueOf(statement);
            execute(() -> sql);
        }
    }

    public void useDatabase(String databaseName) throws DatabaseException {
        try {
            connection.setCatalog(databaseName);
        } catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
    }

    public List getDatabaseNames() {
        return getDatabases().stream().map(Database::getName).collect(Collectors.toList());
    }

    /**
     * The catalogs of the server; empty when the driver cannot list them.
     */
    public List<Database> getDatabases() {
        List<Database> result = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getCatalogs()) {
            while (rs.next()) {
                result.add(new Database(this, rs.getString("TABLE_CAT")));
            }
        } catch (SQLException ex) {
            Logger.warn(ex, "Could not list the databases");
        }
        return result;
    }

    /**
     * The schemas of the current database; empty when the driver cannot list them.
     */
    public List<Database> getSchemas() {
        List<Database> result = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getSchemas()) {
            while (rs.next()) {
                result.add(new Database(this, rs.getString("TABLE_SCHEM")));
            }
        } catch (SQLException ex) {
            Logger.warn(ex, "Could not list the schemas");
        }
        return result;
    }

    /**
     * The driver's metadata, or null when the connection cannot give it.
     */
    public DatabaseMetaData getMetaData() {
        try {
            return connection.getMetaData();
        } catch (SQLException ex) {
            Logger.warn(ex, "Could not read the database metadata");
            return null;
        }
    }

    @Override
    public boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException ex) {
            return true;
        }
    }

    @Override
    public void close() throws Exception {
        try {
            connection.close();
        } finally {
            for (AutoCloseable hook : closeHooks) {
                hook.close();
            }
            closeHooks.clear();
        }
    }
}
