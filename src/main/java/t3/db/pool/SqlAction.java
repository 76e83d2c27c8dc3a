/*
 * Unit of work with no result, run by runInTransaction.
 */
package t3.db.pool;

import java.sql.SQLException;

public interface SqlAction {
    void run() throws SQLException;
}
