package t3.utils.mongoauth;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that updates a user on a database
 */
class OptionsPage extends AbstractOperation
{
  final MongoRoleManager operation;

  final Connection2 connection;
  final String database;
  final DbUser user;
  final String oldName;

  OptionsPage(
      final MongoRoleManager manager,
      final Connection2 conn,
      final String db,
      final DbUser user,
      final String oldName
  )
  {
    operation = manager;

    connection = conn;
    database = db;
    this.user = user;
    this.oldName = oldName;
  }

  @Override
  public void execute()
  {
    // MongoDB cannot rename a user, so a new name drops the old user and creates it again, as the
    // update script does.
    if (user.getName().equals(oldName))
    {
      operation.updateUserOn(connection, database, user);
    }
    else
    {
      final MongoDatabase db = connection.getDatabase(database);
      operation.dropUser(db, oldName);
      operation.addUserTo(connection, database, user);
    }
  }
}
