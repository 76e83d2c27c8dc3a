/*
 * Keeps one fixed table that maps each collection name to a generated collection id and a summary
 * id derived from it. tableExists and createTable set the table up; registerCollection creates the
 * ids for a name, findByCollectionName looks them up, and renameCollection moves a mapping to a
 * new name while keeping its ids.
 */
package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;

import t3.db.pool.ConnectionProvider;
import app.store.model.CollectionMapping;

public class CollectionMappingDao {
  private final String tableName = "collection_name_mapping";
  private final ConnectionProvider connectionSource;

  public CollectionMappingDao(ConnectionProvider connectionSource) {
    this.connectionSource = connectionSource;
  }

  /**
   * No match yields an empty Optional; if a name has several rows, only the first row returned is
   * used.
   */
  public Optional<CollectionMapping> findByCollectionName(String name) throws SQLException {
    String sql =
        "SELECT collection_id, collection_summary_id FROM $table_name WHERE collection_name=?"
            .replace("$table_name", tableName);

    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setString(1, name);
      ResultSet resultSet = statement.executeQuery();
      if (resultSet.next()) {
        String collectionId = resultSet.getString(1);
        String summaryId = resultSet.getString(2);
        return Optional.of(new CollectionMapping(name, collectionId, summaryId));
      } else {
        return Optional.empty();
      }
    }
  }

  public void createTable() throws SQLException {
    String sql =
        "CREATE TABLE IF NOT EXISTS $table_name (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)"
            .replace("$table_name", tableName);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      statement.execute(sql);
    }
  }

  /**
   * No check for an existing name is made, so registering the same name twice adds a second row
   * with fresh ids.
   */
  public void registerCollection(String name) throws SQLException {
    String sql =
        "INSERT INTO $table_name (collection_name, collection_id, collection_summary_id) VALUES(?, ?, ?)"
            .replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      // Sixteen random letters with no digits; the summary id is that same string followed by
      // "_summary".
      String randomId = RandomStringUtils.random(16, true, false);
      statement.setString(1, name);
      statement.setString(2, randomId);
      statement.setString(3, randomId + "_summary");
      statement.execute();
    }
  }

  /**
   * Returns how many rows were renamed, 0 if oldName is absent; an existing newName is not
   * checked, so two rows may end up sharing it.
   */
  public int renameCollection(String oldName, String newName) throws SQLException {
    String sql =
        "UPDATE $table_name SET collection_name=? WHERE collection_name=?"
            .replace("$table_name", tableName);
    try (PreparedStatement statement = connectionSource.getConnection().prepareStatement(sql)) {
      statement.setString(1, newName);
      statement.setString(2, oldName);
      return statement.executeUpdate();
    }
  }

  public boolean tableExists() throws SQLException {
    String sql =
        "SELECT name FROM sqlite_schema WHERE type='table' AND name='$table_name';"
            .replace("$table_name", tableName);
    try (Statement statement = connectionSource.getConnection().createStatement()) {
      ResultSet resultSet = statement.executeQuery(sql);
      if (resultSet.next()) {
        // The WHERE clause already matches this name, so the check is true whenever a row came
        // back.
        return resultSet.getString("name").equals(tableName);
      }
      return false;
    }
  }
}
