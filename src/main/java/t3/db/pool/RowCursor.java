/*
 * Like RowBatchReader without CryptoException: read batches until hasNext is false, then close.
 */
package t3.db.pool;

import java.sql.SQLException;
import java.util.List;

public interface RowCursor extends AutoCloseable {
    List nextBatch(int batchSize) throws SQLException;

    boolean hasNext() throws SQLException;

    @Override
    void close() throws SQLException;
}
