/*
 * Stores and reads action records in SQLite tables whose name the caller passes to each method, so
 * one DAO serves many tables with the same six columns. createTable sets up a table that insert,
 * getRecords, update and deleteById then use. listTableNames and dropTable find and remove such
 * tables. Each method takes a connection from the shared ConnectionProvider, runs one statement
 * and closes that statement. Times are stored as LocalDateTime text, and operation types as the
 * integer from DeleteMode.asInt.
 */
package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import t3.db.pool.ConnectionProvider;
import t3.db.pool.DeleteMode;
import app.store.model.ActionRecord;

public class ActionRecordDao {
  private final ConnectionProvider connectionSource;

  public ActionRecordDao(ConnectionProvider connectionSource) {
    this.connectionSource = connectionSource;
  }

  public List<ActionRecord> getRecords(String tableName) throws SQLException {
    // The table name is pasted into the SQL text rather than bound, so it must be a plain
    // identifier; every method here substitutes it the same way.
    String sql =
        "SELECT action_id, time, count, total_length, operation_type, operation_status FROM $table_name"
            .replace("$table_name", tableName);
    List<ActionRecord> records = new ArrayList<>();
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      ResultSet resultSet = statement.executeQuery(sql);
      while (resultSet.next()) {
        long actionId = resultSet.getLong(1);
        // insert stores time as LocalDateTime.toString output, which parse reads back; a NULL time
        // makes parse throw.
        LocalDateTime time = LocalDateTime.parse(resultSet.getString(2));
        int count = resultSet.getInt(3);
        long totalLength = resultSet.getLong(4);
        // getInt yields 0 for a NULL column; DeleteMode.from maps the stored integer back to the
        // mode insert wrote with asInt.
        int opType = resultSet.getInt(5);
        String opStatus = resultSet.getString(6);
        records.add(
            new ActionRecord(
                actionId, time, count, totalLength, DeleteMode.from(opType), opStatus));
      }
      return records;
    }
  }

  public int insert(String tableName, ActionRecord record) throws SQLException {
    String sql =
        "INSERT INTO $table_name (action_id, time, count, total_length, operation_type, operation_status) VALUES(?, ?, ?, ?, ?, ?)"
            .replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setLong(1, record.getActionId());
      statement.setString(2, record.getTime().toString());
      statement.setInt(3, record.getCount());
      statement.setLong(4, record.getTotalSize());
      statement.setInt(5, record.getAction().asInt());
      statement.setString(6, record.getStatus());
      // Returns 1 for the inserted row; nothing prevents a second row with the same action_id.
      return statement.executeUpdate();
    }
  }

  public int deleteById(String tableName, long actionId) throws SQLException {
    // No key is declared on action_id, so every row with that id is removed and their count
    // returned; 0 means none matched.
    String sql = "DELETE FROM $table_name WHERE action_id=?".replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setLong(1, actionId);
      return statement.executeUpdate();
    }
  }

  public int update(String tableName, ActionRecord record) throws SQLException {
    // Only count, total_length and operation_status change; time and operation_type keep the
    // values written by insert.
    String sql =
        "UPDATE $table_name SET count=?, total_length=?, operation_status=? WHERE action_id=?"
            .replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setInt(1, record.getCount());
      statement.setLong(2, record.getTotalSize());
      statement.setString(3, record.getStatus());
      statement.setLong(4, record.getActionId());
      return statement.executeUpdate();
    }
  }

  public List<String> listTableNames() throws SQLException {
    // The underscore is a LIKE wildcard, so any name of 'sqlite' plus at least one more character
    // is filtered out, which covers SQLite's internal tables.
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

  public void dropTable(String tableName) throws SQLException {
    String sql = "DROP TABLE IF EXISTS $table_name".replace("$table_name", tableName);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      statement.executeUpdate(sql);
    }
  }

  public void createTable(String tableName) throws SQLException {
    // IF NOT EXISTS leaves an existing table of that name untouched, even if its columns differ.
    String sql =
        "CREATE TABLE IF NOT EXISTS $table_name (action_id INTEGER, time TEXT, count INTEGER, total_length INTEGER, operation_type TEXT, operation_status TEXT)"
            .replace("$table_name", tableName);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      statement.execute(sql);
    }
  }
}
