/*
 * Grants the same list of DbRole entries to every DbUser in userList, with one grantRolesToUser
 * command per user sent to that user's own database on the primary. Each user is stored in
 * userHolder[0] before its command and appended to grantedUsers only after CommandChecker accepts
 * the reply. A rejected reply throws IllegalArgumentException carrying the reply JSON and stops
 * the loop, leaving earlier users in grantedUsers and the holder on the failing user.
 */
package t3.utils.mongoauth;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.command.CommandChecker;
import app.utils.connman.DatabaseConnection;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that grant a series of roles to users
 */
class GrantRolesTask extends AbstractOperation
{
  /**
   * Reference to the operation to access the appropriate data
   */
  final MongoRoleManager operation;
  
  final List userList;
  final DatabaseConnection connector;
  final DbUser[] userHolder;
  final List roles;
  final ArrayList grantedUsers;
  
  /**
   * Initiates the new instance for the provided operation
   */
  GrantRolesTask(
      final MongoRoleManager manager,
      final List uList,
      final DatabaseConnection conn,
      final DbUser[] holder,
      final List roles,
      final ArrayList users
  )
  {
    operation = manager;
    
    this.userList = uList;
    this.connector = conn;
    this.userHolder = holder;
    this.roles = roles;
    this.grantedUsers = users;
  }

  @Override
  public void execute() 
  {
    for (Object o1 : userList)
    {
      final DbUser usr = (DbUser)o1;
      
      final MongoDatabase database = 
          connector.getDatabase(usr.getDatabaseName());
          
      userHolder[0] = usr;
      
      final Document command = new Document().append(
            "grantRolesToUser", usr.getName()
      );

      
      // Each role becomes a {role, db} pair, so a user can be granted roles from other databases.
      // For example, granting role "reader" of "app" to user "u1" yields {"grantRolesToUser":
      // "u1", "roles": [{"role": "reader", "db": "app"}]}.
      final List rl = new ArrayList();
      
      for (Object o2 : roles)
      {
        DbRole r2 = (DbRole)o2;
        rl.add(new Document()
            .append("role", r2.getName())
            .append("db", r2.getDatabaseName())
        );
      }
      
      command.append("roles", rl);
      
      final Document result = 
          database.runCommand(command, ReadPreference.primary());
      
      if (!CommandChecker.isSuccess(result))
        throw new IllegalArgumentException(result.toJson());
      
      grantedUsers.add(usr);
    }
  }
}
