package t3.utils.mongoauth;

import app.utils.connman.Connection2;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that creates a role in its database
 */
class PasswordRevealListener extends AbstractOperation
{
  final MongoRoleManager operation;

  final Connection2 connection;
  final DbRole role;

  PasswordRevealListener(
      final MongoRoleManager manager,
      final Connection2 conn,
      final DbRole role
  )
  {
    operation = manager;

    connection = conn;
    this.role = role;
  }

  @Override
  public void execute() throws Exception
  {
    operation.assignRole(connection, role);
  }
}
