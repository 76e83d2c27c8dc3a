package t3.utils.mongoauth;

import com.mongodb.ReadPreference;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.commands.CommandResults;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.PrivilegeInfo;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that reads the privileges of one role into a list; inherited privileges are left out when
 * externals are disallowed.
 */
class ManualDbListener extends AbstractOperation
{
  final MongoRoleManager operation;

  final boolean disallowExternals;
  final Connection2 connection;
  final DbRole role;
  final ArrayList<PrivilegeInfo> privileges;

  ManualDbListener(
      final MongoRoleManager manager,
      final boolean disallowExternals,
      final Connection2 conn,
      final DbRole role,
      final ArrayList<PrivilegeInfo> output
  )
  {
    operation = manager;

    this.disallowExternals = disallowExternals;
    connection = conn;
    this.role = role;
    privileges = output;
  }

  @Override
  public void execute()
  {
    final Document cmd = new Document("rolesInfo",
        new Document("role", role.getName()).append("db", role.getDatabase()))
        .append("showPrivileges", true);
    final Document result =
        connection.getDatabase(role.getDatabase()).runCommand(cmd, ReadPreference.primary());
    if (!CommandResults.isOk(result))
      throw new IllegalArgumentException(result.toJson());

    for (Document roleDoc : result.getList("roles", Document.class, List.of()))
    {
      for (Document privDoc : roleDoc.getList("privileges", Document.class, List.of()))
        privileges.add(operation.parsePrivilege(privDoc));
      if (disallowExternals)
        continue;
      for (Document privDoc : roleDoc.getList("inheritedPrivileges", Document.class, List.of()))
        privileges.add(operation.parsePrivilege(privDoc));
    }
  }
}
