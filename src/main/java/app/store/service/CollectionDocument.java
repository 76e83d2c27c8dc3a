package app.store.service;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.store.model.DocumentRecord;
import t3.db.pool.RowBatchReader;
import t3.db.pool.RowCursor;

/**
 * Reads the documents that one history action stored for a collection, in batches, decrypting
 * each; closing it ends the transaction that the store opened for the read.
 */
class CollectionDocument implements RowBatchReader {

  private final DocumentBatchCursor store;
  private final RowCursor cursor;
  private boolean exhausted;

  CollectionDocument(DocumentBatchCursor store, RowCursor cursor) {
    this.store = store;
    this.cursor = cursor;
  }

  @Override
  public List nextBatch(int batchSize) throws SQLException, CryptoException {
    List documents = new ArrayList<>();
    List records = cursor.nextBatch(batchSize);
    // The cursor reports more rows until one is read past the end, so an empty batch ends it.
    exhausted = records.isEmpty();
    for (Object record : records) {
      documents.add(store.decryptDocument((DocumentRecord) record));
    }
    return documents;
  }

  @Override
  public boolean hasNext() throws SQLException {
    return !exhausted && cursor.hasNext();
  }

  @Override
  public void close() throws SQLException {
    try {
      cursor.close();
    } finally {
      store.connection.commitTransaction();
    }
  }
}
