/*
 * Revokes roles from users: for each DbUser key in rolesByUser it takes that user's own List of
 * DbRole and sends one revokeRolesFromUser command to the user's database on the primary. The user
 * is placed in userHolder[0] before the command and appended to users only after CommandChecker
 * accepts the reply. A rejected reply throws IllegalArgumentException with the reply JSON and ends
 * the loop. Users are visited in the map's iteration order, so which users were already revoked
 * before a failure depends on the Map implementation.
 */
package t3.utils.mongoauth;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import t3.utils.command.CommandChecker;
import app.utils.connman.DatabaseConnection;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that revokes roles from users
 */
class RevokeRolesTask extends AbstractOperation
{
  /**
   * Reference to the operation to access the appropriate data
   */
  final MongoRoleManager operation;
  
  final Map rolesByUser;
  final DatabaseConnection connector;
  final DbUser[] userHolder;
  final List users;
  
  /**
   * Initiates the new instance for the provided operation
   */
  RevokeRolesTask(
      final MongoRoleManager manager,
      final Map rolesByUser,
      final DatabaseConnection conn,
      final DbUser[] holder,
      final List output
      )
  {
    operation = manager;
    
    this.rolesByUser = rolesByUser;
    this.connector = conn;
    this.userHolder = holder;
    this.users = output;
  }
  
  @Override
  public void execute()
  {
    for(Map.Entry mapper : (Set<Map.Entry>) rolesByUser.entrySet())
    {
      final DbUser usr = (DbUser) mapper.getKey();
      final List roles = (List) mapper.getValue();
      
      final MongoDatabase database = 
          connector.getDatabase(usr.getDatabaseName());
          
      userHolder[0] = usr;
      
      final Document command = new Document().append(
            "revokeRolesFromUser", usr.getName()
      );

      
      // For example, key "u1" in "app" mapped to [reader in app] gives {"revokeRolesFromUser":
      // "u1", "roles": [{"role": "reader", "db": "app"}]}. An empty role list sends an empty roles
      // array.
      final List rl = new ArrayList();
      
      for (DbRole r : (List<DbRole>) roles)
      {
        rl.add(new Document()
            .append("role", r.getName())
            .append("db", r.getDatabaseName())
        );
      }
      
      command.append("roles", rl);
      
      final Document result = 
          database.runCommand(command, ReadPreference.primary());
      
      if (!CommandChecker.isSuccess(result))
        throw new IllegalArgumentException(result.toJson());
      
      users.add(usr);
    }
  }
}
