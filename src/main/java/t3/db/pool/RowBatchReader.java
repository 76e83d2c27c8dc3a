/*
 * Pulls rows in batches while hasNext is true; nextBatch may also throw CryptoException, and close
 * releases the reader.
 */
package t3.db.pool;

import java.sql.SQLException;
import java.util.List;

import app.store.service.CryptoException;

public interface RowBatchReader extends AutoCloseable {
    List nextBatch(int batchSize) throws SQLException, CryptoException;

    boolean hasNext() throws SQLException;

    @Override
    void close() throws SQLException;
}
