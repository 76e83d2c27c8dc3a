package t3.db.pool;

import java.sql.SQLException;

/**
 * A transactional task with a result, run by TransactionManager.callInTransaction.
 */
public interface SqlCallable {
    Object call() throws SQLException;
}
