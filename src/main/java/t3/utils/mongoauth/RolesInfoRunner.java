package t3.utils.mongoauth;

import java.util.ArrayList;

import app.utils.connman.Connection2;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that reads the roles of a database into a list
 */
class RolesInfoRunner extends AbstractOperation
{
  final MongoRoleManager operation;

  final Connection2 connection;
  final String database;
  final boolean showBuiltinRoles;
  final boolean showPrivileges;
  final ArrayList<DbRole> roles;

  RolesInfoRunner(
      final MongoRoleManager manager,
      final Connection2 conn,
      final String db,
      final boolean builtin,
      final boolean privileges,
      final ArrayList<DbRole> output
  )
  {
    operation = manager;

    connection = conn;
    database = db;
    showBuiltinRoles = builtin;
    showPrivileges = privileges;
    roles = output;
  }

  @Override
  public void execute()
  {
    operation.collectRoles(connection, database, showBuiltinRoles, showPrivileges, roles);
  }
}
