/*
 * Runs work in a transaction on a pooled connection kept in a per-thread slot, so code inside the
 * work reaches that connection through getConnection. callInTransaction and runInTransaction
 * commit on success and roll back on failure; beginTransaction and commitTransaction split this
 * into two calls that must be paired on one thread.
 */
package t3.db.pool;

import java.sql.Connection;
import java.sql.SQLException;

public class TransactionManager implements ConnectionProvider {
    private final SqliteDatabase database;
    /**
     * Holds the connection of this thread's open transaction, or null outside one.
     */
    private final ThreadLocal currentConnection = new ThreadLocal();

    public TransactionManager(SqliteDatabase database) {
        this.database = database;
    }

    /**
     * Any exception rolls back the transaction, and finally still clears the
     * thread's slot and returns the connection to the pool.
     */
    public <T> T callInTransaction(SqlCallable<T> callable) throws SQLException {
        Connection connection = database.getConnection();
        try {
            connection.setAutoCommit(false);
            // Set before the work runs so the work's own getConnection calls return this
            // connection.
            currentConnection.set(connection);
            T result = callable.call();
            connection.commit();
            return result;
        } catch (SQLException | RuntimeException | Error e) {
            connection.rollback();
            throw e;
        } finally {
            // Cleared before close, so a later getConnection on this thread throws instead of
            // returning a connection already back in the pool.
            currentConnection.set(null);
            connection.close();
        }
    }

    public void runInTransaction(SqlAction task) throws SQLException {
        Connection connection = database.getConnection();
        try {
            connection.setAutoCommit(false);
            currentConnection.set(connection);
            task.run();
            connection.commit();
        } catch (SQLException | RuntimeException | Error e) {
            connection.rollback();
            throw e;
        } finally {
            currentConnection.set(null);
            connection.close();
        }
    }

    /**
     * The connection stays out of the pool until commitTransaction on this same thread closes it.
     */
    public void beginTransaction() throws SQLException {
        Connection connection = database.getConnection();
        connection.setAutoCommit(false);
        currentConnection.set(connection);
    }

    public void commitTransaction() throws SQLException {
        Connection connection = this.getConnection();

        try {
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            // Cleared whether or not the commit succeeds, before the connection returns to the pool.
            currentConnection.set(null);
            connection.close();
        }
    }

    @Override
    public Connection getConnection() {
        if (currentConnection.get() != null) return (Connection) currentConnection.get();
        throw new IllegalStateException("Supposed to be called only within transaction");
    }
}
