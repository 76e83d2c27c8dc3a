package t3.utils.mongoauth;

import app.utils.connman.Connection2;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that creates a user on a database
 */
class CreateUserRunner extends AbstractOperation
{
  final MongoRoleManager operation;

  final Connection2 connection;
  final String database;
  final DbUser user;

  CreateUserRunner(
      final MongoRoleManager manager,
      final Connection2 conn,
      final String db,
      final DbUser user
  )
  {
    operation = manager;

    connection = conn;
    database = db;
    this.user = user;
  }

  @Override
  public void execute()
  {
    operation.addUserTo(connection, database, user);
  }
}
