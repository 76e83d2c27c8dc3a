/*
 * Unit of work returning T, run by callInTransaction.
 */
package t3.db.pool;

import java.sql.SQLException;

public interface SqlCallable<T> {
    T call() throws SQLException;
}
