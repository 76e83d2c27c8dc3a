/*
 * Reads and writes document rows in caller-named tables, each row holding an action id, a document
 * id, a time and a binary payload. Rows for one action can be read three ways: pushed one at a
 * time to a consumer, fetched up to a limit into a list, or pulled in batches through a
 * DocumentCursor that keeps the statement open until closed. findByDocumentId fetches one row,
 * insertAll writes many in one batch, and createTable, dropTable and deleteByActionId manage the
 * table.
 */
package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import t3.db.pool.ConnectionProvider;
import t3.db.pool.RowCursor;
import app.store.model.DocumentRecord;

public class DocumentDao {
  private final ConnectionProvider connectionSource;

  public DocumentDao(ConnectionProvider connectionSource) {
    this.connectionSource = connectionSource;
  }

  /**
   * The consumer runs while the statement is still open, once per matching row in result order; an
   * exception from it ends the loop and closes the statement.
   */
  public void forEachByActionId(String tableName, long actionId, Consumer<DocumentRecord> consumer)
      throws SQLException {
    String sql =
        "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=?"
            .replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setLong(1, actionId);
      ResultSet resultSet = statement.executeQuery();
      while (resultSet.next()) {
        long docActionId = resultSet.getLong(1);
        byte[] docId = resultSet.getBytes(2);
        String time = resultSet.getString(3);
        byte[] data = resultSet.getBytes(4);

        DocumentRecord record = new DocumentRecord(docActionId, docId, LocalDateTime.parse(time), data);
        consumer.accept(record);
      }
    }
  }

  // The returned cursor owns the statement and closes it.
  public RowCursor openCursorByActionId(String tableName, long actionId) throws SQLException {
    String sql =
        "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=?"
            .replace("$table_name", tableName);
    // The result set is read after this method returns, so the statement cannot sit in a
    // try-with-resources block here.
    PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql);
    statement.setLong(1, actionId);
    ResultSet resultSet = statement.executeQuery();
    return new DocumentCursor(this, resultSet, statement);
  }

  public Optional<DocumentRecord> findByDocumentId(String tableName, byte[] documentId)
      throws SQLException {
    String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE document_id=?"
        .replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      // Matched by exact bytes; if several rows share the id, the first one returned is used.
      statement.setBytes(1, documentId);
      ResultSet resultSet = statement.executeQuery();
      if (resultSet.next()) {
        long actionId = resultSet.getLong(1);
        byte[] docId = resultSet.getBytes(2);
        LocalDateTime time = LocalDateTime.parse(resultSet.getString(3));
        byte[] data = resultSet.getBytes(4);
        return Optional.of(new DocumentRecord(actionId, docId, time, data));
      } else {
        return Optional.empty();
      }
    }
  }

  public List<DocumentRecord> listByActionId(String tableName, long actionId, int limit)
      throws SQLException {
    String sql =
        "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=? LIMIT $limit"
            .replace("$table_name", tableName)
            .replace("$limit", String.valueOf(limit));
    List<DocumentRecord> docs = new ArrayList<>();
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setLong(1, actionId);
      ResultSet resultSet = statement.executeQuery();
      while (resultSet.next()) {
        long docActionId = resultSet.getLong(1);
        byte[] docId = resultSet.getBytes(2);
        LocalDateTime time = LocalDateTime.parse(resultSet.getString(3));
        byte[] data = resultSet.getBytes(4);
        docs.add(new DocumentRecord(docActionId, docId, time, data));
      }
    }
    return docs;
  }

  public int deleteByActionId(String tableName, long actionId) throws SQLException {
    String sql = "DELETE FROM $table_name WHERE action_id=?".replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setLong(1, actionId);
      return statement.executeUpdate();
    }
  }

  public int[] insertAll(String tableName, List<DocumentRecord> records) throws SQLException {
    // Also writes data_type, which none of the read methods select.
    String sql =
        "INSERT INTO $table_name (action_id, document_id, time, data_type, data) VALUES(?, ?, ?, ?, ?)"
            .replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      for (DocumentRecord record : records) {
        // action_id comes from getId, document_id from getEncryptedName, data_type from the status
        // id and data from getEncryptedContent.
        statement.setLong(1, record.getId());
        statement.setBytes(2, record.getEncryptedName());
        statement.setString(3, record.getTime().toString());
        statement.setInt(4, record.getStatus().getId());
        statement.setBytes(5, record.getEncryptedContent());
        statement.addBatch();
      }
      // Runs all queued inserts together and returns one update count per record, in list order.
      return statement.executeBatch();
    }
  }

  public void createTable(String tableName) throws SQLException {
    String sql =
        "CREATE TABLE IF NOT EXISTS $table_name (action_id INTEGER, document_id TEXT, time TEXT, data_type INTEGER, data BLOB)"
            .replace("$table_name", tableName);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      statement.execute(sql);
    }
  }

  public void dropTable(String tableName) throws SQLException {
    String sql = "DROP TABLE IF EXISTS $table_name".replace("$table_name", tableName);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      statement.executeUpdate(sql);
    }
  }
}
