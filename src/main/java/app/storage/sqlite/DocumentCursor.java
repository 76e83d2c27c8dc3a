/*
 * Hands out DocumentRecord rows in batches from a result set and statement that
 * DocumentDao.openCursorByActionId leaves open, and closes them when done.
 */
package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import t3.db.pool.RowCursor;
import app.store.model.DocumentRecord;

class DocumentCursor implements RowCursor {
  final ResultSet resultSet;
  final PreparedStatement statement;
  final DocumentDao documentDao;

  DocumentCursor(DocumentDao documentDao, ResultSet resultSet, PreparedStatement statement) {
    this.documentDao = documentDao;
    this.resultSet = resultSet;
    this.statement = statement;
  }

  @Override
  public boolean hasNext() throws SQLException {
    // Stays true while the cursor sits on the last row, so after the final rows are read one more
    // nextBatch may return an empty list.
    return !resultSet.isAfterLast();
  }

  @Override
  public List nextBatch(int limit) throws SQLException {
    List records = new ArrayList<>();
    // limit is tested before next(), so no row past the limit is consumed; a limit of 0 or less
    // returns an empty list.
    while (limit-- > 0 && resultSet.next()) {
      long actionId = resultSet.getLong(1);
      byte[] documentId = resultSet.getBytes(2);
      String time = resultSet.getString(3);
      byte[] data = resultSet.getBytes(4);
      records.add(
          new DocumentRecord(actionId, documentId, LocalDateTime.parse(time), data));
    }
    return records;
  }

  @Override
  public void close() throws SQLException {
    statement.close();
  }
}
