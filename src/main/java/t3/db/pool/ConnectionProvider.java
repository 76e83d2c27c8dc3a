/*
 * Implemented by SqliteDatabase and TransactionManager as their common connection source.
 */
package t3.db.pool;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProvider {
    Connection getConnection() throws SQLException;
}
