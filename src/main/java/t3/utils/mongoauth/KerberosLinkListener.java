package t3.utils.mongoauth;

import app.utils.connman.Connection2;
import t3.utils.mongoauth.model.DbItem;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that loads the users of a database, with the types of their roles, into an item
 */
class KerberosLinkListener extends AbstractOperation
{
  final MongoRoleManager operation;

  final Connection2 connection;
  final String database;
  final DbItem item;

  KerberosLinkListener(
      final MongoRoleManager manager,
      final Connection2 conn,
      final String db,
      final DbItem item
  )
  {
    operation = manager;

    connection = conn;
    database = db;
    this.item = item;
  }

  @Override
  public void execute()
  {
    operation.loadUsersWithRoles(connection, database, item);
  }
}
