package t3.utils.mongoauth;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.commands.CommandResults;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that updates a role in its database
 */
class PreferenceContentProvider extends AbstractOperation
{
  final MongoRoleManager operation;

  final Connection2 connection;
  final DbRole role;

  PreferenceContentProvider(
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
  public void execute()
  {
    final MongoDatabase db = connection.getDatabase(role.getDatabase());
    final Document cmd = DocumentCodec.toDocument(operation.buildUpdateRoleCommand(role));
    final Document result = db.runCommand(cmd, ReadPreference.primary());
    if (!CommandResults.isOk(result))
      throw new IllegalArgumentException(result.toJson());
  }
}
