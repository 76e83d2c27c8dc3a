/*
 * Holds one key entry in a fixed table of two binary columns: insert stores a record's wrapped key
 * and IV, getEntry reads a row back, and clear empties the table. listTableNames reports every
 * user table in the same database.
 */
package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.db.pool.ConnectionProvider;
import app.store.model.KeyValueRecord;

public class KeyValueDao {
  public static final String TABLE_NAME = "ektn";

  private final ConnectionProvider connectionSource;

  public KeyValueDao(ConnectionProvider connectionSource) {
    this.connectionSource = connectionSource;
  }

  public Optional<KeyValueRecord> getEntry() throws SQLException {
    // There is no ORDER BY, so with more than one row the query does not fix which row comes
    // first; calling clear before insert keeps a single row.
    String sql = "SELECT k, v from $table_name".replace("$table_name", TABLE_NAME);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      ResultSet resultSet = statement.executeQuery(sql);
      if (resultSet.next()) {
        byte[] key = resultSet.getBytes(1);
        byte[] value = resultSet.getBytes(2);
        // Column k returns as the key and v as the value, the slots insert fills from
        // getWrappedKey and getIv.
        return Optional.of(new KeyValueRecord(key, value));
      } else {
        return Optional.empty();
      }
    }
  }

  public int insert(KeyValueRecord entry) throws SQLException {
    String sql = "INSERT INTO $table_name (k, v) VALUES(?,?)".replace("$table_name", TABLE_NAME);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setBytes(1, entry.getWrappedKey());
      statement.setBytes(2, entry.getIv());
      return statement.executeUpdate();
    }
  }

  public void createTable() throws SQLException {
    String sql =
        "CREATE TABLE IF NOT EXISTS $table_name (k BLOB, v BLOB)"
            .replace("$table_name", TABLE_NAME);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      statement.execute(sql);
    }
  }

  public void clear() throws SQLException {
    // Removes every row but keeps the table, so insert can follow without another createTable.
    String sql = "DELETE FROM $table_name".replace("$table_name", TABLE_NAME);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      statement.execute(sql);
    }
  }

  public List<String> listTableNames() throws SQLException {
    // Same query as ActionRecordDao.listTableNames, so the result includes this table and every
    // other user table in the database.
    String sql =
        "SELECT name FROM sqlite_schema WHERE type ='table' AND name NOT LIKE 'sqlite_%'";
    List<String> tableNames = new ArrayList<>();
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      ResultSet resultSet = statement.executeQuery(sql);
      while (resultSet.next()) {
        tableNames.add(resultSet.getString("name"));
      }
    }
    return tableNames;
  }
}
